/** The model base: what a toolkit builds from a Mesh (the native toolkit's is NativeModel). */
abstract class Entity {
	boolean busy;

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
}
