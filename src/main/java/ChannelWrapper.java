/*
 * Adapts one numbered channel of a SoundDriver to the SoundChannel operations, forwarding each
 * call with this wrapper's channelId.
 */
import java.awt.Component;

final class ChannelWrapper extends SoundChannel {

	/**
	 * Static, so every wrapper shares the driver set by the most recently constructed one. After
	 * releaseDriver, any call here throws NullPointerException until another wrapper is built.
	 */
	private static SoundDriver driver;
	private int channelId;

	final void attachTo(Component component) throws Exception {
		driver.setFormat(AudioConfig.stereo, AudioConfig.sampleRate, -115, component);
	}

	final void flushChannel() {
		driver.flush((byte) -86, channelId);
	}

	final int readStatus() {
		return driver.getBufferedFrames(-84, channelId);
	}

	public static void releaseDriver() {
		driver = null;
	}

	final void sendCommand() {
		driver.setMode(channelId, (byte) 47);
	}

	final void resetChannel() {
		driver.setMode(channelId, outputMode);
	}

	final void setLimit(int limit) throws Exception {
		try {
			// Limits above 32768 are refused before the driver is asked to open the channel in
			// mode 2.
			if (limit > 32768) throw new IllegalArgumentException();
		}
		catch (Exception e) {
			throw e;
		}
		driver.openChannel(channelId, 2, limit);
	}

	final void write(int[] samples) {
		driver.fillBuffer(channelId, samples);
	}

	ChannelWrapper(DriverSource source, int channelId) {
		driver = (SoundDriver) source.getDriver(-3);
		this.channelId = channelId;
	}
}
