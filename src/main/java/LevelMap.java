/** The scene's size in tiles along x. */
final class LevelMap {
	static int width;
}
