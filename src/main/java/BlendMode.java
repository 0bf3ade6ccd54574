/** How a texture stage combines its inputs, with the Direct3D operation code. */
final class BlendMode {
	/** The first input (the texture) alone. */
	static final BlendMode REPLACE = new BlendMode(2);
	/**
	 * The texture times the other input; DeviceSprite uses this code for its colour op 0.
	 */
	static final BlendMode MODULATE = new BlendMode(4);

	final int d3dOperation;

	private BlendMode(int d3dOperation) {
		this.d3dOperation = d3dOperation;
	}
}
