/** Inputs of a texture stage, with the Direct3D argument code. */
final class TextureUnit {
	/** What the earlier stages made. */
	static final TextureUnit PREVIOUS = new TextureUnit(1);
	/** The stage's constant colour. */
	static final TextureUnit CONSTANT = new TextureUnit(6);

	final int d3dArgument;

	/**
	 * Private, so PREVIOUS and CONSTANT are the only instances.
	 */
	private TextureUnit(int d3dArgument) {
		this.d3dArgument = d3dArgument;
	}
}
