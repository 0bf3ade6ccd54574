/** A pool of arrays for reuse, sized by its callers (DataBlock, StatusHandler); no member of it is used yet. */
final class ArrayPool {
	ArrayPool(int capacity) {
	}
}
