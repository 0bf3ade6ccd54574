/** Kinds of primitives, with the Direct3D code. */
final class PrimitiveType {
	static final PrimitiveType LINE_LIST = new PrimitiveType(2);
	static final PrimitiveType LINE_STRIP = new PrimitiveType(3);
	static final PrimitiveType TRIANGLE_FAN = new PrimitiveType(6);

	/**
	 * Handed to the device as it stands; only these three instances exist.
	 */
	final int d3dType;

	private PrimitiveType(int d3dType) {
		this.d3dType = d3dType;
	}
}
