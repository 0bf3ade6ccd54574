/** A scene object on a tile (wall, decoration or larger object) and the bounds of its model. */
class CanvasTarget {
	/**
	 * Null means there is nothing to draw, and getModel returns null as well.
	 */
	ObjectModel model;

	/** True while it has a model. */
	boolean isDrawable(byte dummy) {
		return model != null;
	}

	/** Its model, for hit tests. */
	ObjectModel getModel(NetPacket toolkit, boolean dummy) {
		// May return null when no model has been set.
		return model;
	}

	/**
	 * Merges this model's lighting with other's, placed (dx, dy, dz) away; the toolkit's model does the
	 * work, so here it is a plain stand-in.
	 */
	void merge(CanvasTarget other, int dx, int dy, int dz, boolean first, int heightDiff, byte dummy) {
	}
}
