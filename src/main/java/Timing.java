/** Time helpers. */
final class Timing {
	static void sleep(long millis, int dummy) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			// Restores the interrupt flag that the catch cleared, so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
