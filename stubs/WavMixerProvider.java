/*
 * Plays at wall-clock pace: start() records the played frame count and time, and each write,
 * available, stop or position query moves the frames due since then from the in-memory queue to
 * the end of the file, then rewrites the two header size fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in sound device (the machines here have no sound card). Its mixer offers one line, a
 * SourceDataLine of signed 16-bit little-endian PCM that plays in real time into the WAV file named
 * by the system property {@code sound.wav}. The device is there only while that property is set.
 */
public final class WavMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("WAV file", "stand-in", "plays into the file named by sound.wav", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return System.getProperty("sound.wav") == null ? new Mixer.Info[0] : new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException();
		return new Device();
	}

	static final class Device implements Mixer, SourceDataLine {
		private static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat(
				AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
				AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));
		private AudioFormat format;
		private RandomAccessFile file;
		private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
		private int bufferSize;
		private long played;
		private boolean running;
		private long anchorFrames;
		private long anchorNanos;

		/** Moves what has played since the last call from the queue into the file. */
		private synchronized void advance() {
			if (!running || file == null)
				return;
			long due = anchorFrames + (long) ((System.nanoTime() - anchorNanos) * (double) format.getFrameRate() / 1e9);
			int frameSize = format.getFrameSize();
			int frames = (int) Math.min(due - played, queue.size() / frameSize);
			if (frames > 0)
				play(frames, frameSize);
			if (queue.size() == 0)
				start(); // nothing queued: the time that passes now plays nothing
		}

		private void play(int frames, int frameSize) {
			byte[] all = queue.toByteArray();
			queue.reset();
			queue.write(all, frames * frameSize, all.length - frames * frameSize);
			try {
				file.seek(file.length());
				file.write(all, 0, frames * frameSize);
				played += frames;
				int size = (int) played * frameSize;
				file.seek(4);
				file.writeInt(Integer.reverseBytes(36 + size));
				file.seek(40);
				file.writeInt(Integer.reverseBytes(size));
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
		}

		public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			if (!playable(format))
				throw new IllegalArgumentException("unsupported format " + format);
			try {
				file = new RandomAccessFile(System.getProperty("sound.wav"), "rw");
				file.setLength(0);
				int channels = format.getChannels(), rate = (int) format.getSampleRate();
				int[] header = { 0x46464952, 36, 0x45564157, 0x20746d66, 16, 1 | channels << 16, rate,
						rate * 2 * channels, 2 * channels | 16 << 16, 0x61746164, 0 };
				for (int word : header)
					file.writeInt(Integer.reverseBytes(word));
			} catch (Exception ex) {
				throw (LineUnavailableException) new LineUnavailableException("sound.wav: " + ex).initCause(ex);
			}
			this.format = format;
			this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
			played = 0;
		}

		public void open(AudioFormat format) throws LineUnavailableException {
			open(format, (int) format.getSampleRate() / 2 * format.getFrameSize());
		}

		public void open() throws LineUnavailableException {
			open(new AudioFormat(22050, 16, 1, true, false));
		}

		/**
		 * Unlike a Java Sound SourceDataLine, whose write blocks until its bytes are queued and
		 * rejects a length of partial frames with IllegalArgumentException, this write never
		 * blocks and lets the queue grow past bufferSize. It also drops a trailing partial frame
		 * and still returns the full length.
		 */
		public synchronized int write(byte[] bytes, int offset, int length) {
			advance();
			queue.write(bytes, offset, length - length % format.getFrameSize());
			return length;
		}

		public synchronized void start() {
			running = true;
			anchorFrames = played;
			anchorNanos = System.nanoTime();
		}

		public synchronized void stop() {
			advance();
			running = false;
		}

		public synchronized void flush() {
			queue.reset();
		}

		public void drain() {
			while (running && available() < bufferSize)
				Thread.onSpinWait();
		}

		public synchronized int available() {
			advance();
			return Math.max(0, bufferSize - queue.size());
		}

		public synchronized void close() {
			running = false;
			queue.reset();
			try {
				if (file != null)
					file.close();
			} catch (IOException ex) {
			}
			file = null;
		}

		public boolean isOpen() {
			return file != null;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running && queue.size() > 0;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		public synchronized long getLongFramePosition() {
			advance();
			return played;
		}

		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		private static boolean playable(AudioFormat format) {
			return format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) && format.getSampleSizeInBits() == 16
					&& !format.isBigEndian();
		}

		public Line.Info getLineInfo() {
			return LINE;
		}

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			if (!info.getLineClass().isAssignableFrom(SourceDataLine.class))
				return false;
			if (info instanceof DataLine.Info)
				for (AudioFormat format : ((DataLine.Info) info).getFormats())
					if (!playable(format))
						return false;
			return true;
		}

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("unsupported line " + info);
			return this;
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? 1 : 0;
		}

		public Line[] getSourceLines() {
			return isOpen() ? new Line[] { this } : new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException();
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type type) {
			return false;
		}

		public Control getControl(Control.Type type) {
			throw new IllegalArgumentException();
		}

		/**
		 * Listeners are ignored, so no OPEN, START, STOP or CLOSE LineEvent is ever sent, unlike a
		 * Java Sound line.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}
}
