/** Texel component types of the device toolkit, with their Direct3D format code. */
final class Capability {
	static final Capability UNSIGNED_BYTE = new Capability(50);
	/** The type volume textures are made of; its size is Limits.bytesPerTexel. */
	static Capability volumeFormat = UNSIGNED_BYTE;

	final int d3dFormat;

	/**
	 * Private, so only the constants here exist and they can be compared by identity.
	 */
	private Capability(int d3dFormat) {
		this.d3dFormat = d3dFormat;
	}
}
