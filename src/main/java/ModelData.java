/** A small cache object that holders keep in a static field and clear; nothing reads from it yet. */
final class ModelData {

	/**
	 * Both arguments are ignored, and the object holds no state.
	 */
	ModelData(int size, int flags) {
	}
}
