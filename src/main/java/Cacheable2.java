/** An entry of a {@code CacheTable}: holds its value strongly or softly. */
abstract class Cacheable2 {
	/**
	 * Holds the low 32 bits of the table's long key (see CacheTable.put).
	 */
	int key;

	Cacheable2(int key) {
		this.key = key;
	}

	/** The value, or null once a soft entry's value was collected. */
	abstract Object getReference(int dummy);

	/** True for an entry that holds its value softly. */
	abstract boolean isActive(int dummy);
}
