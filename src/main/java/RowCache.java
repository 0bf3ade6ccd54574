import java.util.HashMap;

/** One operation's output rows by row index; dirty says the row last handed out is new and must be filled. */
final class RowCache {
	boolean dirty;
	private final HashMap<Integer, Object> rows = new HashMap<Integer, Object>();

	final int[] getRow(int row, int dummy) {
		int[] values = (int[]) rows.get(row);
		// A row cached at another width counts as missing, so a new TextureSize.width reallocates
		// it and sets dirty.
		dirty = values == null || values.length != TextureSize.width;
		if (dirty)
			rows.put(row, values = new int[TextureSize.width]);
		return values;
	}

	/**
	 * The row index comes second here, unlike getRow.
	 */
	final int[][] get(int dummy, int row) {
		int[][] values = (int[][]) rows.get(row);
		dirty = values == null || values[0].length != TextureSize.width;
		if (dirty)
			rows.put(row, values = new int[3][TextureSize.width]);
		return values;
	}
}
