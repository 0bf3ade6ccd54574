/**
 * Holds one mutable, package-wide static int.
 */
final class Constants {
	static int MAGIC_VERSION = 13156520;
}
