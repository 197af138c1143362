/*
 * Single process-wide Random seeded with the class-load time in milliseconds, shared by all
 * callers.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {
	static final long SEED = System.currentTimeMillis();

	static Random random = null;

	static
	{
		random = new Random(SEED);
	}

	public static int nextInt() {
		return random.nextInt();
	}

	public static long nextLong() {
		return random.nextLong();
	}
}
