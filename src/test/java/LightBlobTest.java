import static org.junit.Assert.*;

import org.junit.Test;

public class LightBlobTest {
	/** Texture 5 is loaded once {@code loaded} is set; its pixels are one opaque colour. */
	static final class Textures implements RenderDevice {
		boolean loaded;
		int requestedSize;

		public boolean isEnabled(boolean brightness, int id) {
			return loaded && id == 5;
		}

		public int[] createMaskArray(int width, int dummy, int id, int height, boolean flag, float brightness) {
			requestedSize = width;
			int[] pixels = new int[width * height];
			java.util.Arrays.fill(pixels, 0xFF408020);
			return pixels;
		}

		public int[] createSampleArray(int a, byte b, float c, int d, int e, boolean f) {
			return null;
		}

		public float[] createFloatArray(float a, int b, int c, int d, boolean e, int f) {
			return null;
		}

		public int getSize(int dummy) {
			return 0;
		}

		public Resource openResource(int id, byte dummy) {
			return null;
		}
	}

	@Test
	public void textureBlobIsBuiltOnceLoadedAndDrawnTintedWhereTheLightProjects() {
		Textures textures = new Textures();
		TextureStore.provider = textures;
		int[] pixels = new int[64 * 64];
		NetPacket toolkit = new RenderTarget2(pixels, 64, 64);
		toolkit.setProjection(32, 32, 512, 512);
		// A point light 1000 units in front of the camera: radius 256 * 64 / 1000 = 16 pixels.
		ModelShadow blob = new ModelShadow(0, 5, 0, 0, -1000, 64, 0xFF0000, false, 0, 0, 0);
		assertTrue(blob.updateLightDirection(0, 0, 0, 256));
		assertEquals(1000, blob.distance);
		assertFalse(blob.isReady(toolkit, null)); // texture not loaded yet: retried later
		textures.loaded = true;
		assertTrue(blob.isReady(toolkit, null));
		assertEquals(16, textures.requestedSize);

		blob.drawBlob(toolkit, 0, 0, 64, 64, 0, 0, 0, 0, 0, 128);
		assertEquals(0, pixels[23 * 64 + 23]);
		assertEquals(0, pixels[40 * 64 + 40]);
		assertEquals(0x204010, pixels[24 * 64 + 24] & 0xffffff);
		assertEquals(0x204010, pixels[39 * 64 + 39] & 0xffffff);
	}

	@Test
	public void farLightsAndLightsBehindTheCameraDrawNothing() {
		Textures textures = new Textures();
		textures.loaded = true;
		TextureStore.provider = textures;
		int[] pixels = new int[64 * 64];
		NetPacket toolkit = new RenderTarget2(pixels, 64, 64);
		ModelShadow far = new ModelShadow(0, 5, 0, 0, -3000, 64, 0, false, 0, 0, 0);
		assertFalse(far.updateLightDirection(0, 0, 0, 256)); // radius 5: under 8 pixels
		ModelShadow behind = new ModelShadow(0, 5, 0, 0, 1000, 64, 0, false, 0, 0, 0);
		assertTrue(behind.updateLightDirection(0, 0, 0, 256));
		assertTrue(behind.isReady(toolkit, null));
		behind.drawBlob(toolkit, 0, 0, 64, 64, 0, 0, 0, 0, 0, 255);
		for (int p : pixels)
			assertEquals(0, p);
	}
}
