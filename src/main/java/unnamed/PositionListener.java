/*
 * Callback that receives a new X and Y position as floats.
 */
package unnamed;

public interface PositionListener {

	public void onPositionChanged(float posX, float posY);
}
