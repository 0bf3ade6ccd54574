/** The cache's archives, one sub-folder of the cache folder each; the start sets them. */
final class Archives {
	/**
	 * Null until the start assigns them, so readers must run after that.
	 */
	static Archive models;
	static Archive objectDefs;
}
