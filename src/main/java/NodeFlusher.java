/** Ends a mobile node's update cycle. */
final class NodeFlusher {
	static final void flush(boolean dummy, MobileNode node, boolean dummy2) {
		// 0 marks a node with no pending update.
		node.updateFlags = 0;
	}
}
