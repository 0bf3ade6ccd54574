import java.util.HashMap;

/**
 * The overlay floor types, from file {@code <id>/0} of its archive; its groups number them. The
 * background floor (-1: none) colours the checker squares outside the map.
 */
final class Level {
	int floorTypeCount;
	/**
	 * -1 means no background.
	 */
	int backgroundFloor = -1;
	private final Archive archive;
	private final HashMap<Integer, FloorType> loaded = new HashMap<>();

	Level(Archive archive) {
		this.archive = archive;
		floorTypeCount = archive.getSize(0);
	}

	final FloorType getFloorType(int dummy, int id) {
		// Uses containsKey because a missing file is stored as null and not read again.
		if (!loaded.containsKey(id)) {
			byte[] data = archive.getFile(id, 0);
			loaded.put(id, data == null ? null : new FloorType(new ByteReader(data)));
		}
		return loaded.get(id);
	}
}
