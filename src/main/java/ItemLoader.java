import java.util.HashMap;

/** Loads item definitions from file {@code <id>/0} of its archive. */
final class ItemLoader {
	private final Archive archive;
	private final HashMap<Integer, ItemDefinition> loaded = new HashMap<>();

	ItemLoader(Archive archive) {
		this.archive = archive;
	}

	final ItemDefinition forId(boolean dummy, int id) {
		ItemDefinition def = loaded.get(id);
		if (def == null) {
			// Read once per id and kept for the loader's life.
			def = new ItemDefinition(new ByteReader(archive.getFile(id, 0)));
			loaded.put(id, def);
		}
		return def;
	}
}
