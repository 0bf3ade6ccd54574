/** Splits a label into lines at each {@code <br>}; every line but the last keeps its {@code <br>}. */
final class LineSplitter {
	static LineSplitter lineSplitter = new LineSplitter();

	/** Writes the lines into out and returns their count (at most out's length). */
	final int split(String text, int dummy, int[] widths, String[] out, RenderNode[] icons) {
		int count = 0;
		int start = 0;
		// Stops one short so the last slot takes the rest, including any further <br>. "a<br>b"
		// gives "a<br>" and "b".
		for (int end; count < out.length - 1 && (end = text.indexOf("<br>", start)) >= 0; start = end + 4)
			out[count++] = text.substring(start, end + 4);
		// Always writes at least one line; empty text gives a single empty line.
		out[count++] = text.substring(start);
		return count;
	}
}
