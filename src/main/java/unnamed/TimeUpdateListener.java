/*
 * Single callback receiving an integer time value through onUpdateTime(mils).
 */
package unnamed;

public interface TimeUpdateListener {
    public void onUpdateTime(int mils);
}
