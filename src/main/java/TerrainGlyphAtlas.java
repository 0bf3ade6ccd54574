/*
 * Draws glyphs from one OpenGL texture atlas. The constructor packs 256 glyph bitmaps into a 16 by
 * 16 grid, either as an alpha-only texture or as ARGB built from each glyph's palette, then
 * records one display list per glyph that draws a textured quad. fa and renderGlyph set the colour
 * and texture combine state, translate to the target point, replay the glyph's list and reset the
 * current matrix. renderGlyph also modulates by a second texture on unit 1 with generated
 * coordinates, then restores unit 0.
 */
import jaggl.OpenGL;

final class TerrainGlyphAtlas extends TextureBase {

	final void fa(char c, int x, int y, int color, boolean mono) {
		gl.setDrawMode(4);
		gl.bindTexture((byte) 69, texture);
		// Without alpha or mono the texture colour replaces the fragment; otherwise it is
		// modulated, and the combine source is restored after drawing.
		if (!this.useAlpha && !mono) {
			gl.setCombineMode(50, 7681, 7681);
		} else {
			gl.setCombineMode(50, 8448, 7681);
			gl.setCombineSource(0, 34168, 110, 768);
		}
		// The colour is packed ARGB: bytes 16, 8 and 0 give red, green and blue, and the top byte
		// gives alpha.
		OpenGL.glColor4ub((byte) (color >> 16), (byte) (color >> 8), (byte) color,
				(byte) (color >> 24));
		OpenGL.glTranslatef(x, y, 0.0F);
		glyphMap.call(c, 4864);
		// Loading identity undoes the translate, which also discards any transform the caller had
		// set.
		OpenGL.glLoadIdentity();
		if (this.useAlpha || mono) {
			gl.setCombineSource(0, 5890, 125, 768);
		}
	}

	/**
	 * Like fa but modulates by a second texture on unit 1, whose coordinates are generated
	 * from screen position.
	 */
	final void renderGlyph(char c, int x, int y, int color, boolean mono, RenderTarget source,
			int offsetX, int offsetY) {
		TextureHandle handle = ((TextureLoader) source).texture;
		gl.setDrawMode(4);
		gl.bindTexture((byte) 69, texture);
		if (!this.useAlpha && !mono) {
			gl.setCombineMode(50, 7681, 7681);
		} else {
			gl.setCombineMode(50, 8448, 7681);
			gl.setCombineSource(0, 34168, 105, 768);
		}
		gl.setActiveTextureUnit(1, 33984);
		gl.bindTexture((byte) 69, handle);
		gl.setCombineMode(50, 8448, 7681);
		gl.setCombineSource(0, 34168, 113, 768);
		// second texture unit is mapped in screen space, shifted by the given offset
		OpenGL.glTexGeni(8192, 9472, 9216);
		OpenGL.glTexGeni(8193, 9472, 9216);
		// The generated s is (x - offsetX) * maxU / width, so screen pixel offsetX maps to the
		// texture's left edge and width pixels later maps to maxU.
		float scaleX = handle.maxU / handle.width;
		float scaleY = handle.maxV / handle.height;
		float[] planeS = new float[4];
		planeS[0] = scaleX;
		planeS[3] = -offsetX * scaleX;
		OpenGL.glTexGenfv(8192, 9474, planeS, 0);
		float[] planeT = new float[4];
		planeT[1] = scaleY;
		planeT[3] = -offsetY * scaleY;
		OpenGL.glTexGenfv(8193, 9474, planeT, 0);
		OpenGL.glEnable(3168);
		OpenGL.glEnable(3169);
		OpenGL.glColor4ub((byte) (color >> 16), (byte) (color >> 8), (byte) color,
				(byte) (color >> 24));
		OpenGL.glTranslatef(x, y, 0.0F);
		glyphMap.call(c, 4864);
		OpenGL.glLoadIdentity();
		OpenGL.glDisable(3168);
		OpenGL.glDisable(3169);
		// Unit 1's combine state, coordinate generation and binding are undone before switching
		// back to unit 0.
		gl.setCombineSource(0, 5890, 107, 768);
		gl.setCombineMode(50, 8448, 8448);
		gl.bindTexture((byte) 69, (BindableTexture) null);
		gl.setActiveTextureUnit(0, 33984);
		if (this.useAlpha || mono) {
			gl.setCombineSource(0, 5890, 108, 768);
		}
	}

	TerrainGlyphAtlas(RenderContext gl, FontMetrics fontMetrics, GlyphData[] glyphs,
			boolean useAlpha) {
		super(gl, fontMetrics);
		this.gl = gl;
		// The largest width or height over the 256 glyphs sets a square cell size, so each glyph
		// fits its cell; glyphs needs 256 non-null entries.
		int maxSize = 0;
		for (int n = 0; n < 256; n++) {
			GlyphData glyph = glyphs[n];
			if (glyph.height > maxSize) {
				maxSize = glyph.height;
			}
			if (glyph.width > maxSize) {
				maxSize = glyph.width;
			}
		}
		// 16 x 16 grid of square cells sized to the largest glyph
		int atlasSize = maxSize * 16;
		if (useAlpha) {
			byte[] pixels = new byte[atlasSize * atlasSize];
			for (int g = 0; g < 256; g++) {
				GlyphData glyph = glyphs[g];
				int rows = glyph.height;
				int cols = glyph.width;
				// For example, a cell size of 12 gives a 192 by 192 atlas, and glyph 17 sits in
				// column 1, row 1, starting at pixel (12, 12).
				int baseX = g % 16 * maxSize;
				int pos = g / 16 * maxSize * atlasSize + baseX;
				int src = 0;
				if (glyph.alphaMask == null) {
					byte[] indices = glyph.pixelIndices;
					for (int row = 0; row < rows; row++) {
						for (int col = 0; col < cols; col++) {
							// Without an alpha mask, any non-zero index becomes fully opaque (byte
							// -1, which is 255) and index 0 transparent.
							pixels[pos++] = (byte) (indices[src++] == 0 ? 0 : -1);
						}
						// Adding atlasSize - cols moves pos to the same column of the next atlas
						// row.
						pos += atlasSize - cols;
					}
				} else {
					byte[] alphaData = glyph.alphaMask;
					for (int row = 0; row < rows; row++) {
						for (int col = 0; col < cols; col++) {
							pixels[pos++] = alphaData[src++];
						}
						pos += atlasSize - cols;
					}
				}
			}
			texture = TextureFactory.create(6406, 6406, atlasSize, 34037, pixels, atlasSize, false, gl);
			this.useAlpha = true;
		} else {
			int[] pixels = new int[atlasSize * atlasSize];
			for (int g = 0; g < 256; g++) {
				GlyphData glyph = glyphs[g];
				int[] palette = glyph.palette;
				byte[] alphaData = glyph.alphaMask;
				byte[] indices = glyph.pixelIndices;
				int rows = glyph.height;
				int cols = glyph.width;
				int baseX = g % 16 * maxSize;
				int pos = g / 16 * maxSize * atlasSize + baseX;
				int src = 0;
				if (alphaData != null) {
					for (int row = 0; row < rows; row++) {
						for (int col = 0; col < cols; col++) {
							// The mask byte becomes alpha and the palette entry supplies the RGB.
							pixels[pos++] = alphaData[src] << 24 | palette[indices[src] & 0xff];
							src++;
						}
						pos += atlasSize - cols;
					}
				} else {
					for (int row = 0; row < rows; row++) {
						for (int col = 0; col < cols; col++) {
							byte index;
							if ((index = indices[src++]) != 0) {
								// Index 0 leaves the pixel at its zero-initialised value,
								// transparent black.
								pixels[pos++] = 0xff000000 | palette[index & 0xff];
							} else {
								pos++;
							}
						}
						pos += atlasSize - cols;
					}
				}
			}
			texture = TextureFactory.createTexture(gl, false, 0, false, atlasSize, atlasSize, 0, pixels);
			this.useAlpha = false;
		}
		texture.setParameters(false, true);
		glyphMap = new DisplayList(gl, 256);
		// These factors convert atlas pixels to texture coordinates using maxU or maxV over the
		// texture size.
		float scaleX = texture.maxU / texture.width;
		float scaleY = texture.maxV / texture.height;
		for (int g = 0; g < 256; g++) {
			GlyphData glyph = glyphs[g];
			int rows = glyph.height;
			int cols = glyph.width;
			int offY = glyph.offsetY;
			int offX = glyph.offsetX;
			float cellX = g % 16 * maxSize;
			float cellY = g / 16 * maxSize;
			float u0 = cellX * scaleX;
			float v0 = cellY * scaleY;
			float u1 = (cellX + cols) * scaleX;
			float v1 = (cellY + rows) * scaleY;
			glyphMap.begin(4864, g);
			OpenGL.glBegin(7);
			// V is flipped against maxV, so the atlas's top row maps to the top edge of the quad
			// placed at the glyph's offset.
			OpenGL.glTexCoord2f(u0, texture.maxV - v0);
			OpenGL.glVertex2i(offX, offY);
			OpenGL.glTexCoord2f(u0, texture.maxV - v1);
			OpenGL.glVertex2i(offX, offY + rows);
			OpenGL.glTexCoord2f(u1, texture.maxV - v1);
			OpenGL.glVertex2i(offX + cols, offY + rows);
			OpenGL.glTexCoord2f(u1, texture.maxV - v0);
			OpenGL.glVertex2i(offX + cols, offY);
			OpenGL.glEnd();
			glyphMap.end(true);
		}
	}

	private RenderContext gl;
	private boolean useAlpha;
	private TextureHandle texture;
	private DisplayList glyphMap;
}
