/**
 * Builds a SoftCache from entry.getReference(100) and the same key when guard is at least 99, and
 * otherwise returns null; exceptions pass through unchanged.
 */
final class EntryWrapper extends EntryConverter {

	final Cacheable2 convert(Cacheable2 entry, byte guard) {
		try {
			if (guard >= 99)
				return new SoftCache(entry.getReference(100),
								 entry.key);
			return null;
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}

	EntryWrapper() {
	}
}
