package unnamed;

public interface LifecycleListener {

	public void onStart();
	public void onStop();
	public void onReset();
}
