/** A Java object that owns a peer in the native toolkit's library; {@code w} releases the peer. */
interface Renderable {
	/**
	 * Once the peer is released, nothing may call into it again.
	 */
	void w(boolean flag);
}
