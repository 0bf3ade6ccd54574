/** Pauses the calling thread. */
final class Timing {
	static final void sleep(long millis, int dummy) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
