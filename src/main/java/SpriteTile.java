/**
 * Holds one tile's local position, colour, fill and shape codes, and its overlay ids with their
 * orientations.
 */
final class SpriteTile extends SceneNode2 {

	short[] overlays;
	byte localX;
	byte localY;
	int colour;
	byte fillCode;
	byte shapeCode;
	byte[] overlayOrients;

	SpriteTile(int localX, int localY, int colour, int fillCode, int shapeCode, short[] overlays, byte[] overlayOrients) {
		// Casting to byte keeps the low eight bits, so 200 would be stored as -56.
		this.localX = (byte) localX;
		this.localY = (byte) localY;
		this.colour = colour;
		this.fillCode = (byte) fillCode;
		this.shapeCode = (byte) shapeCode;
		this.overlays = overlays;
		this.overlayOrients = overlayOrients;
	}
}
