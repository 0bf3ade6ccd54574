/** The indices into {@code NodeTable.nodes} of the nodes that the next packet updates. */
final class NodeUpdateList {
	/**
	 * Only the first NodeUpdates.count entries are valid.
	 */
	static int[] indices = new int[2048];
}
