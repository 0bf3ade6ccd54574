final class SpriteTile extends SceneNode2 {

	short[] offsets;
	byte kind;
	byte level;
	int count;
	byte flags;
	byte alpha;
	byte[] data;

	SpriteTile(int kind, int level, int count, int flags, int alpha, short[] offsets, byte[] data) {
		this.kind = (byte) kind;
		this.level = (byte) level;
		this.count = count;
		this.flags = (byte) flags;
		this.alpha = (byte) alpha;
		this.offsets = offsets;
		this.data = data;
	}
}
