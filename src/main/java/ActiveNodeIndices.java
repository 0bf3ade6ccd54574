/** The indices into {@code NodeTable.nodes} of the nodes active this cycle. */
final class ActiveNodeIndices {
	/**
	 * At most 2048 nodes can be active at once; ActiveNodes.count must stay within this length.
	 */
	static int[] indices = new int[2048];
}
