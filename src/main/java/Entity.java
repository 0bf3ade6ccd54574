/** The model base: what a toolkit builds from a Mesh (the native toolkit's is NativeModel). */
abstract class Entity {
	boolean busy;
	/** Disposed particle sets kept for reuse (EntitySet.create). */
	static EntitySet[] entitySetPool = new EntitySet[1 << Config.poolBits];

	/** A transformed copy of this model. */
	abstract Entity lookup(byte kind, int index, boolean flag);

	/** Rotates about the Y axis. */
	abstract void k(int angle);

	/** Rotates about the X axis. */
	abstract void C(int angle);

	/** Rotates about the Z axis. */
	abstract void s(int angle);

	/** Moves by x, y, z. */
	abstract void H(int x, int y, int z);

	/*
	 * For the light blobs (ModelShadow): drawing a model and its bounds are the toolkit's, so the base
	 * answers plainly (no bounds, nothing drawn).
	 */
	void retexture(short from, short to) {
	}

	/**
	 * Every bound is 0 here, so a base model's box shrinks to the origin.
	 */
	int getMinX() {
		return 0;
	}

	int getMaxX() {
		return 0;
	}

	int getMinZ() {
		return 0;
	}

	int getMaxZ() {
		return 0;
	}

	int getMaxDepth() {
		return 0;
	}

	/**
	 * Does nothing here; the matrix, depth and mode are ignored.
	 */
	void render(ModelMatrix matrix, Object unused, int depth, int mode) {
	}
}
