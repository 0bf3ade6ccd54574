/*
 * Device resource with buffer locking, frame access, pixel writes and dirty checks.
 */
import jaclib.memory.Buffer;

interface Surface extends DeviceResource {

	void clearSurface(byte layer);

	Buffer lockBuffer(int timeout, boolean readOnly);

	Frame getFrame(int frameIndex);

	boolean isDirty(byte colorIndex);

	void setPixel(int x, int y);
}
