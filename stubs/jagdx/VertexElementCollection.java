package jagdx;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): it
 * draws nothing; it collects the elements of a vertex declaration.
 */
public class VertexElementCollection {
	final List<int[]> elements = new ArrayList<int[]>();

	public VertexElementCollection(jaclib.memory.Heap context) {
	}

	public void addElement(int stream, int type, int method, int usage, int usageIndex,
			int offset) {
		elements.add(new int[] {stream, type, method, usage, usageIndex, offset});
	}

	/** Adds the end mark: stream 255, type 17 (unused). */
	public void finish() {
		addElement(255, 17, 0, 0, 0, 0);
	}
}
