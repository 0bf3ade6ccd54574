import java.awt.Component;

/**
 * setPalette and setFullscreen throw checked exceptions that callers must handle.
 */
interface GraphicsSink {
	void setPalette(int first, int last, int index) throws Exception;

	void setFullscreen(boolean mode, int width, int y, Component parent) throws Exception;

	void setFlag(byte pos, int flagName);

	void fillBuffer(int index, int[] buffer);

	int getState(int value, int index);

	void setMode(int dpi, byte mode);
}
