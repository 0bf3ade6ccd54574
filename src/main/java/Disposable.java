/** Something that lets go of what it holds on the device (a guard under -37). */
interface Disposable {
	/**
	 * Callers pass a guard under -37; any other guard leaves the resources held.
	 */
	void dispose(int guard);
}
