/** Holds the sprite the minimap overlay draws. */
final class Draw2D {
	/**
	 * Null until a sprite is assigned, so readers must check it.
	 */
	static RenderNode renderer;
}
