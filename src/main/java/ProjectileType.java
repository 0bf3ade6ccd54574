/** An emitter's definition: how its particles are spawned, fade, change speed and spin, and collide. */
final class ProjectileType {
	/** Definitions by id (ModelInfo.type). */
	static ProjectileType[] table = new ProjectileType[0];
	/** Milliseconds between two particles (0: none). */
	int rate;
	int life;
	int speed;
	int color;
	int spin;
	int mode;
	int warmupTicks;
	boolean clipToPlanes;
	/**
	 * Only a definition that is never loaded keeps these defaults; load overwrites them.
	 */
	int clipAbovePlane = -1;
	int clipBelowPlane = -1;
	boolean removeUnderground;
	boolean collideWithObjects;
	int colorFade;
	int colorFadeDuration;
	int redStep;
	int greenStep;
	int blueStep;
	int alphaFadeDuration;
	int alphaStep;
	int speedChange = -1;
	int speedChangeDuration;
	int speedStep;
	int spinChange = -1;
	int spinChangeDuration;
	int spinStep;
	int dragMode;
	int dragFactor;
	int[] localEffectorTypes;
	long[] globalEffectorKeys;
	int[] forceIds;
	int[] forceIndices;

	/**
	 * Fills the table from an archive: definition {@code id} is file {@code <id>/0}, its fields in the
	 * order above, big-endian (int i32, boolean u8, array u8 count then its items, count 0: none).
	 */
	static void load(Archive archive) {
		// Ids whose file is missing keep a null entry, so lookups must check for null.
		table = new ProjectileType[archive.getSize(0)];
		for (int id = 0; id < table.length; id++) {
			byte[] data = archive.getFile(id, 0);
			if (data == null)
				continue;
			ByteReader in = new ByteReader(data);
			ProjectileType def = table[id] = new ProjectileType();
			def.rate = in.readInt(0);
			def.life = in.readInt(0);
			def.speed = in.readInt(0);
			def.color = in.readInt(0);
			def.spin = in.readInt(0);
			def.mode = in.readInt(0);
			def.warmupTicks = in.readInt(0);
			// Only the byte 1 counts as true.
			def.clipToPlanes = in.readUnsignedByte(0) == 1;
			def.clipAbovePlane = in.readInt(0);
			def.clipBelowPlane = in.readInt(0);
			def.removeUnderground = in.readUnsignedByte(0) == 1;
			def.collideWithObjects = in.readUnsignedByte(0) == 1;
			def.colorFade = in.readInt(0);
			def.colorFadeDuration = in.readInt(0);
			def.redStep = in.readInt(0);
			def.greenStep = in.readInt(0);
			def.blueStep = in.readInt(0);
			def.alphaFadeDuration = in.readInt(0);
			def.alphaStep = in.readInt(0);
			def.speedChange = in.readInt(0);
			def.speedChangeDuration = in.readInt(0);
			def.speedStep = in.readInt(0);
			def.spinChange = in.readInt(0);
			def.spinChangeDuration = in.readInt(0);
			def.spinStep = in.readInt(0);
			def.dragMode = in.readInt(0);
			def.dragFactor = in.readInt(0);
			def.localEffectorTypes = ints(in);
			int count = in.readUnsignedByte(0);
			if (count > 0) {
				def.globalEffectorKeys = new long[count];
				for (int i = 0; i < count; i++)
					def.globalEffectorKeys[i] = (long) in.readInt(0) << 32 | in.readInt(0) & 0xffffffffL;
			}
			def.forceIds = ints(in);
			def.forceIndices = ints(in);
		}
	}

	/**
	 * At most 255 items. A count of 0 gives null rather than an empty array.
	 */
	private static int[] ints(ByteReader in) {
		int count = in.readUnsignedByte(0);
		if (count == 0)
			return null;
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = in.readInt(0);
		return values;
	}
}
