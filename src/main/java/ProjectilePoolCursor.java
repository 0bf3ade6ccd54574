/** Where the next released particle goes in ProjectilePool.entries. */
final class ProjectilePoolCursor {
	/**
	 * Must stay within 0..1023 to index the pool's slots.
	 */
	static int position;
}
