/*
 * Writes sound effect definitions byte by byte in the layout SoundTrack.load reads and stores each
 * as group 7, file 3 of a folder Archive. Each is rendered to signed 8-bit samples at 22050 Hz and
 * measured, mostly through upward zero crossings per second as a pitch estimate. A definition
 * holds a frequency and an amplitude envelope, three optional envelope pairs, then harmonics,
 * echo, timing, filter and loop.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundEffectTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	private void envelope(int form, int start, int end, int... points) throws IOException {
		// An envelope is a form byte, start and end ints, a byte counting the points, then two
		// shorts per point.
		out.writeByte(form);
		out.writeInt(start);
		out.writeInt(end);
		out.writeByte(points.length / 2);
		for (int point : points)
			out.writeShort(point);
	}

	/** Frequency and amplitude envelopes: {@code hz} (half of 0..2hz) of the given form, full amplitude. */
	private void tone(int form, int hz) throws IOException {
		tone(form, hz, 65535);
	}

	private void tone(int form, int hz, int amplitude) throws IOException {
		envelope(form, 0, 2 * hz, 0, 32768, 65535, 32768);
		envelope(0, 0, 0, 0, amplitude, 65535, amplitude);
	}

	/** One harmonic at volume %, then the echo, the timing, the filter byte, empty slots and loop. */
	private byte[] rest(int volume, int echoDelay, int echoMix, int duration, int start, int filter, int loopStart,
			int loopEnd) throws IOException {
		// The fourth byte, 0, ends the harmonic list before the echo bytes.
		out.write(new byte[] { (byte) volume, 64, 0, 0, (byte) echoDelay, (byte) echoMix });
		out.writeShort(duration);
		out.writeShort(start);
		out.writeByte(filter);
		out.write(new byte[9]);
		out.writeShort(loopStart);
		out.writeShort(loopEnd);
		return bytes.toByteArray();
	}

	static byte[] sine440() throws IOException {
		SoundEffectTest t = new SoundEffectTest();
		t.tone(2, 440);
		// Each zero byte leaves one optional envelope pair empty; the vibrato test fills them in
		// the order vibrato, tremolo, gate.
		t.out.write(new byte[3]);
		return t.rest(100, 0, 100, 500, 0, 0, 0, 0);
	}

	/** Loads the effect as group 7, file 3 of an archive folder. */
	private SoundTrack track(byte[] effect) throws IOException {
		File cache = folder.newFolder();
		new File(cache, "7").mkdir();
		Files.write(new File(cache, "7/3").toPath(), effect);
		return SoundTrack.load(new Archive(cache), 3, 7);
	}

	private byte[] render(byte[] effect) throws IOException {
		return track(effect).toSoundSample().samples;
	}

	/** Upward zero crossings per second over samples[from, to). */
	static double pitch(int[] samples, int from, int to, int rate) {
		int crossings = 0;
		// A crossing counts when a negative sample is followed by a non-negative one, so a pure
		// tone gives about one per cycle.
		for (int i = from + 1; i < to; i++)
			if (samples[i - 1] < 0 && samples[i] >= 0)
				crossings++;
		return crossings * (double) rate / (to - from);
	}

	static int[] ints(byte[] samples) {
		int[] result = new int[samples.length];
		for (int i = 0; i < samples.length; i++)
			result[i] = samples[i];
		return result;
	}

	@Test
	public void effectFromTheCacheRendersItsToneAtItsPitchAndLength() throws Exception {
		SampleData sample = track(sine440()).toSoundSample();
		assertEquals(22050, sample.flags);
		assertEquals(11025, sample.samples.length);
		assertEquals(440, pitch(ints(sample.samples), 0, 11025, 22050), 3);
		assertNull(SoundTrack.load(new Archive(folder.getRoot()), 3, 8));
	}

	@Test
	public void trimSilenceMovesTonesAndLoopEarlierInStepsOf20Ms() throws Exception {
		tone(1, 441);
		out.write(new byte[3]);
		// The tone starts at 110 ms and lasts 200, making the effect 310 ms long, with the loop at
		// 150..300 ms.
		SoundTrack track = track(rest(100, 0, 100, 200, 110, 0, 150, 300));
		assertEquals(22050 * 310 / 1000, track.toSoundSample().samples.length);
		// trimSilence moves everything earlier in whole 20 ms steps: five steps remove 100 ms,
		// leaving the tone at 10 ms and the loop at 50..200.
		assertEquals(5, track.trimSilence());
		SampleData trimmed = track.toSoundSample();
		assertEquals(22050 * 210 / 1000, trimmed.samples.length);
		assertEquals(22050 * 50 / 1000, trimmed.start);
		assertEquals(22050 * 200 / 1000, trimmed.end);
		assertEquals(0, trimmed.samples[22050 * 10 / 1000 - 1]);
		assertNotEquals(0, trimmed.samples[22050 * 10 / 1000 + 1]);
		// The 10 ms left is less than a step, so a second call moves nothing.
		assertEquals(0, track.trimSilence());
	}

	@Test
	public void gateChopsTheToneAndEchoAddsADelayedCopy() throws Exception {
		tone(1, 441);
		out.writeByte(0);
		out.writeByte(0);
		// gate: the threshold is 256 * 100 counts both ways, so it switches every 100th sample
		envelope(1, 0, 25600, 0, 256, 65535, 256);
		envelope(0, 0, 25600, 0, 256, 65535, 256);
		byte[] gated = render(rest(100, 0, 100, 100, 0, 0, 0, 0));
		for (int i = 0; i < 2000; i++)
			assertEquals("sample " + i, (i + 1) / 100 % 2 == 0, gated[i] == 0);

		bytes.reset();
		tone(2, 440);
		out.write(new byte[3]);
		byte[] echoed = render(rest(50, 50, 50, 500, 0, 0, 0, 0));
		bytes.reset();
		tone(2, 440);
		out.write(new byte[3]);
		byte[] plain = render(rest(50, 0, 100, 500, 0, 0, 0, 0));
		// 50 ms at 22.05 samples per ms truncates to 1102 samples.
		int delay = (int) (50 * 22.05);
		// the echo feeds back: each copy is echoed again
		int[] expected = ints(plain);
		for (int i = delay; i < 11025; i++)
			expected[i] += expected[i - delay] / 2;
		for (int i = 0; i < 11025; i++)
			assertEquals("sample " + i, expected[i], echoed[i], 2);
	}

	@Test
	public void vibratoMovesThePitchAndTremoloTheLoudness() throws Exception {
		tone(2, 440, 32768);
		// vibrato, square, 16384 samples a cycle: 440 Hz +- 134 Hz
		envelope(1, 2, 2, 0, 65535, 65535, 65535);
		envelope(0, 0, 0, 0, 20000, 65535, 20000);
		// tremolo, square, the same cycle: 1.5 and 0.5 of the amplitude
		envelope(1, 2, 2, 0, 65535, 65535, 65535);
		envelope(0, 0, 0, 0, 32768, 65535, 32768);
		out.writeByte(0);
		int[] s = ints(render(rest(100, 0, 100, 1000, 0, 0, 0, 0)));
		// The square rate switches every 8192 samples, so the first 8000 samples sit at the raised
		// pitch and 8400..16000 at the lowered one.
		assertEquals(574, pitch(s, 0, 8000, 22050), 5);
		assertEquals(306, pitch(s, 8400, 16000, 22050), 5);
		int loud = 0, soft = 0;
		for (int i = 0; i < 8000; i++) {
			loud = Math.max(loud, Math.abs(s[i]));
			soft = Math.max(soft, Math.abs(s[i + 8300]));
		}
		// Half amplitude peaks near 64; the tremolo scales that by 1.5 to 96, then by 0.5 to 32.
		assertEquals(96, loud, 1);
		assertEquals(32, soft, 1);
	}

	@Test
	public void resonatorFiltersTheToneAlongItsEnvelope() throws Exception {
		tone(4, 440); // noise
		out.write(new byte[3]);
		out.write(new byte[] { 5, 64, 0, 0, 0, 100 });
		out.writeShort(500);
		out.writeShort(0);
		out.writeByte(0x01); // one resonator on the feedback side
		out.writeShort(0);
		out.writeShort(0);
		out.writeByte(0x10); // its end values follow
		out.writeShort(21398); // 200 Hz, pole radius 0.99
		out.writeShort(26214);
		out.writeShort(40420); // to 1000 Hz
		out.writeShort(26214);
		envelope(0, 0, 0, 0, 0, 65535, 65535); // the filter's envelope
		out.write(new byte[9]);
		out.writeInt(0);
		int[] filtered = ints(render(bytes.toByteArray()));
		assertEquals(11025, filtered.length);
		// As the filter envelope runs from 0 to 65535, the resonance moves from 200 toward 1000
		// Hz, and the noise's crossings follow it at the start and the end.
		assertEquals(216, pitch(filtered, 0, 2205, 22050), 30);
		assertEquals(851, pitch(filtered, 8820, 11025, 22050), 100);
	}

	@Test
	public void harmonicIsShiftedInPitchAndDelayed() throws Exception {
		tone(2, 440);
		out.write(new byte[3]);
		out.write(new byte[] { 100, (byte) 0xc0, 120, 100, 0, 0, 100 }); // +120 tenths of a semitone, 100 ms
		out.writeShort(500);
		out.write(new byte[16]);
		int[] s = ints(render(bytes.toByteArray()));
		for (int i = 0; i < 2205; i++)
			assertEquals(0, s[i]);
		// 120 tenths of a semitone is one octave, so 440 Hz becomes 880, after 100 ms (2205
		// samples) of silence.
		assertEquals(880, pitch(s, 2205, 11025, 22050), 5);
	}

	@Test
	public void emptyTrackGivesNoSamplesAndASixthHarmonicIsRejected() throws Exception {
		out.write(new byte[14]);
		assertEquals(0, render(bytes.toByteArray()).length);
		bytes.reset();
		tone(2, 440);
		out.write(new byte[3]);
		// Six three-byte harmonics with no zero to end the list go past the five allowed and are
		// rejected.
		out.write(new byte[] { 10, 64, 0, 10, 64, 0, 10, 64, 0, 10, 64, 0, 10, 64, 0, 10, 64, 0 });
		try {
			render(bytes.toByteArray());
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
