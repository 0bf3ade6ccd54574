/**
 * A scenery definition as the world map uses it: its map icon and map-scene sprite (-1 none), how the
 * map scene turns and mirrors, its size in tiles, its clip type (1 draws walls red) and the variable
 * and ids it morphs into (no transforms: null).
 */
final class ObjectDef2 {
	/**
	 * -1 means no icon. The map-scene id uses the same sentinel.
	 */
	int mapIconId = -1;
	int mapSceneId = -1;
	boolean rotateMapScene;
	boolean mirrorEnabled;
	boolean mirrored;
	int sizeX = 1;
	int sizeY = 1;
	int clipType;
	int transformVar;
	int[] transforms;
	private final DefinitionLoader loader;

	ObjectDef2(DefinitionLoader loader) {
		this.loader = loader;
	}

	final void decode(ByteReader in) {
		mapIconId = in.readShort((byte) 0);
		mapSceneId = in.readShort((byte) 0);
		rotateMapScene = in.readUnsignedByte(0) == 1;
		mirrorEnabled = in.readUnsignedByte(0) == 1;
		mirrored = in.readUnsignedByte(0) == 1;
		sizeX = in.readUnsignedByte(0);
		sizeY = in.readUnsignedByte(0);
		clipType = in.readUnsignedByte(0);
		transformVar = in.readUnsignedShort(0);
		int count = in.readUnsignedByte(0);
		// A count of 0 leaves transforms null, so the definition has no transforms.
		if (count > 0) {
			transforms = new int[count];
			for (int i = 0; i < count; i++)
				transforms[i] = in.readShort((byte) 0);
		}
	}

	/** The definition this one shows as for the player's value of its variable; null for none. */
	final ObjectDef2 transform(ValueConverter player, boolean dummy) {
		// transform reads transforms.length, so call it only on a definition whose transforms are
		// non-null.
		int value = player.lookupValue(transformVar, (byte) 0);
		// A value out of range, or an entry of -1, means the definition shows as nothing.
		if (value < 0 || value >= transforms.length || transforms[value] == -1)
			return null;
		return loader.get(65535, transforms[value]);
	}
}
