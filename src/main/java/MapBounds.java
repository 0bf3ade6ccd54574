/** A list of scene nodes (emitters, particles, particle sets, map tiles); {@code height} is the scene's size in tiles along y. */
final class MapBounds {
	static int height;
	private final LinkQueue list = new LinkQueue();

	SceneNode2 first(int dummy) {
		return (SceneNode2) list.first(7);
	}

	SceneNode2 next(int dummy) {
		return (SceneNode2) list.next(false);
	}

	void add(int dummy, SceneNode2 node) {
		list.add(node, dummy);
	}
}
