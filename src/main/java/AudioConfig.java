/** The sound output's settings: the mix rate, and whether mix buffers are interleaved stereo. */
final class AudioConfig {
	/**
	 * The mix rate in samples per second, 22050 unless set before mixing.
	 */
	static int sampleRate = 22050;
	/**
	 * False by default: mix buffers are not interleaved stereo unless set.
	 */
	static boolean stereo;
}
