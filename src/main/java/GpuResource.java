import jagdx.IDirect3DBaseTexture;

/** A texture the Direct3D device holds, of a texel type (format). */
abstract class GpuResource {
	/**
	 * Fixed at construction for the resource's whole life.
	 */
	final Capability format;

	/** The size counts texels: width * height * depth. */
	GpuResource(GraphicsDevice device, MemoryPool pool, Capability format, boolean unused, int size) {
		this.format = format;
	}

	/** The device's texture, for a guard under -53; null otherwise. */
	abstract IDirect3DBaseTexture getTexture(int guard);

	/** Hands an event on; a resource that keeps no state from it does nothing. */
	public void renderWith(Event event, boolean make) {
	}
}
