/** The software clip mask: per row, the start and length of the one span that may be drawn. */
final class SpanClip extends RenderTarget {
	int[] starts;
	int[] lengths;

	/**
	 * Both arrays are kept by reference and share the row index.
	 */
	SpanClip(int[] starts, int[] lengths) {
		this.starts = starts;
		this.lengths = lengths;
	}
}
