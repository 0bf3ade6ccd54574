package jagdx;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): it
 * draws nothing; a texture the device can sample.
 */
public class IDirect3DBaseTexture {

	/**
	 * Always 0 here; Direct3D returns the remaining reference count.
	 */
	public int Release() {
		return 0;
	}
}
