/** A kind of vertex element and its size in bytes. */
final class VertexElementType {
	/**
	 * Each constant is its own instance, so element kinds compare by identity: POSITION and NORMAL
	 * share size 12 yet stay different kinds.
	 */
	static final VertexElementType POSITION = new VertexElementType(12);
	static final VertexElementType NORMAL = new VertexElementType(12);
	static final VertexElementType COLOR = new VertexElementType(4);
	static final VertexElementType TEXCOORD_1D = new VertexElementType(4);
	static final VertexElementType TEXCOORD_2D = new VertexElementType(8);
	static final VertexElementType TEXCOORD_3D = new VertexElementType(12);
	static final VertexElementType TEXCOORD_4D = new VertexElementType(16);

	/**
	 * Bytes one element of this kind takes in a vertex.
	 */
	final int size;

	private VertexElementType(int size) {
		this.size = size;
	}
}
