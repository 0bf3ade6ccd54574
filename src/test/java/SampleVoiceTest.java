/*
 * Exercises SampleVoice mixing. Each voice is built from a SampleData with a pitch step, volume
 * and pan, and is linked into a LinkQueue so it can unlink itself when its sample ends. It is
 * mixed into an int buffer with one entry per frame in mono, or two interleaved entries in stereo.
 * A step of 256 moves one sample per frame, and at volume 64 and centre pan each byte comes out
 * times 256.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class SampleVoiceTest {
	private static final byte[] RAMP = { 0, 10, 20, 30, 40, 50 };
	private final LinkQueue playing = new LinkQueue();

	@After
	public void mono() {
		// AudioConfig.stereo is static, so the pan test's stereo setting would otherwise carry
		// into later tests.
		AudioConfig.stereo = false;
	}

	private SampleVoice play(SampleData sample, int step, int volume, int pan) {
		SampleVoice voice = SampleVoice.create(sample, step, volume, pan);
		playing.add(voice, 0);
		return voice;
	}

	private static int[] mix(VoiceBase voice, int frames) {
		int[] buffer = new int[AudioConfig.stereo ? frames * 2 : frames];
		voice.mixSamples(buffer, 0, frames);
		return buffer;
	}

	/** The ramp's samples at the given indices, as a voice of amplitude 64 mixes them. */
	private static int[] ramp(int... indices) {
		int[] result = new int[indices.length];
		for (int i = 0; i < indices.length; i++)
			result[i] = indices[i] < 0 ? 0 : RAMP[indices[i]] * 256;
		return result;
	}

	@Test
	public void voicePlaysItsSampleIntoTheMixAndUnlinksWhenDone() {
		SampleVoice voice = play(new SampleData(22050, RAMP, 0, 0), 256, 64, 8192);
		assertArrayEquals(ramp(0, 1, 2, 3, 4, 5, -1, -1), mix(voice, 8));
		assertEquals(0, playing.size(false));
		assertNull(SampleVoice.create(new SampleData(22050, new byte[0], 0, 0), 256, 64, 8192));
	}

	@Test
	public void pitchStepInterpolatesAndReverseRunsBackwards() {
		SampleVoice slow = play(new SampleData(22050, RAMP, 0, 0), 128, 64, 8192);
		// At step 128 each frame moves half a sample, so every other frame is an interpolated
		// midpoint: 5 between 0 and 10, times 256, gives 1280.
		assertArrayEquals(new int[] { 0, 1280, 2560, 3840, 5120 }, mix(slow, 5));
		SampleVoice back = play(new SampleData(22050, RAMP, 0, 0), 256, 64, 8192);
		back.setReversed(true);
		// Positions use the step's scale of 256 per sample, so 5 << 8 starts on the last byte.
		back.setPosition(5 << 8);
		assertArrayEquals(ramp(5, 4, 3, 2, 1, 0, -1), mix(back, 7));
		assertEquals(1, playing.size(false));
	}

	@Test
	public void loopsRepeatForwardOrBackAndForthAsOftenAsAsked() {
		SampleVoice counted = play(new SampleData(22050, RAMP, 2, 5), 256, 64, 8192);
		counted.setLoopCount(2);
		// Loop count 2 plays the 2..4 span twice more after the first pass, then runs on to byte 5
		// and stops.
		assertArrayEquals(ramp(0, 1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 5, -1), mix(counted, 13));
		assertEquals(0, playing.size(false));
		SampleVoice forever = play(new SampleData(22050, RAMP, 2, 5), 256, 64, 8192);
		forever.setLoopCount(-1);
		int[] mixed = mix(forever, 300);
		// With loop count -1 the voice never ends: after five lead-in frames the loop repeats
		// every three, and 296 - 5 = 291 is a multiple of 3, so frame 296 is byte 2.
		assertArrayEquals(ramp(2, 3, 4), java.util.Arrays.copyOfRange(mixed, 296, 299));
		assertEquals(1, playing.size(false));
		SampleVoice bouncing = play(new SampleData(22050, RAMP, 2, 5, true), 256, 64, 8192);
		bouncing.setLoopCount(-1);
		// it turns half a sample past each end of the loop, so the turn lies 1/256 inside
		assertArrayEquals(new int[] { 0, 2560, 5120, 7680, 10240, 10230, 7670, 5120, 5120, 7680, 10240, 10230 },
				mix(bouncing, 12));
	}

	@Test
	public void panSplitsTheAmplitudeBetweenLeftAndRight() {
		AudioConfig.stereo = true;
		int[] right = mix(play(new SampleData(22050, RAMP, 0, 0), 256, 64, 16384), 2);
		// Buffers interleave left and right: full right leaves the left at 0 and scales the right
		// by 91, where centre scales each side by 64.
		assertArrayEquals(new int[] { 0, 0, 0, 10 * 91 * 4 }, right);
		int[] centre = mix(play(new SampleData(22050, RAMP, 0, 0), 256, 64, 8192), 2);
		assertArrayEquals(new int[] { 0, 0, 10 * 64 * 4, 10 * 64 * 4 }, centre);
		int[] inverted = mix(play(new SampleData(22050, RAMP, 0, 0), 256, 64, -1), 2);
		assertArrayEquals(new int[] { 0, 0, 10 * 64 * 4, -10 * 64 * 4 }, inverted);
	}

	@Test
	public void rampsAndFadeOutMoveTheVolumeInStraightSteps() {
		byte[] flat = new byte[64];
		java.util.Arrays.fill(flat, (byte) 100);
		SampleVoice voice = play(new SampleData(22050, flat, 0, 64), 256, 64, 8192);
		voice.setLoopCount(-1);
		voice.rampTo(4, 128, 8192);
		// rampTo moves the volume from 64 to 128 across four frames in equal steps of 6400, then
		// holds it at 51200.
		assertArrayEquals(new int[] { 25600, 32000, 38400, 44800, 51200, 51200 }, mix(voice, 6));
		voice.fadeOut(8);
		int[] faded = mix(voice, 10);
		for (int i = 0; i < 8; i++)
			assertEquals("frame " + i, 51200 * (8 - i) / 8, faded[i], 100);
		assertEquals(0, faded[9]);
		assertEquals(0, playing.size(false));
	}

	@Test
	public void pausedVoiceMovesOnWithoutMixing() {
		SampleVoice voice = play(new SampleData(22050, RAMP, 0, 0), 256, 64, 8192);
		voice.running = false;
		// A paused voice writes nothing but still advances, so three frames are skipped and
		// resuming starts at byte 3.
		assertArrayEquals(new int[3], mix(voice, 3));
		voice.running = true;
		assertArrayEquals(ramp(3, 4, 5, -1), mix(voice, 4));
	}
}
