/** The item stack on one tile, highest value first. */
final class PathNode extends Linkable {
	/**
	 * Highest value comes first, and inserts must keep that order.
	 */
	LinkQueue entries = new LinkQueue();
}
