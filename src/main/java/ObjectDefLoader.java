/** Loads face-effect definitions from the cache's {@code objectDefs} archive: group id, file 0. */
final class ObjectDefLoader {
	static ObjectDef get(int id, int dummy) {
		ObjectDef def = new ObjectDef();
		// A missing archive or file yields an all-default definition, never null. Nothing is
		// cached, so each call builds a new one.
		byte[] data = Archives.objectDefs == null ? null : Archives.objectDefs.getFile(0, id, 0);
		if (data != null) {
			ByteReader reader = new ByteReader(data);
			def.type = reader.readUnsignedByte(0);
			def.colour = reader.readInt(0);
			def.alpha = reader.readUnsignedByte(0);
			def.size = reader.readUnsignedShort(0);
			def.speed = reader.readUnsignedShort(0);
			def.inverted = reader.readUnsignedByte(0) == 1;
		}
		return def;
	}
}
