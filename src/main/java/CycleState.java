/** The cycle counter that GlobalStateResetter clears. */
final class CycleState {
	/**
	 * Counts up from 0, and GlobalStateResetter sets it back to 0.
	 */
	static int cycles;
}
