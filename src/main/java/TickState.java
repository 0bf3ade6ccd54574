/** The tick counter that GlobalStateResetter clears. */
final class TickState {
	/**
	 * Wraps to negative after Integer.MAX_VALUE ticks unless it is reset first.
	 */
	static int ticks;
}
