/** Released particles kept for reuse. */
final class ProjectilePool {
	/**
	 * A fixed 1024 slots, filled at ProjectilePoolCursor.position.
	 */
	static final SpriteProjectile[] entries = new SpriteProjectile[1024];
}
