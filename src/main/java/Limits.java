/** Sizes the device toolkit works with. */
final class Limits {
	/** Bytes per texel of Capability.volumeFormat. */
	static int bytesPerTexel = 1;
}
