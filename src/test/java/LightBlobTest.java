import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LightBlobTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A textures archive with texture 5's record; with {@code loaded}, its pixels: a 1x1 sprite of one opaque colour. */
	private TextureDefinitions textures(boolean loaded) throws Exception {
		File archive = folder.newFolder();
		new File(archive, "5").mkdir();
		byte[] metadata = new byte[32]; // transparent, average colour, type 2, colour, ...
		// Byte 6 is the type; the test reads it back as 2.
		metadata[6] = 2;
		Files.write(new File(archive, "5/0").toPath(), metadata);
		if (loaded) {
			Files.write(new File(archive, "5/1").toPath(), new byte[] { 0, 1, 0x40, (byte) 0x80, 0x20, 0, 1, 0, 1, 1,
					0, 0, 0, 0, 0, 1, 0, 1, 0, 1 });
		}
		return new TextureDefinitions(new Archive(archive));
	}

	@Test
	public void textureBlobIsBuiltOnceLoadedAndDrawnTintedWhereTheLightProjects() throws Exception {
		// The first provider has texture 5's record without pixels, so isReady must fail before
		// the loaded archive is swapped in.
		TextureStore.provider = textures(false);
		int[] pixels = new int[64 * 64];
		NetPacket toolkit = new RenderTarget2(pixels, 64, 64);
		toolkit.setProjection(32, 32, 512, 512);
		// A point light 1000 units in front of the camera: radius 256 * 64 / 1000 = 16 pixels.
		ModelShadow blob = new ModelShadow(0, 5, 0, 0, -1000, 64, 0xFF0000, false, 0, 0, 0);
		assertTrue(blob.updateLightDirection(0, 0, 0, 256));
		// The distance is the light's depth in front of the camera: z -1000 gives 1000.
		assertEquals(1000, blob.distance);
		assertFalse(blob.isReady(toolkit, null)); // record without pixels: not ready, retried later
		TextureStore.provider = textures(true);
		assertEquals(2, TextureStore.provider.openResource(5, (byte) 0).type);
		assertTrue(blob.isReady(toolkit, null));

		// The last argument, 128, is the intensity the tint below is drawn with.
		blob.drawBlob(toolkit, 0, 0, 64, 64, 0, 0, 0, 0, 0, 128);
		// Pixels 23 and 40 on the diagonal stay clear and 24 to 39 are tinted. The drawn square is
		// therefore 16 pixels across, around the projection centre 32.
		assertEquals(0, pixels[23 * 64 + 23]);
		assertEquals(0, pixels[40 * 64 + 40]);
		assertEquals(0x204010, pixels[24 * 64 + 24] & 0xffffff);
		assertEquals(0x204010, pixels[39 * 64 + 39] & 0xffffff);
	}

	@Test
	public void farLightsAndLightsBehindTheCameraDrawNothing() throws Exception {
		TextureStore.provider = textures(true);
		int[] pixels = new int[64 * 64];
		NetPacket toolkit = new RenderTarget2(pixels, 64, 64);
		ModelShadow far = new ModelShadow(0, 5, 0, 0, -3000, 64, 0, false, 0, 0, 0);
		// 256 * 64 / 3000 = 5.46, truncated to 5, which is too small to draw.
		assertFalse(far.updateLightDirection(0, 0, 0, 256)); // radius 5: under 8 pixels
		// Positive z puts the light behind the camera. The update still succeeds and the blob is
		// ready, but nothing reaches the pixels.
		ModelShadow behind = new ModelShadow(0, 5, 0, 0, 1000, 64, 0, false, 0, 0, 0);
		assertTrue(behind.updateLightDirection(0, 0, 0, 256));
		assertTrue(behind.isReady(toolkit, null));
		behind.drawBlob(toolkit, 0, 0, 64, 64, 0, 0, 0, 0, 0, 255);
		for (int p : pixels)
			assertEquals(0, p);
	}

	@Test
	public void onTheSoftwareToolkitModelsAreTurnedInJavaAndBlobModesOneAndTwoBuildTheirSprite() throws Exception {
		File models = folder.newFolder("models");
		new File(models, "9").mkdir();
		Files.write(new File(models, "9/0").toPath(), NativeToolkitTest.mesh(12));
		Archives.models = new Archive(models);
		NetPacket toolkit = new RenderTarget2(new int[64 * 64], 64, 64);
		// Version 12, so scaled by 4: x 0, 4, 8, y 12, 16, 20, z 24, 28, 32. A quarter turn about Y
		// gives x = z, z = -x; then y moves by 16, and the farthest point is (32, 36, -8).
		Entity model = ModelCache.getModel((byte) -104, 4096, toolkit, 0, 16, 9, 0);
		// A max depth of 48 is the length of (32, 36, -8), sqrt(1024 + 1296 + 64) = sqrt(2384) ≈
		// 48.8, rounded down.
		assertEquals("24 32 -8 0 48", model.getMinX() + " " + model.getMaxX() + " " + model.getMinZ() + " " + model.getMaxZ()
				+ " " + model.getMaxDepth());
		assertEquals(0, ModelCache.getModel((byte) -104, 0, toolkit, 0, 0, 9, 0).getMinX()); // the cached model stays
		// Modes 1 and 2 build their sprite from model 9 in the archive instead of from a texture.
		for (int mode = 1; mode <= 2; mode++) {
			ModelShadow blob = new ModelShadow(mode, 9, 0, 0, -1000, 64, 0xFF0000, false, 0, 0, 0);
			assertTrue(blob.updateLightDirection(0, 0, 0, 256));
			assertTrue(blob.isReady(toolkit, null));
		}
	}
}
