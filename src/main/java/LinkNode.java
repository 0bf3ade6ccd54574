/** A screen component with a shaped frame (the minimap): its size and the sprite whose set pixels may be drawn. */
final class LinkNode {
	int width;
	int height;
	GlyphData shape;
	private Texture texture;

	/** The component's clip mask, built once from its shape through the toolkit. */
	Texture getTexture(NetPacket toolkit, int unused) {
		// Built once; a later change to the shape does not rebuild it.
		if (texture == null && shape != null) {
			int[] starts = new int[height];
			int[] lengths = new int[height];
			for (int row = 0; row < height; row++) {
				// Shape rows are shifted by offsetY; rows outside the shape keep length 0.
				int y = row - shape.offsetY;
				int first = -1;
				int last = -1;
				for (int x = 0; y >= 0 && y < shape.height && x < shape.width; x++) {
					if (shape.pixelIndices[y * shape.width + x] != 0) {
						if (first < 0) {
							first = x;
						}
						last = x;
					}
				}
				// A row covers its first to last set pixel, gaps included, shifted by offsetX.
				if (first >= 0) {
					starts[row] = shape.offsetX + first;
					lengths[row] = last - first + 1;
				}
			}
			texture = new Texture(toolkit.createMask(width, height, starts, lengths));
		}
		return texture;
	}
}
