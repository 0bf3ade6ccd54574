/** An effector's definition: the push it gives particles within its range. */
final class EffectorType {
	/** 1: registered for every particle set (global), else local to its own set. */
	int kind;
	int id;
	long rangeSquared;
	int dirX;
	int dirY;
	int dirZ;
	int strength;
	int minAlignment;
	int falloff;
	int falloffFactor;
	int directionMode;
	int applyMode;

	/**
	 * Fills {@code EffectorTypes.table} from an archive: definition {@code i} is file {@code <i>/0}, its
	 * fields in the order above, big-endian (int i32, long i64).
	 */
	static void load(Archive archive) {
		// Sized by the highest group id plus one, so missing groups leave null slots.
		EffectorTypes.table = new EffectorType[archive.getSize(0)];
		for (int index = 0; index < EffectorTypes.table.length; index++) {
			byte[] data = archive.getFile(index, 0);
			// A missing file leaves its slot null, and readers must check for that.
			if (data == null)
				continue;
			ByteReader in = new ByteReader(data);
			EffectorType def = EffectorTypes.table[index] = new EffectorType();
			def.kind = in.readInt(0);
			def.id = in.readInt(0);
			// Two ints, high half first; the mask keeps the low half's sign from filling the top,
			// so 0 and -1 give 4294967295.
			def.rangeSquared = (long) in.readInt(0) << 32 | in.readInt(0) & 0xffffffffL;
			def.dirX = in.readInt(0);
			def.dirY = in.readInt(0);
			def.dirZ = in.readInt(0);
			def.strength = in.readInt(0);
			def.minAlignment = in.readInt(0);
			def.falloff = in.readInt(0);
			def.falloffFactor = in.readInt(0);
			def.directionMode = in.readInt(0);
			def.applyMode = in.readInt(0);
		}
	}
}
