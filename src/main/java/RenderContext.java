import jaclib.memory.Heap;
import jaggl.OpenGL;

import java.awt.Canvas;

/** The OpenGL toolkit: a context on a window's canvas and the texture state drawing uses. */
final class RenderContext extends NetPacket {
	final Heap heap = new Heap();
	final int width;
	final int height;
	private final OpenGL context = new OpenGL();
	private final BindableTexture[] boundTextures = new BindableTexture[2];
	private int textureUnit;
	private int drawMode = -1;
	private final int[] clip = new int[4];

	RenderContext(Canvas canvas, int width, int height) {
		// Without a context nothing can be drawn, so construction fails outright.
		if (!context.attach(canvas)) {
			throw new RuntimeException("no OpenGL context on the canvas");
		}
		this.width = width;
		this.height = height;
		OpenGL.glViewport(0, 0, width, height);
		// both texture units combine their inputs as setCombineMode and setCombineSource say
		for (int unit = 1; unit >= 0; unit--) {
			OpenGL.glActiveTexture(33984 + unit);
			OpenGL.glTexEnvi(8960, 8704, 34160);
		}
		// Sets the first clip to the whole canvas and turns scissoring on.
		KA(0, 0, width, height);
	}

	/** Shows the frame drawn. */
	final void present() {
		context.swapBuffers();
	}

	/** Mode 4 draws in 2D: pixel coordinates from the top left, blended, no depth test. */
	final void setDrawMode(int mode) {
		// Only a change of mode touches the state. Blend settings changed since then are not put
		// back by a repeated call.
		if (mode == drawMode) {
			return;
		}
		drawMode = mode;
		if (mode == 4) {
			OpenGL.glMatrixMode(5889);
			OpenGL.glLoadIdentity();
			// Top and bottom are swapped so y grows downward, as in pixel coordinates.
			OpenGL.glOrtho(0, width, height, 0, -1, 1);
			OpenGL.glMatrixMode(5888);
			OpenGL.glLoadIdentity();
			OpenGL.glDisable(2929);
			OpenGL.glEnable(3042);
			OpenGL.glBlendFunc(770, 771);
		}
	}

	/** Binds the texture to the active unit; null leaves the unit untextured. */
	final void bindTexture(byte unused, BindableTexture texture) {
		// Each unit remembers its texture. The old target is disabled first so a texture of
		// another target does not stay on.
		BindableTexture bound = boundTextures[textureUnit];
		if (bound != null) {
			OpenGL.glDisable(bound.target);
		}
		if (texture != null) {
			OpenGL.glEnable(texture.target);
			OpenGL.glBindTexture(texture.target, texture.id);
		}
		boundTextures[textureUnit] = texture;
	}

	/** Sets the combine functions (GL_REPLACE 7681, GL_MODULATE 8448) of the active unit. */
	final void setCombineMode(int unused, int rgbMode, int alphaMode) {
		OpenGL.glTexEnvi(8960, 34161, rgbMode);
		OpenGL.glTexEnvi(8960, 34162, alphaMode);
	}

	/** Sets colour input {@code index} of the active unit's combiner to a source and operand. */
	final void setCombineSource(int index, int source, int unused, int operand) {
		OpenGL.glTexEnvi(8960, 34176 + index, source);
		OpenGL.glTexEnvi(8960, 34192 + index, operand);
	}

	final void setActiveTextureUnit(int unit, int firstUnit) {
		textureUnit = unit;
		// Callers pass the first unit's enum as firstUnit.
		OpenGL.glActiveTexture(firstUnit + unit);
	}

	final void K(int[] clip) {
		// The caller's array needs room for 4 values: left, top, right, bottom.
		System.arraycopy(this.clip, 0, clip, 0, 4);
	}

	final void T(int left, int top, int right, int bottom) {
		// Intersects with the current clip, so it can only narrow it.
		KA(Math.max(left, clip[0]), Math.max(top, clip[1]), Math.min(right, clip[2]),
				Math.min(bottom, clip[3]));
	}

	final void KA(int left, int top, int right, int bottom) {
		clip[0] = Math.max(left, 0);
		clip[1] = Math.max(top, 0);
		clip[2] = Math.min(right, width);
		clip[3] = Math.min(bottom, height);
		// the scissor box counts rows from the bottom
		OpenGL.glEnable(3089);
		// The width and height never go below 0 when the clip is empty. With height 600, top 100
		// and bottom 300, the box starts at y 300 and is 200 high.
		OpenGL.glScissor(clip[0], height - clip[3], Math.max(clip[2] - clip[0], 0),
				Math.max(clip[3] - clip[1], 0));
	}

	/** Starts untextured primitives: mode 0 opaque, 1 blended by the top byte, 2 added. */
	private void begin(int primitive, int color, int mode) {
		setDrawMode(4);
		bindTexture((byte) 0, null);
		// Blend state is set before glBegin, since GL takes only vertex data between glBegin and
		// glEnd.
		OpenGL.glBlendFunc(770, mode == 2 ? 1 : 771);
		OpenGL.glColor4ub((byte) (color >> 16), (byte) (color >> 8), (byte) color,
				mode == 0 ? -1 : (byte) (color >> 24));
		OpenGL.glBegin(primitive);
	}

	private void end() {
		OpenGL.glEnd();
		// Puts the normal blend back so an added draw does not leave later drawing additive.
		OpenGL.glBlendFunc(770, 771);
	}

	final void U(int x, int y, int length, int color, int mode) {
		aa(x, y, length, 1, color, mode);
	}

	final void P(int x, int y, int length, int color, int mode) {
		aa(x, y, 1, length, color, mode);
	}

	final void aa(int x, int y, int width, int height, int color, int mode) {
		// Corners in order around the rectangle.
		begin(7, color, mode);
		OpenGL.glVertex2i(x, y);
		OpenGL.glVertex2i(x, y + height);
		OpenGL.glVertex2i(x + width, y + height);
		OpenGL.glVertex2i(x + width, y);
		end();
	}

	final void za(int x0, int y0, int x1, int y1, int color) {
		drawDashedLine(x0, y0, x1, y1, color, 0, 1, 0, 0);
	}

	final void drawDashedLine(int x0, int y0, int x1, int y1, int color, int mode, int dash, int gap,
			int offset) {
		vertices(1, color, mode, dashes(x0, y0, x1, y1, dash, gap, offset));
	}

	final void EA(int x, int y, int radius, int color) {
		vertices(3, color, 0, circle(x, y, radius));
	}

	private void vertices(int primitive, int color, int mode, int[] xy) {
		begin(primitive, color, mode);
		for (int i = 0; i < xy.length; i += 2) {
			OpenGL.glVertex2i(xy[i], xy[i + 1]);
		}
		end();
	}

	/**
	 * The ends (x, y pairs) of the dashes of a line: dash pixels on, gap off, starting offset
	 * pixels into the pattern; the pixels step along the longer axis.
	 */
	static int[] dashes(int x0, int y0, int x1, int y1, int dash, int gap, int offset) {
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		// At most one dash per period, each two points of 2 ints, plus two periods for partial
		// dashes at either end. dash + gap must not be 0.
		int[] xy = new int[(steps / (dash + gap) + 2) * 4];
		int n = 0;
		for (int step = 0; step <= steps;) {
			int phase = (step + offset) % (dash + gap);
			// A run is either what is left of the current dash, cut at the line's end, or the rest
			// of the gap.
			int run = phase < dash ? Math.min(dash - phase, steps + 1 - step) : dash + gap - phase;
			// Inside a dash this adds the run's start and end points; in a gap it adds none.
			for (int end = step; phase < dash && end <= step + run; end += run) {
				// Math.max keeps a zero-length line from dividing by 0.
				xy[n++] = x0 + (x1 - x0) * end / Math.max(steps, 1);
				xy[n++] = y0 + (y1 - y0) * end / Math.max(steps, 1);
			}
			step += run;
		}
		return java.util.Arrays.copyOf(xy, n);
	}

	/** Points (x, y pairs) around a circle, the first repeated at the end. */
	static int[] circle(int x, int y, int radius) {
		// At least 8 points; radius 10 gives 20 points, 42 ints.
		int points = Math.max(8, radius * 2);
		int[] xy = new int[points * 2 + 2];
		// i == points repeats the first point so the outline closes.
		for (int i = 0; i <= points; i++) {
			double angle = i * 2 * Math.PI / points;
			xy[i * 2] = x + (int) Math.round(radius * Math.cos(angle));
			xy[i * 2 + 1] = y + (int) Math.round(radius * Math.sin(angle));
		}
		return xy;
	}

	/** Fills the mask's texels in the colour, blended by the mask's alpha. */
	final void A(int color, RenderTarget mask, int x, int y) {
		// Only masks made by createMask work here.
		TextureHandle texture = ((TextureLoader) mask).texture;
		setMask(mask, x, y);
		aa(x, y, texture.width, texture.height, color, 1);
		// Clears the mask so later drawing is not clipped.
		setMask(null, 0, 0);
	}

	/**
	 * Clips what is drawn next to a mask placed at (x, y): texture unit 1 keeps the colour and
	 * multiplies the alpha by the mask's, at coordinates made from the screen position. Null stops
	 * clipping.
	 */
	final void setMask(RenderTarget mask, int x, int y) {
		setActiveTextureUnit(1, 33984);
		if (mask == null) {
			OpenGL.glDisable(3168);
			OpenGL.glDisable(3169);
			bindTexture((byte) 0, null);
			// Puts unit 1 back to multiplying its inputs.
			setCombineSource(0, 5890, 0, 768);
			setCombineMode(50, 8448, 8448);
		} else {
			TextureHandle texture = ((TextureLoader) mask).texture;
			bindTexture((byte) 0, texture);
			setCombineMode(50, 7681, 8448);
			setCombineSource(0, 34168, 0, 768);
			OpenGL.glTexGeni(8192, 9472, 9216);
			OpenGL.glTexGeni(8193, 9472, 9216);
			float scaleX = texture.maxU / texture.width;
			float scaleY = texture.maxV / texture.height;
			// s = (px - x) * maxU / width: the mask's left edge gives 0 and its right edge maxU.
			// Width 100 with maxU 0.78125 gives 0.78125 at x + 100.
			OpenGL.glTexGenfv(8192, 9474, new float[] { scaleX, 0, 0, -x * scaleX }, 0);
			OpenGL.glTexGenfv(8193, 9474, new float[] { 0, scaleY, 0, -y * scaleY }, 0);
			OpenGL.glEnable(3168);
			OpenGL.glEnable(3169);
		}
		// Unit 0 is made active again so later binds go to it.
		setActiveTextureUnit(0, 33984);
	}

	/** Mono fonts keep only coverage (an alpha atlas); the others their palette colours. */
	final TextureBase createFont(FontMetrics metrics, GlyphData[] glyphs, boolean mono) {
		return new TerrainGlyphAtlas(this, metrics, glyphs, mono);
	}

	/** A mask texture: 255 on each row's span, 0 elsewhere. */
	final RenderTarget createMask(int width, int height, int[] starts, int[] lengths) {
		// given from the bottom: the texture then holds row r where texture generation looks
		return new TextureLoader(this, width, height, maskAlpha(width, height, starts, lengths, true));
	}

	/**
	 * Alpha texels of a mask, rows from the top (or the bottom): row r is 255 from starts[r] for
	 * lengths[r], 0 elsewhere.
	 */
	static byte[] maskAlpha(int width, int height, int[] starts, int[] lengths, boolean fromBottom) {
		byte[] alpha = new byte[width * height];
		// starts and lengths need at least height entries, and each span must end within width.
		// Byte -1 is 255.
		for (int row = 0; row < height; row++) {
			int start = (fromBottom ? height - 1 - row : row) * width + starts[row];
			java.util.Arrays.fill(alpha, start, start + lengths[row], (byte) -1);
		}
		return alpha;
	}

	final RenderNode createFromDescriptor(GlyphData glyph, boolean alpha) {
		RenderNode sprite = new GLSprite(this, TexturedSprite.argb(glyph), glyph.width, glyph.height, true);
		// The glyph's offsets and padding become the sprite's insets.
		sprite.setInsets(glyph.offsetX, glyph.offsetY, glyph.padRight, glyph.padBottom);
		return sprite;
	}

	final RenderNode createTextureSurface(int[] pixels, int offset, int scanWidth, int width,
			int height, boolean alpha) {
		return new GLSprite(this, TexturedSprite.region(pixels, offset, scanWidth, width, height),
				width, height, alpha);
	}

	/** Reading the screen back is not offered. */
	final RenderNode createDrawer(int x, int y, int width, int height, boolean alpha) {
		throw new UnsupportedOperationException();
	}
}
