/** A pool that keeps up to a fixed number of arrays for reuse. */
final class ArrayPool {
	final Object[] arrays;

	ArrayPool(int capacity) {
		arrays = new Object[capacity];
	}
}
