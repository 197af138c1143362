/*
 * Callbacks a wizard page uses to advance pages and run timeout checks.
 */
package unnamed;

public interface ActivityCallback {	
	void setFragmentNextPage();
	
	void startTimeOutCheck(TimeoutListener listener);
	void startTimeOutCheck(int timeout, TimeoutListener callback);
	
	void stopTimeOut();
}
