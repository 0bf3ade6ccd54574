/** A clock for frame timing; TimeSource reads the system's monotonic clock. */
abstract class TimerBase {
	/**
	 * Nanoseconds; only the difference between two readings has meaning.
	 */
	abstract long currentNanos(boolean dummy);
}
