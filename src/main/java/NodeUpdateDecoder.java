/** Applies a node's update mask from a server packet. */
final class NodeUpdateDecoder {
	/** Keeps the mask on the node; the blocks it selects have no layout in this tree, so none is read. */
	static final void decode(int dummy, MobileNode node, ByteReader packet, int index, int mask) {
		// The mask replaces the previous one instead of being ORed into it.
		node.updateFlags = mask;
	}
}
