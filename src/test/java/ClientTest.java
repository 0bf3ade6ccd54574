import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 30000)
	public void windowPresentsFramesUntilClosed() throws Exception {
		File cache = folder.newFolder("cache");
		Thread start = new Thread(() -> {
			try {
				client.main(new String[] { cache.getPath() });
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		start.start();
		while (client.framesPresented < 3)
			Thread.sleep(20);
		client.running = false;
		start.join();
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
