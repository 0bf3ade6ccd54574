/**
 * A map element definition: its icon sprites (-1 none), its label (null none) with font and offset in
 * tiles, and its polygon: points as tile offsets (x, y pairs) from the element, fill colour, outline
 * colours per edge, dash pattern (dash length 0: solid). region is the polygon when it has one, and the
 * four offsets are its bounds (top: the highest y, which the map draws uppermost).
 */
final class Entity2 {
	int id;
	int spriteId;
	int activeSpriteId;
	String label;
	int fontId;
	int labelOffsetX;
	int labelOffsetY;
	int fill;
	int dashLength;
	int gapLength;
	int dashOffset;
	int[] colours;
	int[] points;
	byte[] colourIndices;
	int[] region;
	int leftOffset;
	int rightOffset;
	int topOffset;
	int bottomOffset;
	private final Archive sprites;
	private final RenderNode[] icons = new RenderNode[2];

	Entity2(int id, ByteReader in, Archive sprites) {
		this.id = id;
		this.sprites = sprites;
		// Read as signed shorts, so -1 (0xFFFF) means no icon.
		spriteId = in.readShort((byte) 0);
		activeSpriteId = in.readShort((byte) 0);
		label = WorldObjectLoader.readString(in);
		// An empty label is stored as null, so callers test for null only.
		if (label.isEmpty())
			label = null;
		fontId = in.readUnsignedShort(0);
		labelOffsetX = in.readShort((byte) 0);
		labelOffsetY = in.readShort((byte) 0);
		fill = in.readInt(0);
		dashLength = in.readUnsignedByte(0);
		gapLength = in.readUnsignedByte(0);
		dashOffset = in.readUnsignedByte(0);
		// The count is one byte, so there are at most 255 outline colours.
		colours = new int[in.readUnsignedByte(0)];
		for (int i = 0; i < colours.length; i++)
			colours[i] = in.readInt(0);
		// With no points, points, colourIndices and region stay null and all four offsets stay 0.
		int count = in.readUnsignedByte(0);
		if (count > 0) {
			// Two shorts per point, x then y.
			points = new int[count * 2];
			for (int i = 0; i < points.length; i++)
				points[i] = in.readShort((byte) 0);
			// One byte per point, each an index into colours.
			colourIndices = new byte[count];
			in.readBytes(count, 0, 0, colourIndices);
			region = points;
			// Starting at the extremes lets the first point set every bound: (2,5) and (-1,3) give
			// left -1, right 2, top 5 and bottom 3.
			leftOffset = bottomOffset = Integer.MAX_VALUE;
			rightOffset = topOffset = Integer.MIN_VALUE;
			for (int i = 0; i < points.length; i += 2) {
				leftOffset = Math.min(leftOffset, points[i]);
				rightOffset = Math.max(rightOffset, points[i]);
				topOffset = Math.max(topOffset, points[i + 1]);
				bottomOffset = Math.min(bottomOffset, points[i + 1]);
			}
		}
	}

	/** The icon, or the active icon; null if it is not in the cache. */
	final RenderNode getSprite(NetPacket toolkit, int dummy, boolean active) {
		// Slot 0 holds the icon and slot 1 the active icon; a glyph missing from the cache leaves
		// the slot null, so the next call tries again.
		int slot = active ? 1 : 0;
		if (icons[slot] == null) {
			GlyphData glyph = GlyphData.load(sprites, active ? activeSpriteId : spriteId);
			if (glyph != null)
				icons[slot] = toolkit.createFromDescriptor(glyph, true);
		}
		return icons[slot];
	}
}
