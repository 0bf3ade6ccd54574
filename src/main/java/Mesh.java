/**
 * A decoded model: vertices, faces, texture mappings, the triangles and points whose transformed
 * positions are read back, and the face effects. The cache's layout is not in the tree: the bytes
 * hold the fields below in declared order, big-endian, each array preceded by nothing but its count.
 */
final class Mesh {
	/**
	 * Kept as read by the decoding constructor. A built mesh starts at 13, and upgrade sets 13
	 * once it has scaled the vertices.
	 */
	int version;
	/**
	 * The vertices in the parallel vertex arrays. While a mesh is built it is also the next free
	 * slot, so addVertex writes there and then counts up.
	 */
	int vertexCount;
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	int[] vertexLabels;
	short[] vertexSkins;
	/**
	 * Each face names three entries of the vertex arrays through faceA, faceB and faceC at the
	 * same index.
	 */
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
	/**
	 * A single priority for the whole model. It is read between faceLabels and faceSkins, unlike
	 * the per-face priorities.
	 */
	byte priority;
	short[] faceSkins;
	/**
	 * The decoding constructor reads this count as one unsigned byte (0 to 255). The vertex and
	 * face counts are unsigned shorts (0 to 65535).
	 */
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
	/** The vertices in use; a built mesh sets it to vertexCount. */
	int activeVertexCount;

	/** An empty mesh to build (ModelShadow's sphere): room for the given vertices, faces and textures. */
	Mesh(int maxVertices, int maxFaces, int maxTextures) {
		// Starts a built mesh at 13 so it is already at the scale that upgrade brings older models
		// to.
		version = 13;
		vertexX = new int[maxVertices];
		vertexY = new int[maxVertices];
		vertexZ = new int[maxVertices];
		vertexLabels = new int[maxVertices];
		vertexSkins = new short[maxVertices];
		faceA = new short[maxFaces];
		faceB = new short[maxFaces];
		faceC = new short[maxFaces];
		faceTypes = new byte[maxFaces];
		facePriorities = new byte[maxFaces];
		faceAlphas = new byte[maxFaces];
		faceTextureCoords = new byte[maxFaces];
		faceColors = new short[maxFaces];
		faceTextures = new short[maxFaces];
		faceLabels = new int[maxFaces];
		faceSkins = new short[maxFaces];
		textureTypes = new byte[maxTextures];
		textureVertexA = new short[maxTextures];
		textureVertexB = new short[maxTextures];
		textureVertexC = new short[maxTextures];
		textureScaleX = new int[maxTextures];
		textureScaleY = new int[maxTextures];
		textureScaleZ = new int[maxTextures];
		textureRotations = new byte[maxTextures];
		textureDirections = new byte[maxTextures];
		textureSpeeds = new int[maxTextures];
		textureUOffsets = new int[maxTextures];
		textureVOffsets = new int[maxTextures];
	}

	/** Adds a texture mapping; returns its index. */
	final int addTextureMapping(byte type, short a, short b, short c, short scaleX, short scaleY, byte rotation, byte direction,
			int speed, short scaleZ) {
		// Writes at slot textureCount, so the caller must keep fewer than maxTextures mappings or
		// the array stores fail. The short scales widen to int unchanged.
		textureTypes[textureCount] = type;
		textureVertexA[textureCount] = a;
		textureVertexB[textureCount] = b;
		textureVertexC[textureCount] = c;
		textureScaleX[textureCount] = scaleX;
		textureScaleY[textureCount] = scaleY;
		textureScaleZ[textureCount] = scaleZ;
		textureRotations[textureCount] = rotation;
		textureDirections[textureCount] = direction;
		textureSpeeds[textureCount] = speed;
		return textureCount++;
	}

	/** Adds a vertex; returns its index. */
	final int addVertex(int x, int y, int z, byte dummy) {
		// Same slot rule as addTextureMapping, with maxVertices as the limit.
		vertexX[vertexCount] = x;
		vertexY[vertexCount] = y;
		vertexZ[vertexCount] = z;
		return vertexCount++;
	}

	/** Adds the face (a, b, c); returns its index. */
	final int addFace(byte type, short colour, short texture, int a, byte priority, byte alpha, int b, int c, byte dummy) {
		faceTypes[faceCount] = type;
		faceColors[faceCount] = colour;
		faceTextures[faceCount] = texture;
		facePriorities[faceCount] = priority;
		faceAlphas[faceCount] = alpha;
		// Each index is narrowed to a short, so it keeps its value only up to 32767.
		faceA[faceCount] = (short) a;
		faceB[faceCount] = (short) b;
		faceC[faceCount] = (short) c;
		return faceCount++;
	}

	/** Rotates the vertices by roll about z, then pitch about x, then yaw about y (16384 steps a turn). */
	final void rotate(int yaw, int dummy, int pitch, int roll) {
		// Each step computes one new coordinate into t before overwriting the other, so both lines
		// use the old values. The shift by 14 reads the Trig tables as fixed point with 14
		// fraction bits. For example, if roll's cosine is 0 and its sine 16384, (x, y) = (100, 0)
		// gives t = 0 and y = 1638400 >> 14 = 100, so (0, 100).
		for (int i = 0; i < vertexCount; i++) {
			int x = vertexX[i], y = vertexY[i], z = vertexZ[i];
			int t = x * Trig.cosine[roll] - y * Trig.sine[roll] >> 14;
			y = x * Trig.sine[roll] + y * Trig.cosine[roll] >> 14;
			x = t;
			t = y * Trig.cosine[pitch] - z * Trig.sine[pitch] >> 14;
			z = y * Trig.sine[pitch] + z * Trig.cosine[pitch] >> 14;
			y = t;
			// The yaw step takes z into x with a plus sign and x into z with a minus, the opposite
			// of the other two steps.
			t = x * Trig.cosine[yaw] + z * Trig.sine[yaw] >> 14;
			z = z * Trig.cosine[yaw] - x * Trig.sine[yaw] >> 14;
			vertexX[i] = t;
			vertexY[i] = y;
			vertexZ[i] = z;
		}
	}

	/**
	 * Only vertexCount, faceCount and textureCount are read here as counts, and every array of its
	 * group uses that one count. So a field read out of place shifts every field after it.
	 */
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
		// Read as a single byte between faceLabels and faceSkins. Moving this read would misread
		// faceSkins and everything that follows.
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
		// Each triangle takes three unsigned shorts (6 bytes). Its transformed corners ax to cz
		// and its type stay zero here.
		models = new ModelInfo[in.readUnsignedByte(0)];
		for (int i = 0; i < models.length; i++) {
			models[i] = new ModelInfo();
			models[i].vertexA = in.readUnsignedShort(0);
			models[i].vertexB = in.readUnsignedShort(0);
			models[i].vertexC = in.readUnsignedShort(0);
		}
		// Each point takes one unsigned short. It is created directly rather than through
		// LocInfo.lookup, so it does not go into that table.
		locs = new LocInfo[in.readUnsignedByte(0)];
		for (int i = 0; i < locs.length; i++) {
			locs[i] = new LocInfo();
			locs[i].vertex = in.readUnsignedShort(0);
		}
		// Each entry takes 8 bytes: face index and definition id as unsigned shorts, then 4 bytes
		// of flags.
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
		// Only vertex coordinates are shifted; texture scales, offsets and speeds keep their
		// values. For example, shift 2 turns x = 25 into 100.
		for (int i = 0; i < vertexCount; i++) {
			vertexX[i] <<= shift;
			vertexY[i] <<= shift;
			vertexZ[i] <<= shift;
		}
		version = 13;
	}

	/**
	 * Reads count values in turn. A count of 0 gives an empty array and consumes no bytes.
	 */
	private static int[] ints(ByteReader in, int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = in.readInt(0);
		return values;
	}

	private static short[] shorts(ByteReader in, int count) {
		short[] values = new short[count];
		// The cast keeps the low 16 bits of each value read.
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
