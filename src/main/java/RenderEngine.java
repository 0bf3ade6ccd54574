import jaclib.memory.Buffer;
import jaclib.memory.Stream;

/**
 * The device toolkit: textures, vertex buffers and fixed-function texture stages, drawn as
 * primitives from bound vertex buffers. GraphicsDevice is the Direct3D one.
 */
abstract class RenderEngine extends NetPacket {
	/** The layout of vertices of a position (x, y, z) and a texture coordinate (u, v). */
	VertexLayoutBase texturedVertexFormat;

	abstract boolean supportsTextureFormat(PixelFormat format, boolean filtered, Capability type);

	/** A texture of ARGB texels, row after row. */
	abstract RenderSurface createTexture(int[] argb, boolean unused, byte unused2, int width,
			int height);

	abstract RenderSurface createAlphaTexture(byte[] texels, boolean unused, boolean unused2,
			int width, int height, PixelFormat format);

	abstract NativeBufferChannel createVertexBuffer(boolean unused, boolean unused2);

	/** A stream writing from the start of the buffer. */
	final Stream openStream(int unused, Buffer buffer) {
		// Each call makes a new Stream, so writing starts again at offset 0.
		return new Stream(buffer);
	}

	/** Sets up 2D drawing in pixel coordinates from the top left. */
	abstract void prepareDraw(int unused);

	abstract void bindTexture(boolean unused, RenderSurface texture);

	/** Sets how a texture stage combines its colour and its alpha. */
	abstract void setCombineModes(BlendMode color, BlendMode alpha, int stage);

	/** Sets the second colour input of a texture stage. */
	abstract void setCombineSource(TextureUnit source, int unused, int stage);

	abstract void setConstantColor(int unused, int argb);

	abstract ModelMatrix getModelMatrix(int unused);

	abstract void applyModelMatrix(byte unused);

	abstract void bindVertexBuffer(byte unused, int stream, NativeBufferChannel buffer);

	abstract void setVertexFormat(int unused, VertexLayoutBase layout);

	/**
	 * Draws count vertices from firstVertex out of the bound vertex buffers, read with the layout
	 * set by setVertexFormat.
	 */
	abstract void drawPrimitives(int unused, int firstVertex, int count, PrimitiveType type);

	/** Clips what is drawn next to a mask placed at (x, y); null stops clipping. */
	abstract void setMask(RenderTarget mask, int x, int y);
}
