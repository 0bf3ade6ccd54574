/*
 * Runs client.main on its own thread until three more frames are presented, and in a separate JVM
 * to see its exit status and error output. A last test checks how Archive maps group and file ids,
 * or hashed names, to paths in the cache folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
		// running and framesPresented are static, so each start clears any earlier close request
		// and counts from the frames already shown.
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
		// Stops waiting early if main ends, for instance by an exception; the assertion after the
		// join then fails.
		while (client.framesPresented < frames + 3 && start.isAlive())
			Thread.sleep(20);
		client.running = false;
		start.join();
		assertTrue(client.framesPresented >= frames + 3);
	}

	@Test(timeout = 30000)
	public void windowPresentsFramesUntilClosed() throws Exception {
		File cache = folder.newFolder("cache");
		// The cache holds only a 256-byte huffman file; codec is nulled first, so the assertion
		// shows that main read it.
		CachesTest.write(cache, "huffman/0/0", new int[256]);
		TextCodecs.codec = null;
		start(cache.getPath());
		assertNotNull(TextCodecs.codec);
	}

	/** Runs the program in a JVM of its own; gives its exit status and its error output in err[0]. */
	static int run(String[] err, String... args) throws Exception {
		java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "client"));
		command.addAll(java.util.List.of(args));
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Reading stderr to its end before waitFor keeps the child from stalling on a full pipe.
		err[0] = new String(process.getErrorStream().readAllBytes());
		return process.waitFor();
	}

	@Test(timeout = 60000)
	public void unknownToolkitOrAFailureEndsTheProgram() throws Exception {
		String[] err = new String[1];
		// Toolkit names are matched exactly, so "Software" gets the usage message and status 2.
		assertEquals(2, run(err, folder.getRoot().getPath(), "Software"));
		assertTrue(err[0].startsWith("usage: client"));
		File cache = folder.newFolder("cache");
		WorldMapTest.writeCache(cache);
		new File(cache, "mapelements/0/0").delete();
		// Without mapelements, main ends with a NullPointerException, which gives the JVM exit
		// status 1.
		assertEquals(1, run(err, cache.getPath()));
		assertTrue(err[0], err[0].contains("NullPointerException"));
	}

	@Test
	public void archiveReadsGroupFilesFromTheCacheFolder() throws Exception {
		File models = folder.newFolder("models");
		new File(models, "5").mkdir();
		Files.write(new File(models, "5/2").toPath(), new byte[] { 1, 2, 3 });
		new File(models, "" + "map".hashCode()).mkdir();
		// Names are stored as folders and files named by their String.hashCode().
		Files.write(new File(models, "map".hashCode() + "/" + "ground".hashCode()).toPath(), new byte[] { 9 });
		Archive archive = new Archive(models);
		assertArrayEquals(new byte[] { 1, 2, 3 }, archive.getFile(0, 5, 2));
		assertNull(archive.getFile(0, 5, 3));
		assertArrayEquals(new byte[] { 9 }, archive.getFile((byte) 0, "map", "ground"));
		assertArrayEquals(new int[] { 2 }, archive.getFileIds(0, 5));
	}
}
