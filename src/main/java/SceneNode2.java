/** A node of a MapBounds list (SpriteTile, EntitySet), and one point of a batch (Engine.submitBatch). */
class SceneNode2 extends Linkable {
	/**
	 * All fields start at zero; nothing in this class sets them.
	 */
	int x;
	int y;
	int z;
	int color;
	int scale;
	int kind;
	byte flags;
}
