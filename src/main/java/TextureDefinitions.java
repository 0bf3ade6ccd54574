import java.util.HashMap;

/**
 * The textures' metadata, from file {@code <id>/0} of its archive. The cache holds no texture pixels
 * here, so the pixel arrays are not available (null).
 */
final class TextureDefinitions implements RenderDevice {
	private final Archive archive;
	private final HashMap<Integer, Resource> loaded = new HashMap<>();

	TextureDefinitions(Archive archive) {
		this.archive = archive;
	}

	public boolean isEnabled(boolean brightness, int id) {
		return openResource(id, (byte) 0) != null;
	}

	public int[] createSampleArray(int id, byte mode, float mask, int type, int bufferType, boolean bufferMode) {
		return null;
	}

	public int[] createMaskArray(int id, int mode, int mask, int bufferSize, boolean f, float index) {
		return null;
	}

	public float[] createFloatArray(float id, int mode, int bufferSize, int bufferType, boolean f, int offset) {
		return null;
	}

	public int getSize(int dummy) {
		return archive.getSize(0);
	}

	public Resource openResource(int id, byte dummy) {
		if (!loaded.containsKey(id)) {
			byte[] data = archive.getFile(id, 0);
			loaded.put(id, data == null ? null : new Resource(new ByteReader(data)));
		}
		return loaded.get(id);
	}
}
