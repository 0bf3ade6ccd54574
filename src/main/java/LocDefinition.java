/**
 * A map-scene: the sprite drawn for a scenery object on the world map, whether it stretches over the
 * object's size and the colour it is tinted with (0 none).
 */
final class LocDefinition {
	int spriteId;
	boolean stretch;
	int tint;
	private final Archive sprites;
	private final RenderNode[] turned = new RenderNode[8];

	LocDefinition(ByteReader in, Archive sprites) {
		spriteId = in.readUnsignedShort(0);
		stretch = in.readUnsignedByte(0) == 1;
		tint = in.readInt(0);
		this.sprites = sprites;
	}

	/** The sprite, mirrored and then turned a quarter {@code rotation} times; null if it is not in the cache. */
	final RenderNode getSprite(int rotation, int dummy, boolean mirrored, NetPacket toolkit) {
		// Bits 0-1 hold the rotation and bit 2 the mirror, so rotation must be 0..3; rotation 3
		// mirrored uses slot 7.
		int key = rotation | (mirrored ? 4 : 0);
		if (turned[key] == null) {
			GlyphData glyph = GlyphData.load(sprites, spriteId);
			// A missing sprite is not cached, so the next call tries again.
			if (glyph == null)
				return null;
			// Mirroring comes before turning; the other order would give a different sprite.
			if (mirrored)
				glyph.flipHorizontal();
			for (int i = 0; i < rotation; i++)
				glyph.rotate();
			turned[key] = toolkit.createFromDescriptor(glyph, true);
		}
		return turned[key];
	}
}
