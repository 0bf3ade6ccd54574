/** A point light: position, range, colour and intensity (Engine.createLight, NativeShape's lights). */
final class BufferEntry extends Linkable {
	/**
	 * The constructor stores its arguments unchanged, and each getter returns one of them and
	 * ignores its dummy argument, so a light never changes once made.
	 */
	private final int x;
	private final int y;
	private final int z;
	private final int range;
	private final int colour;
	/**
	 * Only the intensity is a float.
	 */
	private final float intensity;

	BufferEntry(int x, int y, int z, int range, int colour, float intensity) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.range = range;
		this.colour = colour;
		this.intensity = intensity;
	}

	final int getX(int dummy) {
		return x;
	}

	final int getY(byte dummy) {
		return y;
	}

	final int getZ(int dummy) {
		return z;
	}

	final int getRange(int dummy) {
		return range;
	}

	/**
	 * The colour comes back as the packed int it was given.
	 */
	final int getColor(int dummy) {
		return colour;
	}

	final float getIntensity(int dummy) {
		return intensity;
	}
}
