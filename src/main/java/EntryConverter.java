/** Turns a cache entry into another kind of entry for the same value. */
abstract class EntryConverter {
	/**
	 * CacheTable puts the returned entry in place of the one given.
	 */
	abstract Cacheable2 convert(Cacheable2 entry, byte dummy);
}
