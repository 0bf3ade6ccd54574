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
		TextureStore.provider = textures(false);
		int[] pixels = new int[64 * 64];
		NetPacket toolkit = new RenderTarget2(pixels, 64, 64);
		toolkit.setProjection(32, 32, 512, 512);
		// A point light 1000 units in front of the camera: radius 256 * 64 / 1000 = 16 pixels.
		ModelShadow blob = new ModelShadow(0, 5, 0, 0, -1000, 64, 0xFF0000, false, 0, 0, 0);
		assertTrue(blob.updateLightDirection(0, 0, 0, 256));
		assertEquals(1000, blob.distance);
		assertFalse(blob.isReady(toolkit, null)); // record without pixels: not ready, retried later
		TextureStore.provider = textures(true);
		assertEquals(2, TextureStore.provider.openResource(5, (byte) 0).type);
		assertTrue(blob.isReady(toolkit, null));

		blob.drawBlob(toolkit, 0, 0, 64, 64, 0, 0, 0, 0, 0, 128);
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
		assertFalse(far.updateLightDirection(0, 0, 0, 256)); // radius 5: under 8 pixels
		ModelShadow behind = new ModelShadow(0, 5, 0, 0, 1000, 64, 0, false, 0, 0, 0);
		assertTrue(behind.updateLightDirection(0, 0, 0, 256));
		assertTrue(behind.isReady(toolkit, null));
		behind.drawBlob(toolkit, 0, 0, 64, 64, 0, 0, 0, 0, 0, 255);
		for (int p : pixels)
			assertEquals(0, p);
	}
}
