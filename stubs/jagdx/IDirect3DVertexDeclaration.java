package jagdx;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): it
 * draws nothing; it keeps the elements it was made from.
 */
public class IDirect3DVertexDeclaration {
	/** {stream, type, method, usage, usage index, offset} each, the end mark last. */
	public final int[][] elements;

	IDirect3DVertexDeclaration(int[][] elements) {
		this.elements = elements;
	}
}
