/**
 * A particle: SceneNode2's batch values plus its state (12-bit fixed-point position). It sits in its
 * emitter's list through the Linkable links ({@code unlink}) and in the set's batch through its own
 * batch links ({@code detach}).
 */
class SceneNode extends SceneNode2 {
	static int poolReadIndex;
	int posX;
	int posY;
	int posZ;
	int spin;
	int mode;
	boolean pinned;
	int layer;
	/** The definition it was last drawn with; null until it is drawn. */
	Object renderData;
	SceneNode batchNext;
	SceneNode batchPrevious;

	/** Leaves the batch. */
	final void detach(int dummy) {
		// Unbatched nodes have null links, so a second detach returns at once.
		if (batchPrevious == null)
			return;
		// batchNext must be set whenever batchPrevious is.
		batchPrevious.batchNext = batchNext;
		batchNext.batchPrevious = batchPrevious;
		batchNext = null;
		batchPrevious = null;
	}
}
