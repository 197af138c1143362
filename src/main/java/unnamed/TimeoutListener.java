/*
 * Callback contract with one no-argument void method; callers pass no data to implementers.
 */
package unnamed;

public interface TimeoutListener {

	public void onTimeOut();
}
