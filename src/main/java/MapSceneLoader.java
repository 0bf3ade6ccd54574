import java.util.HashMap;

/** Loads the map-scene definitions (LocDefinition) from file {@code <id>/0} of its archive. */
final class MapSceneLoader {
	private final Archive archive;
	private final Archive sprites;
	private final HashMap<Integer, LocDefinition> loaded = new HashMap<>();

	MapSceneLoader(Archive archive, Archive sprites) {
		this.archive = archive;
		this.sprites = sprites;
	}

	final LocDefinition getMapScene(int id, int dummy) {
		LocDefinition def = loaded.get(id);
		// Each id is decoded once and kept for as long as the loader lives. The map never evicts.
		if (def == null) {
			// The definition is file 0 of the group named by id.
			def = new LocDefinition(new ByteReader(archive.getFile(id, 0)), sprites);
			loaded.put(id, def);
		}
		return def;
	}
}
