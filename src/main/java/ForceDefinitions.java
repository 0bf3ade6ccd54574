/** Loads forces from the {@code forces} archive: file {@code id} holds the u16 effector index. */
final class ForceDefinitions {
	static Archive forces;

	static void load(byte dummy, int id) {
		if (ForceCache.entries.get(id, 0) != null)
			return;
		ForceEntry entry = new ForceEntry();
		// A missing archive or file still caches an entry, with typeIndex 0.
		byte[] data = forces == null ? null : forces.getFile(id, 0);
		if (data != null)
			entry.typeIndex = new ByteReader(data).readUnsignedShort(0);
		ForceCache.entries.put(0, entry, id);
	}
}
