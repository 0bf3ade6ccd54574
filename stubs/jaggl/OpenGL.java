/*
 * Imitates the host's OpenGL binding without drawing: every method only records its call, and the
 * list and texture generators hand out names from one shared counter.
 */
package jaggl;

import java.awt.Canvas;
import java.util.List;

/**
 * Plain stand-in for the host's OpenGL binding (a Windows/GPU library that is not here). It draws
 * nothing: names are handed out, and each call is kept in {@link #calls} when a caller sets it.
 */
public class OpenGL {
	/** The calls made, as {name, arguments...}; null keeps none. */
	public static List<Object[]> calls;
	private static int names;

	private static void call(Object... call) {
		if (calls != null) {
			calls.add(call);
		}
	}

	/** Makes a context on the canvas current; true when it worked. */
	public boolean attach(Canvas canvas) {
		call("attach", canvas);
		return canvas != null;
	}

	public void swapBuffers() {
		call("swapBuffers");
	}

	public static void glActiveTexture(int unit) {
		call("glActiveTexture", unit);
	}

	public static void glBegin(int mode) {
		call("glBegin", mode);
	}

	public static void glBindTexture(int target, int texture) {
		call("glBindTexture", target, texture);
	}

	public static void glBlendFunc(int source, int destination) {
		call("glBlendFunc", source, destination);
	}

	public static void glCallList(int list) {
		call("glCallList", list);
	}

	public static void glColor4ub(byte red, byte green, byte blue, byte alpha) {
		call("glColor4ub", red, green, blue, alpha);
	}

	public static void glDisable(int capability) {
		call("glDisable", capability);
	}

	public static void glEnable(int capability) {
		call("glEnable", capability);
	}

	public static void glEnd() {
		call("glEnd");
	}

	public static void glEndList() {
		call("glEndList");
	}

	/**
	 * Lists and textures share one counter here, whereas real OpenGL keeps separate name spaces; a
	 * range of 0 gives the next unused name rather than 0.
	 */
	public static int glGenLists(int range) {
		call("glGenLists", range);
		int first = names + 1;
		names += range;
		return first;
	}

	public static void glGenTextures(int count, int[] textures, int offset) {
		call("glGenTextures", count);
		for (int i = 0; i < count; i++) {
			textures[offset + i] = ++names;
		}
	}

	public static void glLoadIdentity() {
		call("glLoadIdentity");
	}

	public static void glMatrixMode(int mode) {
		call("glMatrixMode", mode);
	}

	public static void glNewList(int list, int mode) {
		call("glNewList", list, mode);
	}

	public static void glOrtho(double left, double right, double bottom, double top, double near,
			double far) {
		call("glOrtho", left, right, bottom, top, near, far);
	}

	public static void glScissor(int x, int y, int width, int height) {
		call("glScissor", x, y, width, height);
	}

	public static void glTexCoord2f(float s, float t) {
		call("glTexCoord2f", s, t);
	}

	public static void glTexEnvi(int target, int name, int value) {
		call("glTexEnvi", target, name, value);
	}

	public static void glTexGenfv(int coordinate, int name, float[] values, int offset) {
		call("glTexGenfv", coordinate, name, values.clone(), offset);
	}

	public static void glTexGeni(int coordinate, int name, int value) {
		call("glTexGeni", coordinate, name, value);
	}

	public static void glTexImage2D(int target, int level, int internalFormat, int width,
			int height, int border, int format, int type, byte[] pixels, int offset) {
		// Keeps the pixel array itself, unlike OpenGL, which copies the pixels during the call.
		call("glTexImage2D", target, level, internalFormat, width, height, border, format, type,
				pixels, offset);
	}

	public static void glTexImage2D(int target, int level, int internalFormat, int width,
			int height, int border, int format, int type, int[] pixels, int offset) {
		call("glTexImage2D", target, level, internalFormat, width, height, border, format, type,
				pixels, offset);
	}

	public static void glTexParameteri(int target, int name, int value) {
		call("glTexParameteri", target, name, value);
	}

	public static void glTranslatef(float x, float y, float z) {
		call("glTranslatef", x, y, z);
	}

	public static void glVertex2i(int x, int y) {
		call("glVertex2i", x, y);
	}

	public static void glVertex2f(float x, float y) {
		call("glVertex2f", x, y);
	}

	public static void glViewport(int x, int y, int width, int height) {
		call("glViewport", x, y, width, height);
	}
}
