import jaggl.OpenGL;

/** The OpenGL sprite: the image in a 2D texture, its colour from the vertices. */
final class GLSprite extends TexturedSprite {
	private final RenderContext gl;
	private final TextureHandle texture;

	GLSprite(RenderContext gl, int[] argb, int width, int height, boolean alpha) {
		super(gl, width, height);
		this.gl = gl;
		texture = TextureFactory.createTexture(gl, false, 0, false, width, height, 0, opaque(argb, alpha));
	}

	/** Mode 0 blends as 1 does; the texture keeps its rows from the bottom, so v runs down from maxV. */
	final void quad(float x1, float y1, float x2, float y2, float x3, float y3, int colorOp, int argb,
			int mode, RenderTarget mask, int maskX, int maskY) {
		gl.setDrawMode(4);
		if (mask != null) {
			gl.setMask(mask, maskX, maskY);
		}
		gl.bindTexture((byte) 0, texture);
		if (colorOp == 2) {
			// the colour (34167) over the texture (5890) by the colour's alpha (770)
			gl.setCombineMode(50, 34165, 7681);
			gl.setCombineSource(0, 34167, 0, 768);
			gl.setCombineSource(1, 5890, 0, 768);
			gl.setCombineSource(2, 34167, 0, 770);
		}
		// Op 1 draws white at full alpha. Op 3 keeps only argb's alpha: 0x80123456 becomes
		// 0x80ffffff.
		int color = colorOp == 1 ? -1 : colorOp == 3 ? argb | 0xffffff : argb;
		// Mode 2 adds the source by its alpha; other modes blend over. The default blend is
		// restored after the quad.
		OpenGL.glBlendFunc(770, mode == 2 ? 1 : 771);
		// glColor4ub takes red, green, blue, alpha, so alpha comes from the top byte.
		OpenGL.glColor4ub((byte) (color >> 16), (byte) (color >> 8), (byte) color, (byte) (color >> 24));
		OpenGL.glBegin(7);
		OpenGL.glTexCoord2f(0, texture.maxV);
		OpenGL.glVertex2f(x1, y1);
		OpenGL.glTexCoord2f(0, 0);
		OpenGL.glVertex2f(x3, y3);
		OpenGL.glTexCoord2f(texture.maxU, 0);
		// The fourth corner completes the parallelogram: (0,0), (10,0) and (0,5) give (10,5).
		OpenGL.glVertex2f(x2 + x3 - x1, y2 + y3 - y1);
		OpenGL.glTexCoord2f(texture.maxU, texture.maxV);
		OpenGL.glVertex2f(x2, y2);
		OpenGL.glEnd();
		OpenGL.glBlendFunc(770, 771);
		// Restores the combine state so later draws are not tinted this way.
		if (colorOp == 2) {
			gl.setCombineMode(50, 8448, 8448);
			gl.setCombineSource(0, 5890, 0, 768);
			gl.setCombineSource(1, 34168, 0, 768);
			gl.setCombineSource(2, 34166, 0, 770);
		}
		if (mask != null) {
			// Cleared so the mask does not carry into the next draw.
			gl.setMask(null, 0, 0);
		}
	}
}
