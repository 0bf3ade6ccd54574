/** Loaded forces (ForceEntry) by id. */
final class ForceCache {
	/**
	 * ForceDefinitions.load puts entries here under the force id.
	 */
	static final NodeCache entries = new NodeCache(64);
}
