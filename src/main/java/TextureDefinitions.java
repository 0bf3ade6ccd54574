/*
 * Serves textures to a render device from one archive. openResource parses each id's metadata file
 * once and keeps it, while the pixel calls load the id's sprite and resample it to the requested
 * size. isEnabled needs both the metadata and the sprite file to be present. A missing metadata
 * file is also kept, as a null entry, so it is not fetched again.
 */
import java.util.HashMap;

/**
 * The textures: metadata from file {@code <id>/0} of its archive, pixels from the sprite at
 * {@code <id>/1}, scaled to the size asked for.
 */
final class TextureDefinitions implements RenderDevice {
	private final Archive archive;
	private final HashMap<Integer, Resource> loaded = new HashMap<>();

	TextureDefinitions(Archive archive) {
		this.archive = archive;
	}

	public boolean isEnabled(boolean brightness, int id) {
		return openResource(id, (byte) 0) != null && archive.getFile(0, id, 1) != null;
	}

	public int[] createSampleArray(int id, byte mode, float brightness, int width, int height, boolean flag) {
		return pixels(id, width, height);
	}

	public int[] createMaskArray(int width, int mode, int id, int height, boolean flag, float brightness) {
		return pixels(id, width, height);
	}

	private int[] pixels(int id, int width, int height) {
		GlyphData sprite = GlyphData.load(archive, 1, id);
		if (sprite == null)
			return null;
		int[] argb = sprite.toArgbPixels();
		int spriteWidth = sprite.getFullWidth();
		int spriteHeight = sprite.getFullHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				pixels[x + y * width] = argb[x * spriteWidth / width + y * spriteHeight / height * spriteWidth];
		}
		return pixels;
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
