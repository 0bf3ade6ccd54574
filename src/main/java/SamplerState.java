/** Texture filters, with their Direct3D code. */
final class SamplerState {
	/**
	 * The constructor is private, so NEAREST is the only filter instance.
	 */
	static final SamplerState NEAREST = new SamplerState(1);

	final int d3dFilter;

	private SamplerState(int d3dFilter) {
		this.d3dFilter = d3dFilter;
	}
}
