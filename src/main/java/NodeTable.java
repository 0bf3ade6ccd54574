/** The mobile nodes of the world, by index. */
final class NodeTable {
	/**
	 * Indices run from 0 to 2047, and empty slots are null.
	 */
	static MobileNode[] nodes = new MobileNode[2048];
}
