/** How many entries of {@code NodeUpdateList.indices} are in use. */
final class NodeUpdates {
	/**
	 * The count stays at most 2048, the length of NodeUpdateList.indices.
	 */
	static int count;
}
