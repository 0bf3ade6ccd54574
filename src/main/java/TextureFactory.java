import jaggl.OpenGL;

/** Makes OpenGL textures from texels given row after row. */
final class TextureFactory {

	/** A texture of bytes: internal format, format, height, target, texels, width. */
	static TextureHandle create(int internalFormat, int format, int height, int target,
			byte[] texels, int width, boolean unused, RenderContext context) {
		TextureHandle texture = new TextureHandle(context, target, width, height);
		OpenGL.glTexImage2D(target, 0, internalFormat, width, height, 0, format, 5121, texels, 0);
		return texture;
	}

	/** A 2D texture of ARGB ints. */
	static TextureHandle createTexture(RenderContext context, boolean unused, int unused2,
			boolean unused3, int width, int height, int offset, int[] argb) {
		TextureHandle texture = new TextureHandle(context, 3553, width, height);
		OpenGL.glTexImage2D(3553, 0, 6408, width, height, 0, 32993, 33639, argb, offset);
		return texture;
	}
}
