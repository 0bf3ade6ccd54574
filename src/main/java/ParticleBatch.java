/** The particles a set hands to the toolkit (SceneBuffer.nodes), linked through their batch links. */
final class ParticleBatch {
	/**
	 * The sentinel is never returned. An empty batch is the sentinel linked to itself.
	 */
	private final SceneNode sentinel = new SceneNode();
	private SceneNode cursor;

	ParticleBatch() {
		sentinel.batchNext = sentinel;
		sentinel.batchPrevious = sentinel;
	}

	void add(SceneNode node, int dummy) {
		node.detach(0);
		// Links the node just before the sentinel, at the tail, so first walks nodes in the order
		// they were added.
		node.batchPrevious = sentinel.batchPrevious;
		node.batchNext = sentinel;
		node.batchPrevious.batchNext = node;
		sentinel.batchPrevious = node;
	}

	SceneNode first(int dummy) {
		cursor = sentinel.batchNext;
		return next(false);
	}

	SceneNode next(boolean dummy) {
		SceneNode node = cursor;
		// Stops at the sentinel without moving the cursor, so further calls after the end keep
		// returning null.
		if (node == sentinel)
			return null;
		cursor = node.batchNext;
		return node;
	}

	int size(boolean dummy) {
		int count = 0;
		for (SceneNode node = sentinel.batchNext; node != sentinel; node = node.batchNext)
			count++;
		return count;
	}

	void clear(int dummy) {
		// The loop ends only once each detach unlinks the current head from the sentinel.
		while (sentinel.batchNext != sentinel)
			sentinel.batchNext.detach(0);
	}
}
