import java.util.HashMap;

/** Loads the map element definitions (Entity2) from file {@code <id>/0} of its archive. */
final class MapElements {
	private final Archive archive;
	private final Archive sprites;
	private final HashMap<Integer, Entity2> loaded = new HashMap<>();

	MapElements(Archive archive, Archive sprites) {
		this.archive = archive;
		this.sprites = sprites;
	}

	final Entity2 get(int id) {
		Entity2 def = loaded.get(id);
		// Each id is decoded once and kept for as long as the loader lives. Nothing is ever
		// evicted.
		if (def == null) {
			// The definition is file 0 of the group named by id.
			def = new Entity2(id, new ByteReader(archive.getFile(id, 0)), sprites);
			loaded.put(id, def);
		}
		return def;
	}
}
