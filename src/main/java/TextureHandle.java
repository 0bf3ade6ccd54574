import jaggl.OpenGL;

/**
 * An OpenGL texture of a size. maxU and maxV are the texture coordinates of its far corner: the
 * size itself for a rectangle texture (target 34037), 1 for a 2D one.
 */
final class TextureHandle extends BindableTexture {
	final int width;
	final int height;
	final float maxU;
	final float maxV;
	private final RenderContext context;

	TextureHandle(RenderContext context, int target, int width, int height) {
		super(target);
		this.context = context;
		this.width = width;
		this.height = height;
		// Rectangle textures address in texels, so a 256-wide one has maxU 256.
		maxU = target == 34037 ? width : 1;
		maxV = target == 34037 ? height : 1;
		context.bindTexture((byte) 0, this);
	}

	/** Nearest or linear filtering, and clamped or repeated coordinates in both directions. */
	final void setParameters(boolean linear, boolean clamp) {
		// glTexParameteri acts on the bound texture, so this one is bound first.
		context.bindTexture((byte) 0, this);
		OpenGL.glTexParameteri(target, 10241, linear ? 9729 : 9728);
		OpenGL.glTexParameteri(target, 10240, linear ? 9729 : 9728);
		OpenGL.glTexParameteri(target, 10242, clamp ? 33071 : 10497);
		OpenGL.glTexParameteri(target, 10243, clamp ? 33071 : 10497);
	}

	/** Clamps or repeats the coordinate named (10242 s, 10243 t). */
	final void setParameter(boolean unused, int name, boolean repeat) {
		context.bindTexture((byte) 0, this);
		// Here true means repeat, the opposite of the clamp flag in setParameters.
		OpenGL.glTexParameteri(target, name, repeat ? 10497 : 33071);
	}
}
