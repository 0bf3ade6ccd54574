/*
 * Draws through a Direct3D device tied to one canvas. The constructor builds the vertex layouts
 * and a full-window clip; the setters then change device state (textures, combine stages,
 * transforms, streams) that stays in force until changed again. Every untextured shape goes
 * through the private draw, which sets its own projection, zero translation and stage-0 state and
 * passes vertices straight from a float array. setMask turns on texture stage 1 until
 * setMask(null) turns it off, and the clip rectangle is kept in clip and copied into the device
 * scissor.
 */
import jaclib.memory.Heap;
import jagdx.IDirect3DDevice;
import jagdx.uo;

import java.awt.Canvas;

/** The device toolkit on Direct3D: one device for a window, drawing in 2D. */
final class GraphicsDevice extends RenderEngine {
	final Heap d3dContext = new Heap();
	final IDirect3DDevice d3dDevice;
	final int width;
	final int height;
	private final ModelMatrix modelMatrix = new ModelMatrix();
	private final dxVertexLayout colouredVertexFormat;
	final dxVertexLayout spriteVertexFormat;
	/**
	 * Current clip as left, top, right, bottom, kept by KA inside 0..width and 0..height.
	 */
	private final int[] clip = new int[4];

	GraphicsDevice(Canvas canvas, int width, int height) {
		d3dDevice = new IDirect3DDevice(canvas);
		// Shares the device through the static DeviceState.device; building a second toolkit
		// replaces it there.
		DeviceState.device = d3dDevice;
		this.width = width;
		this.height = height;
		texturedVertexFormat = new dxVertexLayout(this, new VertexStream[] {
				new VertexStream(VertexElementType.POSITION, VertexElementType.TEXCOORD_2D) });
		colouredVertexFormat = new dxVertexLayout(this, new VertexStream[] {
				new VertexStream(VertexElementType.POSITION, VertexElementType.COLOR) });
		spriteVertexFormat = new dxVertexLayout(this, new VertexStream[] { new VertexStream(
				VertexElementType.POSITION, VertexElementType.COLOR, VertexElementType.TEXCOORD_2D) });
		// Comes last because KA clamps against width and height, which must already be set; the
		// clip starts as the whole window.
		KA(0, 0, width, height);
	}

	/** The Direct3D format code for texels of the given type. */
	static int toNativeFormat(Capability format, MemoryPool pool, byte unused) {
		return format.d3dFormat;
	}

	/** Shows the frame drawn. */
	final void present() {
		d3dDevice.Present();
	}

	final boolean supportsTextureFormat(PixelFormat format, boolean filtered, Capability type) {
		// The filtered flag only changes the usage value handed to the device's format check.
		return uo.a(d3dDevice.CheckDeviceFormat(filtered ? 0x20000 : 0, 3, format.d3dFormat), true);
	}

	final RenderSurface createTexture(int[] argb, boolean unused, byte unused2, int width,
			int height) {
		// One pixel source is given: this one passes argb and no texels, createAlphaTexture the
		// reverse.
		return new DeviceTexture(this, width, height, 21, null, argb);
	}

	final RenderSurface createAlphaTexture(byte[] texels, boolean unused, boolean unused2,
			int width, int height, PixelFormat format) {
		return new DeviceTexture(this, width, height, format.d3dFormat, texels, null);
	}

	final NativeBufferChannel createVertexBuffer(boolean unused, boolean unused2) {
		return new DeviceVertexBuffer(this);
	}

	/** Projects pixel coordinates from the top left onto the viewport. */
	final void prepareDraw(int unused) {
		// Row-major with the translation in the last row: x maps to 2x/width - 1 and y to 1 -
		// 2y/height, so on an 800x600 window (0, 0) lands at (-1, 1), the top left, and (800, 600)
		// at (1, -1).
		d3dDevice.SetTransform(3, new float[] { 2f / width, 0, 0, 0, 0, -2f / height, 0, 0, 0, 0, 1,
				0, -1, 1, 0, 1 });
	}

	final void bindTexture(boolean unused, RenderSurface surface) {
		// The surface must be a DeviceTexture, else a ClassCastException; both filter states take
		// this texture's filter.
		DeviceTexture texture = (DeviceTexture) surface;
		d3dDevice.SetTexture(0, texture.texture);
		d3dDevice.SetSamplerState(0, 16, texture.filter.d3dFilter);
		d3dDevice.SetSamplerState(0, 17, texture.filter.d3dFilter);
	}

	final void setCombineModes(BlendMode color, BlendMode alpha, int stage) {
		d3dDevice.SetTextureStageState(stage, 1, color.d3dOperation);
		d3dDevice.SetTextureStageState(stage, 4, alpha.d3dOperation);
	}

	final void setCombineSource(TextureUnit source, int unused, int stage) {
		d3dDevice.SetTextureStageState(stage, 3, source.d3dArgument);
	}

	final void setConstantColor(int unused, int argb) {
		d3dDevice.SetTextureStageState(0, 32, argb);
	}

	final ModelMatrix getModelMatrix(int unused) {
		// The same matrix object is returned each call; edits reach the device only when
		// applyModelMatrix is next called.
		return modelMatrix;
	}

	final void applyModelMatrix(byte unused) {
		d3dDevice.SetTransform(256, modelMatrix.values);
	}

	final void bindVertexBuffer(byte unused, int stream, NativeBufferChannel channel) {
		DeviceVertexBuffer vertices = (DeviceVertexBuffer) channel;
		d3dDevice.SetStreamSource(stream, vertices.buffer, 0, vertices.stride);
	}

	final void setVertexFormat(int unused, VertexLayoutBase layout) {
		d3dDevice.SetVertexDeclaration(((dxVertexLayout) layout).vertexDecl);
	}

	final void drawPrimitives(int unused, int firstVertex, int count, PrimitiveType type) {
		d3dDevice.DrawPrimitive(type.d3dType, firstVertex, count);
	}

	/**
	 * Stage 1 multiplies the alpha by the mask's, at texture coordinates made from the position
	 * in view space (pixels): ((px - x) / width, (py - y) / height).
	 */
	final void setMask(RenderTarget mask, int x, int y) {
		if (mask == null) {
			// With no mask, stage 1 is switched back and its texture unbound, so later draws stop
			// sampling the old mask.
			d3dDevice.SetTextureStageState(1, 1, 1);
			d3dDevice.SetTexture(1, null);
			d3dDevice.SetTextureStageState(1, 11, 1);
			d3dDevice.SetTextureStageState(1, 24, 0);
			return;
		}
		DeviceTexture texture = ((DeviceMask) mask).texture;
		float w = texture.width;
		float h = texture.height;
		d3dDevice.SetTexture(1, texture.texture);
		d3dDevice.SetTextureStageState(1, 1, 3);
		d3dDevice.SetTextureStageState(1, 4, 4);
		d3dDevice.SetTextureStageState(1, 11, 0x10000);
		d3dDevice.SetTextureStageState(1, 24, 2);
		// Example: a 64x32 mask placed at (100, 40) gives pixel (100, 40) texture coordinate (0,
		// 0) and pixel (164, 72) coordinate (1, 1).
		d3dDevice.SetTransform(17, new float[] { 1 / w, 0, 0, 0, 0, 1 / h, 0, 0, 0, 0, 1, 0, -x / w,
				-y / h, 0, 1 });
	}

	final void K(int[] clip) {
		// The caller's array needs room for at least four ints.
		System.arraycopy(this.clip, 0, clip, 0, 4);
	}

	final void T(int left, int top, int right, int bottom) {
		// Narrows the current clip: with clip 0, 0, 800, 600 a request of -10, 20, 900, 700
		// becomes 0, 20, 800, 600.
		KA(Math.max(left, clip[0]), Math.max(top, clip[1]), Math.min(right, clip[2]),
				Math.min(bottom, clip[3]));
	}

	final void KA(int left, int top, int right, int bottom) {
		clip[0] = Math.max(left, 0);
		clip[1] = Math.max(top, 0);
		clip[2] = Math.min(right, width);
		clip[3] = Math.min(bottom, height);
		d3dDevice.SetScissorRect(clip[0], clip[1], clip[2], clip[3]);
		// Turns the scissor test on each time, so the rectangle just set is in force.
		d3dDevice.SetRenderState(174, 1);
	}

	/**
	 * Draws untextured vertices (x, y pairs) in a colour: mode 0 opaque, 1 blended by the top
	 * byte, 2 added.
	 */
	private void draw(PrimitiveType type, int count, int color, int mode, int... xy) {
		prepareDraw(0);
		// Zeroes and applies the translation, so shapes land at their pixel coordinates whatever
		// an earlier draw left.
		modelMatrix.setTranslation(0, 0, 0);
		applyModelMatrix((byte) 0);
		// Unbinds texture 0 and switches its colour and alpha ops for an untextured draw; both ops
		// are set to 4 at the end.
		d3dDevice.SetTexture(0, null);
		d3dDevice.SetTextureStageState(0, 1, 3);
		d3dDevice.SetTextureStageState(0, 4, 3);
		// Mode 2 picks a different destination blend state, set back straight after drawing so
		// later draws keep the other one.
		d3dDevice.SetRenderState(20, mode == 2 ? 2 : 6);
		// The ARGB int rides in a float slot by its raw bits; mode 0 forces the alpha byte to 0xff
		// so the colour is opaque.
		float argb = Float.intBitsToFloat(mode == 0 ? color | 0xff000000 : color);
		// Each vertex takes four floats, 16 bytes: x, y, a zero z and the colour. Four points
		// (eight ints) give 16 floats, the point at i = 2 filling slots 4 to 7.
		float[] vertices = new float[xy.length * 2];
		for (int i = 0; i < xy.length; i += 2) {
			vertices[i * 2] = xy[i];
			vertices[i * 2 + 1] = xy[i + 1];
			vertices[i * 2 + 3] = argb;
		}
		d3dDevice.SetVertexDeclaration(colouredVertexFormat.vertexDecl);
		d3dDevice.DrawPrimitiveUP(type.d3dType, count, vertices, 16);
		d3dDevice.SetRenderState(20, 6);
		d3dDevice.SetTextureStageState(0, 1, 4);
		d3dDevice.SetTextureStageState(0, 4, 4);
	}

	final void U(int x, int y, int length, int color, int mode) {
		aa(x, y, length, 1, color, mode);
	}

	final void P(int x, int y, int length, int color, int mode) {
		aa(x, y, 1, length, color, mode);
	}

	final void aa(int x, int y, int width, int height, int color, int mode) {
		// Corners go down the left side and back up the right, so the fan of four vertices makes
		// two triangles covering the rectangle.
		draw(PrimitiveType.TRIANGLE_FAN, 2, color, mode, x, y, x, y + height, x + width, y + height,
				x + width, y);
	}

	final void za(int x0, int y0, int x1, int y1, int color) {
		draw(PrimitiveType.LINE_LIST, 1, color, 0, x0, y0, x1, y1);
	}

	final void drawDashedLine(int x0, int y0, int x1, int y1, int color, int mode, int dash, int gap,
			int offset) {
		int[] xy = RenderContext.dashes(x0, y0, x1, y1, dash, gap, offset);
		// Each dash is one line of two endpoints, four ints, hence xy.length / 4 lines.
		draw(PrimitiveType.LINE_LIST, xy.length / 4, color, mode, xy);
	}

	final void EA(int x, int y, int radius, int color) {
		int[] xy = RenderContext.circle(x, y, radius);
		// A line strip through n points has n - 1 segments, with n = xy.length / 2.
		draw(PrimitiveType.LINE_STRIP, xy.length / 2 - 1, color, 0, xy);
	}

	/** Fills the mask's texels in the colour, blended by the mask's alpha. */
	final void A(int color, RenderTarget mask, int x, int y) {
		DeviceTexture texture = ((DeviceMask) mask).texture;
		// The mask's origin is the fill's origin, so its texel (0, 0) lands at (x, y); clearing it
		// afterwards keeps later draws unmasked.
		setMask(mask, x, y);
		aa(x, y, texture.width, texture.height, color, 1);
		setMask(null, 0, 0);
	}

	/** Mono fonts keep only coverage (an alpha texture); the others their palette colours. */
	final TextureBase createFont(FontMetrics metrics, GlyphData[] glyphs, boolean mono) {
		return new BitmapFont(this, metrics, glyphs, mono);
	}

	final RenderTarget createMask(int width, int height, int[] starts, int[] lengths) {
		byte[] alpha = RenderContext.maskAlpha(width, height, starts, lengths, false);
		return new DeviceMask((DeviceTexture) createAlphaTexture(alpha, false, false, width, height,
				PixelFormat.ALPHA));
	}

	final RenderNode createFromDescriptor(GlyphData glyph, boolean alpha) {
		RenderNode sprite = new DeviceSprite(this, TexturedSprite.argb(glyph), glyph.width, glyph.height,
				true);
		sprite.setInsets(glyph.offsetX, glyph.offsetY, glyph.padRight, glyph.padBottom);
		return sprite;
	}

	final RenderNode createTextureSurface(int[] pixels, int offset, int scanWidth, int width,
			int height, boolean alpha) {
		return new DeviceSprite(this, TexturedSprite.region(pixels, offset, scanWidth, width, height),
				width, height, alpha);
	}

	/** Reading the screen back is not offered. */
	final RenderNode createDrawer(int x, int y, int width, int height, boolean alpha) {
		throw new UnsupportedOperationException();
	}
}
