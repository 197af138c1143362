package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Brings the deadline of the running screen timeout checks forward, so a test need not wait it out. */
public final class TimedWorkers {

	private TimedWorkers() {
	}

	/**
	 * Every live, not cancelled BaseActivity timeout check runs out now (through its own
	 * startTimer2); waits (up to 3 s each) until their threads have posted the timeout, so none
	 * fires later into another test. The caller idles the main looper to deliver it.
	 */
	public static void expireScreenTimeouts() throws InterruptedException {
		// a check that runs out at its very first test counts as cancelled: let new ones start
		Thread.sleep(200);
		List<Thread> expired = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TimedWorker && thread.isAlive() && !((TimedWorker<?>) thread).cancelled
					&& thread.getClass().getName().endsWith("$TimeOutThread")) {
				((TimedWorker<?>) thread).startTimer2(0);
				expired.add(thread);
			}
		}
		for (Thread thread : expired) {
			thread.join(3000);
		}
	}
}
