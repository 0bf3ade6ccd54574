/**
 * A decoded model: vertices, faces, texture mappings, the triangles and points whose transformed
 * positions are read back, and the face effects. The cache's layout is not in the tree: the bytes
 * hold the fields below in declared order, big-endian, each array preceded by nothing but its count.
 */
final class Mesh {
	int version;
	int vertexCount;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	int[] vertexLabels;
	short[] vertexSkins;
	int faceCount;
	short[] faceA;
	short[] faceB;
	short[] faceC;
	byte[] faceTypes;
	byte[] facePriorities;
	byte[] faceAlphas;
	byte[] faceTextureCoords;
	short[] faceColors;
	short[] faceTextures;
	int[] faceLabels;
	byte priority;
	short[] faceSkins;
	int textureCount;
	byte[] textureTypes;
	short[] textureVertexA;
	short[] textureVertexB;
	short[] textureVertexC;
	int[] textureScaleX;
	int[] textureScaleY;
	int[] textureScaleZ;
	byte[] textureRotations;
	byte[] textureDirections;
	int[] textureSpeeds;
	int[] textureUOffsets;
	int[] textureVOffsets;
	ModelInfo[] models;
	LocInfo[] locs;
	PlaneEntry[] planeEntries;

	Mesh(byte[] data) {
		ByteReader in = new ByteReader(data);
		version = in.readUnsignedByte(0);
		vertexCount = in.readUnsignedShort(0);
		vertexX = ints(in, vertexCount);
		vertexY = ints(in, vertexCount);
		vertexZ = ints(in, vertexCount);
		vertexLabels = ints(in, vertexCount);
		vertexSkins = shorts(in, vertexCount);
		faceCount = in.readUnsignedShort(0);
		faceA = shorts(in, faceCount);
		faceB = shorts(in, faceCount);
		faceC = shorts(in, faceCount);
		faceTypes = bytes(in, faceCount);
		facePriorities = bytes(in, faceCount);
		faceAlphas = bytes(in, faceCount);
		faceTextureCoords = bytes(in, faceCount);
		faceColors = shorts(in, faceCount);
		faceTextures = shorts(in, faceCount);
		faceLabels = ints(in, faceCount);
		priority = in.readByte(0);
		faceSkins = shorts(in, faceCount);
		textureCount = in.readUnsignedByte(0);
		textureTypes = bytes(in, textureCount);
		textureVertexA = shorts(in, textureCount);
		textureVertexB = shorts(in, textureCount);
		textureVertexC = shorts(in, textureCount);
		textureScaleX = ints(in, textureCount);
		textureScaleY = ints(in, textureCount);
		textureScaleZ = ints(in, textureCount);
		textureRotations = bytes(in, textureCount);
		textureDirections = bytes(in, textureCount);
		textureSpeeds = ints(in, textureCount);
		textureUOffsets = ints(in, textureCount);
		textureVOffsets = ints(in, textureCount);
		models = new ModelInfo[in.readUnsignedByte(0)];
		for (int i = 0; i < models.length; i++) {
			models[i] = new ModelInfo();
			models[i].vertexA = in.readUnsignedShort(0);
			models[i].vertexB = in.readUnsignedShort(0);
			models[i].vertexC = in.readUnsignedShort(0);
		}
		locs = new LocInfo[in.readUnsignedByte(0)];
		for (int i = 0; i < locs.length; i++) {
			locs[i] = new LocInfo();
			locs[i].vertex = in.readUnsignedShort(0);
		}
		planeEntries = new PlaneEntry[in.readUnsignedByte(0)];
		for (int i = 0; i < planeEntries.length; i++) {
			planeEntries[i] = new PlaneEntry();
			planeEntries[i].faceIndex = in.readUnsignedShort(0);
			planeEntries[i].definitionId = in.readUnsignedShort(0);
			planeEntries[i].flags = in.readInt(0);
		}
	}

	/** Brings a model of an older version to the current scale: coordinates times 2 to the shift. */
	final void upgrade(int dummy, int shift) {
		for (int i = 0; i < vertexCount; i++) {
			vertexX[i] <<= shift;
			vertexY[i] <<= shift;
			vertexZ[i] <<= shift;
		}
		version = 13;
	}

	private static int[] ints(ByteReader in, int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = in.readInt(0);
		return values;
	}

	private static short[] shorts(ByteReader in, int count) {
		short[] values = new short[count];
		for (int i = 0; i < count; i++)
			values[i] = (short) in.readShort((byte) 0);
		return values;
	}

	private static byte[] bytes(ByteReader in, int count) {
		byte[] values = new byte[count];
		for (int i = 0; i < count; i++)
			values[i] = in.readByte(0);
		return values;
	}
}
