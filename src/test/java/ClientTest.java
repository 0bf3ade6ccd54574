import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs the start with these arguments until it has presented three frames, then closes it. */
	static void start(String... args) throws Exception {
		client.running = true;
		int frames = client.framesPresented;
		Thread start = new Thread(() -> {
			try {
				client.main(args);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		start.start();
		while (client.framesPresented < frames + 3 && start.isAlive())
			Thread.sleep(20);
		client.running = false;
		start.join();
		assertTrue(client.framesPresented >= frames + 3);
	}

	@Test(timeout = 30000)
	public void windowPresentsFramesUntilClosed() throws Exception {
		File cache = folder.newFolder("cache");
		CachesTest.write(cache, "huffman/0/0", new int[256]);
		TextCodecs.decoder = null;
		start(cache.getPath());
		assertNotNull(TextCodecs.decoder);
	}

	@Test
	public void archiveReadsGroupFilesFromTheCacheFolder() throws Exception {
		File models = folder.newFolder("models");
		new File(models, "5").mkdir();
		Files.write(new File(models, "5/2").toPath(), new byte[] { 1, 2, 3 });
		new File(models, "" + "map".hashCode()).mkdir();
		Files.write(new File(models, "map".hashCode() + "/" + "ground".hashCode()).toPath(), new byte[] { 9 });
		Archive archive = new Archive(models);
		assertArrayEquals(new byte[] { 1, 2, 3 }, archive.getFile(0, 5, 2));
		assertNull(archive.getFile(0, 5, 3));
		assertArrayEquals(new byte[] { 9 }, archive.getFile((byte) 0, "map", "ground"));
		assertArrayEquals(new int[] { 2 }, archive.getFileIds(0, 5));
	}
}
