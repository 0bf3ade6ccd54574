package jagdx;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): it
 * draws nothing; this holder tests result codes.
 */
public final class uo {

	/** True when the result code tells of success. */
	public static boolean a(int result, boolean unused) {
		return result >= 0;
	}
}
