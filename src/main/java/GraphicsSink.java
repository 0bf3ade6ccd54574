import java.awt.Component;

/**
 * openChannel and setFormat throw checked exceptions that callers must handle.
 */
interface GraphicsSink {
	void openChannel(int channel, int dummy, int frames) throws Exception;

	void setFormat(boolean stereo, int sampleRate, int dummy, Component parent) throws Exception;

	void flush(byte dummy, int channel);

	void fillBuffer(int channel, int[] samples);

	int getBufferedFrames(int dummy, int channel);

	void setMode(int channel, byte mode);
}
