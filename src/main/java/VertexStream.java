/** The elements one vertex buffer holds for each vertex, in order. */
final class VertexStream {
	private final VertexElementType[] elements;

	/**
	 * The array is kept as given, not copied, so later changes to it show through.
	 */
	VertexStream(VertexElementType... elements) {
		this.elements = elements;
	}

	/**
	 * The first argument is not read.
	 */
	final int getElementCount(int unused) {
		return elements.length;
	}

	final VertexElementType getElement(int unused, int index) {
		return elements[index];
	}
}
