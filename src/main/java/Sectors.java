/** Holds the item definitions (archive {@code items}). */
final class Sectors {
	/**
	 * Null until something assigns it; this class never loads it.
	 */
	static ItemLoader entityDefinitions;
}
