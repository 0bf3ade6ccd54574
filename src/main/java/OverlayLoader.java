import java.util.HashMap;

/** Loads the underlay colours (TileShade) from file {@code <id>/0} of its archive. */
final class OverlayLoader {
	private final Archive archive;
	private final HashMap<Integer, TileShade> loaded = new HashMap<>();

	OverlayLoader(Archive archive) {
		this.archive = archive;
	}

	final TileShade get(int id, int dummy) {
		TileShade shade = loaded.get(id);
		// Each id is decoded once and kept while the loader lives, and never evicted.
		if (shade == null) {
			shade = new TileShade(new ByteReader(archive.getFile(id, 0)));
			loaded.put(id, shade);
		}
		return shade;
	}
}
