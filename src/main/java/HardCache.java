/** A cache entry holding its value strongly. */
final class HardCache extends Cacheable2 {
	private final Object value;

	HardCache(Object value, int key) {
		super(key);
		this.value = value;
	}

	final Object getReference(int dummy) {
		return value;
	}

	final boolean isActive(int dummy) {
		// Always false. The value is held strongly, so getReference returns what was given.
		return false;
	}
}
