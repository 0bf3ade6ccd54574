/*
 * Builds a 16-bit mono WAV in memory, encodes it with the external oggenc and decodes that with
 * oggdec for a reference. It then splits the Ogg stream into packets and writes them as cache
 * records in a temporary folder. The @BeforeClass step fills the static packets, total and sounds,
 * which the tests and the sound helper read, so it must run before any of them. The tests check
 * decoding against the reference, resumable decoding under a budget, loop markers and missing
 * records.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A short tone is packed by oggenc, its Ogg packets are repacked into the cache's records (the setup
 * record at 0/0, the sound at 1/0), and oggdec's output of the same file is the reference.
 */
public class BlockDecoderTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static File sounds;
	static short[] reference;
	static List<byte[]> packets = new ArrayList<>();
	static int total;

	private static void run(String... command) throws Exception {
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
			throw new IllegalStateException(command[0] + " failed");
	}

	@BeforeClass
	public static void encode() throws Exception {
		// Silence, a tone starting sharply (short blocks) and silence again: 0.3 s at 22050 Hz.
		int n = 6615;
		// A 44-byte RIFF header: chunk size 36 plus the data bytes; a 16-byte PCM fmt chunk
		// (format 1, one channel, 22050 Hz, 44100 bytes per second, 2-byte blocks, 16 bits); then
		// the data size. n = 6615 is 0.3 s at 22050 Hz.
		ByteBuffer wav = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(22050).putInt(44100).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2 * n);
		for (int i = 0; i < n; i++)
			wav.putShort((short) (i > 1500 && i < 4500 ? 16000 * Math.sin(i * 0.13) + 6000 * Math.sin(i * 0.71) : 0));
		File dir = folder.newFolder("work");
		Files.write(new File(dir, "t.wav").toPath(), wav.array());
		run("oggenc", "-Q", "-q", "3", "-o", dir + "/t.ogg", dir + "/t.wav");
		// -R with -b 16, -e 0 and -s 1 writes headerless signed 16-bit little-endian samples,
		// which is how the next lines read them.
		run("oggdec", "-Q", "-R", "-b", "16", "-e", "0", "-s", "1", "-o", dir + "/t.raw", dir + "/t.ogg");
		ByteBuffer raw = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "t.raw").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		reference = new short[raw.capacity() / 2];
		raw.asShortBuffer().get(reference);
		// Ogg pages: the packets laced across them, and the last page's granule position.
		byte[] ogg = Files.readAllBytes(new File(dir, "t.ogg").toPath());
		ByteBuffer page = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		for (int p = 0; p < ogg.length;) {
			// Bytes 6 to 13 of a page header are its granule position; after the loop, total holds
			// the last page's value, the stream's sample count.
			total = (int) page.getLong(p + 6);
			// Byte 26 is the segment count, and the lacing table follows the 27-byte header. A
			// lacing value under 255 ends a packet, while 255 carries it into the next segment,
			// even across pages, because packet is only reset after a complete one.
			int segments = ogg[p + 26] & 255;
			int at = p + 27 + segments;
			for (int s = 0; s < segments; s++) {
				int length = ogg[p + 27 + s] & 255;
				packet.write(ogg, at, length);
				at += length;
				if (length < 255) {
					packets.add(packet.toByteArray());
					packet.reset();
				}
			}
			p = at;
		}
		sounds = folder.newFolder("sounds");
		ByteArrayOutputStream setup = new ByteArrayOutputStream();
		// The setup record is byte 28 of the identification packet, where Vorbis keeps the two
		// block-size exponents, followed by the setup packet (packet 2) without its 7-byte type
		// and "vorbis" prefix; packet 1, the comments, is left out.
		setup.write(packets.get(0)[28]);
		setup.write(packets.get(2), 7, packets.get(2).length - 7);
		put("0/0", setup.toByteArray());
		put("1/0", sound(total, 100, 2000));
	}

	private static void put(String name, byte[] data) throws Exception {
		File file = new File(sounds, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** The sound record: rate, length, loop start and end, then the audio packets laced. */
	private static byte[] sound(int length, int loopStart, int loopEnd) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(22050);
		out.writeInt(length);
		out.writeInt(loopStart);
		out.writeInt(loopEnd);
		// Only packets from index 3 on are audio.
		out.writeInt(packets.size() - 3);
		for (byte[] p : packets.subList(3, packets.size())) {
			int l = p.length;
			// Each length is laced Ogg-style: 600 bytes are written as 255, 255, 90, and exactly
			// 255 as 255, 0.
			for (; l >= 255; l -= 255)
				out.write(255);
			out.write(l);
			out.write(p);
		}
		return bytes.toByteArray();
	}

	@Test
	public void soundFromTheCacheDecodesLikeOggdec() {
		SampleData sample = BlockDecoder.loadFromArchive(new Archive(sounds), 0, 1).decode(null);
		assertEquals(22050, sample.flags);
		assertEquals(reference.length, total);
		assertEquals(total, sample.samples.length);
		int loud = 0;
		for (int i = 0; i < total; i++) {
			// Decoded samples are 8-bit, so each must be within 1 of the reference sample's top
			// byte; the loudness check keeps an all-silent output from passing.
			assertTrue("sample " + i, Math.abs(sample.samples[i] - (reference[i] >> 8)) <= 1);
			loud = Math.max(loud, Math.abs(sample.samples[i]));
		}
		assertTrue(loud > 60);
		assertEquals(100, sample.start);
		assertEquals(2000, sample.end);
		assertTrue(!sample.wrapped);
	}

	@Test
	public void decodingResumesAfterTheBudgetAndAfterTheTablesAreReleased() {
		Archive archive = new Archive(sounds);
		byte[] whole = BlockDecoder.loadFromArchive(archive, 1).decode(null).samples;
		BlockDecoder decoder = BlockDecoder.loadFromArchive(archive, 1);
		int calls = 0;
		SampleData sample;
		do {
			calls++;
			// With a budget of 700, decode returns null until the sound is complete, so the loop
			// counts calls until a result appears.
			sample = decoder.decode(new int[] { 700 });
		} while (sample == null);
		assertTrue(calls > 5);
		assertArrayEquals(whole, sample.samples);
		// After the tables are released, a fresh load that names the setup record still has to
		// decode to the same bytes.
		BlockDecoder.releaseTables();
		assertArrayEquals(whole, BlockDecoder.loadFromArchive(archive, 0, 1).decode(null).samples);
	}

	@Test
	public void negativeLoopEndMarksALoopAndMissingFilesGiveNull() throws Exception {
		// ~300 is -301; the decoder reads a negative loop end as end 300 with wrapped set.
		put("2/0", sound(total, 5, ~300));
		SampleData sample = BlockDecoder.loadFromArchive(new Archive(sounds), 2).decode(null);
		assertEquals(300, sample.end);
		assertTrue(sample.wrapped);
		assertNull(BlockDecoder.loadFromArchive(new Archive(sounds), 7));
		BlockDecoder.releaseTables();
		// With the tables released and an empty folder, loading gives null.
		assertNull(BlockDecoder.loadFromArchive(new Archive(folder.newFolder("empty")), 0, 1));
	}
}
