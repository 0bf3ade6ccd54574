/** Caches shared by the whole program. */
final class CacheRegistry {
	/**
	 * Up to 16 entries stay strongly held; older ones are kept softly.
	 */
	static CacheTable permutations = new CacheTable(16);
}
