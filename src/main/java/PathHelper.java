/** List edits on Linkable nodes. */
final class PathHelper {
	/** Puts node into the list of before, just ahead of it. */
	static void insertBefore(byte dummy, Linkable node, Linkable before) {
		// A node already in a list is unlinked first, so it is never in two lists.
		if (node.previous != null)
			node.unlink((byte) 0);
		node.previous = before.previous;
		node.next = before;
		node.previous.next = node;
		node.next.previous = node;
	}
}
