import java.util.HashMap;

/** Loads scenery definitions (ObjectDef2) from file {@code <id>/0} of its archive, keeping each. */
final class DefinitionLoader {
	private final Archive archive;
	private final HashMap<Integer, ObjectDef2> loaded = new HashMap<>();

	DefinitionLoader(Archive archive) {
		this.archive = archive;
	}

	/**
	 * Misses are kept too: a missing file gives an undecoded ObjectDef2 that is stored under its
	 * id.
	 */
	final ObjectDef2 get(int dummy, int id) {
		ObjectDef2 def = loaded.get(id);
		if (def == null) {
			byte[] data = archive.getFile(id, 0);
			def = new ObjectDef2(this);
			if (data != null)
				def.decode(new ByteReader(data));
			loaded.put(id, def);
		}
		return def;
	}
}
