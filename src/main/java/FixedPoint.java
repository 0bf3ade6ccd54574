/**
 * Holds one shared int shift as static state.
 */
final class FixedPoint {
	static int shift;
}
