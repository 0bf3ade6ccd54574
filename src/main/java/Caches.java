/** The ground-item stacks by tile key (plane << 28 | y << 14 | x). */
final class Caches {
	static NodeCache pathNodes = new NodeCache(4096);
}
