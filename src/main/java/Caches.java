/** The ground-item stacks by tile key (plane << 28 | y << 14 | x). */
final class Caches {
	/**
	 * x and y must stay below 16384 to keep the fields apart: plane 1, y 2, x 3 give 268468227.
	 */
	static NodeCache groundItems = new NodeCache(4096);
}
