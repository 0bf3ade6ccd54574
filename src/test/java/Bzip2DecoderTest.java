/*
 * Packs cache files with the external bzip2 tool and checks that they read back byte for byte. The
 * files are read both through Archive.getFile, which unpacks them, and through
 * Bzip2Decoder.decompress called directly after its shared state is released. A plain, unpacked
 * file in the same archive is read unchanged.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Bzip2DecoderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes data as cache file group/0, packed by {@code bzip2 -1}. */
	private void putPacked(File archive, int group, byte[] data) throws Exception {
		File file = new File(archive, group + "/0");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		Process p = new ProcessBuilder("bzip2", "-1", file.getPath()).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("bzip2 failed");
		// bzip2 replaces the file with name.bz2, so the packed output is renamed back to the cache
		// path.
		new File(file.getPath() + ".bz2").renameTo(file);
	}

	@Test
	public void packedCacheFilesReadBackAsTheirOriginalBytes() throws Exception {
		// Several 100 000-byte blocks: runs, text and noise, packing far below the first buffer guess.
		byte[] big = new byte[260000];
		Random random = new Random(6);
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i < 90000 ? 'a' : i < 200000 ? ("line " + i / 40 + '\n').charAt(i % 7) : random.nextInt(256));
		byte[] small = "A short file, packed and plain.".getBytes(StandardCharsets.US_ASCII);
		File sounds = folder.newFolder("sounds");
		putPacked(sounds, 1, big);
		putPacked(sounds, 2, small);
		// An empty input packs to a stream that must unpack to zero bytes.
		putPacked(sounds, 3, new byte[0]);
		Archive archive = new Archive(sounds);
		assertArrayEquals(big, archive.getFile(0, 1, 0));
		assertArrayEquals(small, archive.getFile(0, 2, 0));
		assertArrayEquals(new byte[0], archive.getFile(0, 3, 0));
		// A plain file is read as it is.
		Files.write(new File(sounds, "2/1").toPath(), small);
		assertArrayEquals(small, archive.getFile(0, 2, 1));
	}

	@Test
	public void decodingWorksAfterTheStateIsReleased() throws Exception {
		byte[] data = "released, then used again".getBytes(StandardCharsets.US_ASCII);
		File sounds = folder.newFolder("sounds");
		putPacked(sounds, 4, data);
		byte[] packed = Files.readAllBytes(new File(sounds, "4/0").toPath());
		// The decode that follows must work with the shared state released first.
		Bzip2Decoder.releaseState();
		byte[] out = new byte[data.length];
		Bzip2Decoder.decompress(out, out.length, packed, packed.length, 4);
		assertArrayEquals(data, out);
		// An output shorter than the data takes exactly its length.
		byte[] part = new byte[8];
		Bzip2Decoder.decompress(part, 8, packed, packed.length, 4);
		assertArrayEquals(java.util.Arrays.copyOf(data, 8), part);
	}
}
