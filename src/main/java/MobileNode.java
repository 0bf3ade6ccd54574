/** A moving thing of the world, kept by index in {@code NodeTable.nodes}. */
class MobileNode {
	/** The update mask read for it from the last packet; cleared when it is flushed. */
	int updateFlags;
}
