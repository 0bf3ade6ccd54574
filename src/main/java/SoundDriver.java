import java.awt.Component;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/** The sound driver: each channel is a javax.sound.sampled line of signed 16-bit little-endian PCM. */
final class SoundDriver implements GraphicsSink {
	private AudioFormat format;
	/**
	 * Only channels 0 and 1 exist.
	 */
	private final SourceDataLine[] lines = new SourceDataLine[2];

	public void setFormat(boolean stereo, int sampleRate, int dummy, Component parent) {
		format = new AudioFormat(sampleRate, 16, stereo ? 2 : 1, true, false);
	}

	/** Opens the channel's line with room for {@code frames} frames. */
	public void openChannel(int channel, int dummy, int frames) throws Exception {
		// An earlier line on the channel is closed first, so each channel holds one line.
		if (lines[channel] != null)
			lines[channel].close();
		// Needs setFormat to have run first.
		lines[channel] = AudioSystem.getSourceDataLine(format);
		// The buffer size is in bytes: 2048 stereo frames take 2048 * 4 = 8192.
		lines[channel].open(format, frames * format.getFrameSize());
	}

	/** Starts the channel's line for a non-zero mode, stops it for zero. */
	public void setMode(int channel, byte mode) {
		if (mode != 0)
			lines[channel].start();
		else
			lines[channel].stop();
	}

	public void flush(byte dummy, int channel) {
		lines[channel].flush();
	}

	/** The frames written to the channel and not yet played. */
	public int getBufferedFrames(int dummy, int channel) {
		SourceDataLine line = lines[channel];
		return (line.getBufferSize() - line.available()) / format.getFrameSize();
	}

	public void fillBuffer(int channel, int[] samples) {
		byte[] bytes = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			// Clamped to 16 bits first, so overloud mixes saturate instead of wrapping round.
			int sample = Math.max(-32768, Math.min(32767, samples[i]));
			bytes[2 * i] = (byte) sample;
			bytes[2 * i + 1] = (byte) (sample >> 8);
		}
		lines[channel].write(bytes, 0, bytes.length);
	}
}
