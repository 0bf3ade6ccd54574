/** A text style; BufferedStringReader keeps a default one. */
final class StyleSpec {
	/**
	 * All four arguments are ignored; the instance keeps no state.
	 */
	StyleSpec(int a, int b, int c, int d) {
	}
}
