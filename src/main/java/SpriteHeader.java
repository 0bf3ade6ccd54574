/**
 * Plain holder for sprite offsets, size, pitch, format and a frame index starting at -1.
 */
final class SpriteHeader {
	short xOffset;
	byte format;
	short yOffset;
	short width;
	short height;
	int frameIndex = -1;
	short pitch;

	public SpriteHeader() {
	}
}
