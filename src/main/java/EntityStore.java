/** Holds the models ModelCache has built, by model id. */
final class EntityStore {
	/**
	 * The 64 most recently used models stay strongly held; the collector may drop the rest.
	 */
	static CacheTable cache = new CacheTable(64);
}
