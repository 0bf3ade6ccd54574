/** A toolkit's description: two numbers, two names and a size. */
final class ConfigBundle {
	int type;
	String name;
	int version;
	String vendor;
	long memory;

	/**
	 * Every value is kept as passed, with nothing checked.
	 */
	ConfigBundle(int type, String name, int version, String vendor, long memory) {
		this.type = type;
		this.name = name;
		this.version = version;
		this.vendor = vendor;
		this.memory = memory;
	}
}
