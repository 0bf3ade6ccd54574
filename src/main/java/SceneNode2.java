/** One point of a batch: position, colour, scale, kind and flags. */
class SceneNode2 extends Linkable {
	int x;
	int y;
	int z;
	int color;
	int scale;
	int kind;
	byte flags;
}
