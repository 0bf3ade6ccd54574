/** A point of a model (one vertex) whose transformed position and placement state are read back. */
final class LocInfo extends Linkable {
	private static final NodeCache table = new NodeCache(64);
	int vertex;
	LocInfo linked;
	RenderBuffer canvas;
	int x;
	int y;
	int z;

	/** The point registered at (x, y), registered on first use. */
	static LocInfo lookup(int dummy, int x, int y) {
		long key = (long) x << 32 | y & 0xffffffffL;
		LocInfo info = (LocInfo) table.get(key, 0);
		if (info == null) {
			info = new LocInfo();
			table.put(0, info, key);
		}
		return info;
	}

	/** Drops the saved placement state, so the next read-back takes a new copy. */
	final void refresh(int dummy) {
		canvas = null;
	}
}
