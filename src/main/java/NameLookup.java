/** Reads a name as an int in the given radix. */
final class NameLookup {
	static final int find(String name, boolean dummy, int radix, boolean dummy2) {
		// A name that is not a number in radix throws NumberFormatException.
		return Integer.parseInt(name, radix);
	}
}
