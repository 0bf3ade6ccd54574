import jaclib.memory.Heap;
import jaggl.OpenGL;

import java.awt.Canvas;

/** The OpenGL toolkit: a context on a window's canvas and the texture state drawing uses. */
final class RenderContext {
	final Heap heap = new Heap();
	final int width;
	final int height;
	private final OpenGL context = new OpenGL();
	private final BindableTexture[] boundTextures = new BindableTexture[2];
	private int textureUnit;
	private int drawMode = -1;

	RenderContext(Canvas canvas, int width, int height) {
		if (!context.attach(canvas)) {
			throw new RuntimeException();
		}
		this.width = width;
		this.height = height;
		OpenGL.glViewport(0, 0, width, height);
		// both texture units combine their inputs as setCombineMode and setCombineSource say
		for (int unit = 1; unit >= 0; unit--) {
			OpenGL.glActiveTexture(33984 + unit);
			OpenGL.glTexEnvi(8960, 8704, 34160);
		}
	}

	/** Mode 4 draws in 2D: pixel coordinates from the top left, blended, no depth test. */
	final void setDrawMode(int mode) {
		if (mode == drawMode) {
			return;
		}
		drawMode = mode;
		if (mode == 4) {
			OpenGL.glMatrixMode(5889);
			OpenGL.glLoadIdentity();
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
		OpenGL.glActiveTexture(firstUnit + unit);
	}
}
