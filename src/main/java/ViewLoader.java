/** Called once the map areas are loaded; nothing in the tree shows a view it would refresh. */
final class ViewLoader {
	static void update(boolean loaded, boolean full, boolean force) {
	}
}
