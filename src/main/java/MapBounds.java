/** A list of SceneNode2 nodes, walked with first and next. */
final class MapBounds {
	private final LinkQueue nodes = new LinkQueue();

	final void add(int dummy, SceneNode2 node) {
		nodes.add(node, dummy);
	}

	final SceneNode2 first(int dummy) {
		return (SceneNode2) nodes.first(dummy);
	}

	final SceneNode2 next(int dummy) {
		return (SceneNode2) nodes.next(false);
	}
}
