import jaggl.OpenGL;

/**
 * Makes OpenGL textures from texels given row after row from the top; OpenGL keeps rows from the
 * bottom, so the rows go in reversed (the texture's v counts from its top at maxV).
 */
final class TextureFactory {

	/** A texture of bytes: internal format, format, height, target, texels, width. */
	static TextureHandle create(int internalFormat, int format, int height, int target,
			byte[] texels, int width, boolean unused, RenderContext context) {
		// The handle's constructor binds it, so the upload below lands in this texture.
		TextureHandle texture = new TextureHandle(context, target, width, height);
		byte[] rows = new byte[width * height];
		for (int row = 0; row < height; row++) {
			// Row flip: with height 4, source row 0 lands in row 3.
			System.arraycopy(texels, row * width, rows, (height - 1 - row) * width, width);
		}
		OpenGL.glTexImage2D(target, 0, internalFormat, width, height, 0, format, 5121, rows, 0);
		return texture;
	}

	/** A 2D texture of ARGB ints. */
	static TextureHandle createTexture(RenderContext context, boolean unused, int unused2,
			boolean unused3, int width, int height, int offset, int[] argb) {
		// This is not the rectangle target 34037, so maxU and maxV are 1.
		TextureHandle texture = new TextureHandle(context, 3553, width, height);
		int[] rows = new int[width * height];
		for (int row = 0; row < height; row++) {
			System.arraycopy(argb, offset + row * width, rows, (height - 1 - row) * width, width);
		}
		OpenGL.glTexImage2D(3553, 0, 6408, width, height, 0, 32993, 33639, rows, 0);
		return texture;
	}
}
