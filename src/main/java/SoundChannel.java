import java.awt.Component;

/**
 * A sound output channel: it mixes the voices added to it into int samples (16-bit scale,
 * interleaved when AudioConfig.stereo) and writes them to the device through its subclass.
 */
abstract class SoundChannel {
	static int pendingCount;
	byte outputMode;
	private final LinkQueue voices = new LinkQueue();

	abstract void attachTo(Component component) throws Exception;

	abstract void flushChannel();

	abstract int readStatus();

	abstract void sendCommand();

	abstract void resetChannel();

	abstract void setLimit(int limit) throws Exception;

	abstract void write(int[] samples);

	/**
	 * Both this and feed lock the channel, so no voice joins mid-mix.
	 */
	final synchronized void addVoice(VoiceBase voice) {
		voices.add(voice, 0);
	}

	/** Mixes and writes as many frames as the device lacks to hold {@code frames} queued. */
	final synchronized void feed(int frames) {
		// Only the shortfall is mixed: asking for 1024 frames with 800 queued mixes 224.
		frames -= readStatus();
		if (frames <= 0)
			return;
		// Stereo takes two ints per frame.
		int[] mix = new int[AudioConfig.stereo ? frames * 2 : frames];
		for (Linkable voice = voices.first(0); voice != null; voice = voices.next(false))
			((VoiceBase) voice).mixSamples(mix, 0, frames);
		write(mix);
	}
}
