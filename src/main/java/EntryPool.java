/** The pool TextureLoader.refillPool fills; EntryCounters counts each entry's uses. */
final class EntryPool {
	/**
	 * The slots stay null until refillPool fills them.
	 */
	static PoolEntry[] entries = new PoolEntry[16];
}
