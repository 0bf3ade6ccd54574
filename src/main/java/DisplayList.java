import jaggl.OpenGL;

/** A run of OpenGL display lists, one for each index. */
final class DisplayList {
	private final int first;

	DisplayList(RenderContext context, int count) {
		// Reserves the names first to first + count - 1, so every index must stay below count.
		first = OpenGL.glGenLists(count);
	}

	/** Starts recording list {@code index} (mode 4864: compile only). */
	final void begin(int mode, int index) {
		OpenGL.glNewList(first + index, mode);
	}

	final void end(boolean unused) {
		OpenGL.glEndList();
	}

	final void call(int index, int unused) {
		OpenGL.glCallList(first + index);
	}
}
