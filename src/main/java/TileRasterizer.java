import java.awt.geom.Path2D;

/**
 * Draws the shaped overlay tiles of the world map. A shape is a polygon over the tile's corners and
 * edge midpoints; masks[shape][rotation] marks, on a size x size grid, the cells the overlay covers
 * (turned a quarter clockwise per rotation). Shape 0 and shapes past the table are full tiles.
 */
final class TileRasterizer {
	/** Polygons on the grid 0..2: 0-7 go round the tile from its top-left corner, 8 is its centre. */
	private static final String[] SHAPES = {"", "026", "017", "0237", "0256", "0146", "1234567", "246"};
	private static final int[][] POINTS = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}, {1, 1}};

	/** The masks of all shapes and rotations at the given grid size (SceneRenderer.heightMap). */
	static byte[][][] masks(int size) {
		byte[][][] masks = new byte[SHAPES.length][4][size * size];
		// Shape 0 is skipped, so its masks stay all zero.
		for (int shape = 1; shape < SHAPES.length; shape++) {
			Path2D.Double polygon = new Path2D.Double();
			for (int i = 0; i < SHAPES[shape].length(); i++) {
				int[] p = POINTS[SHAPES[shape].charAt(i) - '0'];
				if (i == 0)
					polygon.moveTo(p[0], p[1]);
				else
					polygon.lineTo(p[0], p[1]);
			}
			polygon.closePath();
			for (int rotation = 0; rotation < 4; rotation++) {
				for (int y = 0; y < size; y++) {
					for (int x = 0; x < size; x++) {
						// Cell centres map into -1..1 so turns pivot on the tile centre: with size
						// 4, x 0 gives -0.75.
						double px = (x + 0.5) * 2 / size - 1;
						double py = (y + 0.5) * 2 / size - 1;
						for (int r = 0; r < rotation; r++) {
							double t = px;
							// Each pass maps (px, py) to (py, -px), a quarter turn of the sample
							// point.
							px = py;
							py = -t;
						}
						if (polygon.contains(px + 1, py + 1))
							masks[shape][rotation][y * size + x] = 1;
					}
				}
			}
		}
		return masks;
	}

	/** Draws the tile at (x, y), w x h pixels; when transparent, a colour of 0 is not drawn. */
	static void drawShape(int overColour, int rotation, int shapeId, int h, int y, byte[][][] masks, int underColour, NetPacket toolkit, int x, int dummy, int scale, int w, int transparent) {
		// Shapes past the table get no mask and are drawn wholly in overColour.
		byte[] mask = shapeId < masks.length ? masks[shapeId][rotation] : null;
		for (int row = 0; row < h; row++) {
			int start = 0;
			int runColour = 0;
			for (int col = 0; col <= w; col++) {
				// scale must match the masks' grid size: with h 8 and scale 4, row 5 reads mask
				// row 2. Column w gives 0 only to close the last run.
				int colour = col == w ? 0 : mask == null || mask[row * scale / h * scale + col * scale / w] != 0 ? overColour : underColour;
				if (col > 0 && (col == w || colour != runColour)) {
					if (runColour != 0 || transparent == 0)
						toolkit.U(x + start, y + row, col - start, runColour, 0);
					start = col;
				}
				runColour = colour;
			}
		}
	}
}
