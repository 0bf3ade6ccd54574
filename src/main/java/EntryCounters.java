/** A use count for each entry of EntryPool. */
final class EntryCounters {
	/**
	 * Its length follows EntryPool.entries when this class is first used, one count per entry.
	 */
	static int[] counts = new int[EntryPool.entries.length];
}
