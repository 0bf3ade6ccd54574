import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values by key: the {@code capacity} most recently used are held strongly, older ones softly, so
 * the collector may drop them when memory runs short.
 */
final class CacheTable {
	private final int capacity;
	/**
	 * Access order (true): iteration starts at the least recently used entry, so the eviction walk
	 * meets the eldest first.
	 */
	private final LinkedHashMap<Long, Cacheable2> entries = new LinkedHashMap<>(16, 0.75f, true);
	private final EntryConverter softener = new EntryWrapper();
	private int hardCount;

	CacheTable(int capacity) {
		this.capacity = capacity;
	}

	final Object get(long key, int dummy) {
		Cacheable2 entry = entries.get(key);
		if (entry == null)
			return null;
		Object value = entry.getReference(100);
		// A soft value that was collected drops its entry; a live soft one is put back as strong,
		// which may soften others.
		if (value == null)
			entries.remove(key);
		else if (entry.isActive(100))
			put(key, dummy, value);
		return value;
	}

	final void put(long key, int dummy, Object value) {
		// The entry keeps only the low 32 bits of the key.
		Cacheable2 old = entries.put(key, new HardCache(value, (int) key));
		// hardCount grows only when the new strong entry replaces nothing or replaces a soft one.
		if (old == null || old.isActive(100))
			hardCount++;
		// Softens strong entries from the eldest on until at most capacity stay strong; soft ones
		// are passed over.
		for (Iterator<Map.Entry<Long, Cacheable2>> it = entries.entrySet().iterator(); hardCount > capacity;) {
			Map.Entry<Long, Cacheable2> eldest = it.next();
			if (!eldest.getValue().isActive(100)) {
				eldest.setValue(softener.convert(eldest.getValue(), (byte) 100));
				hardCount--;
			}
		}
	}
}
