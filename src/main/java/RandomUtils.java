import java.util.Random;

/** Random numbers for the seeded tables. */
final class RandomUtils {
	/** A number from 0 to {@code max}, both included. */
	static final int nextInt(int max, Random random, byte dummy) {
		// max must be at least 0; Random.nextInt rejects a bound below 1.
		return random.nextInt(max + 1);
	}
}
