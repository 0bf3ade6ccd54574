/** The ground heights of each level. */
final class SceneGraph {
	/**
	 * One entry per level, indexed by level number; null until assigned.
	 */
	static Heightmap[] heightMaps;
}
