/**
 * Holds Linkable nodes by a 64-bit key in a fixed number of buckets, each a circular list around
 * its own sentinel. put links a node at its bucket's tail without checking the key, so get,
 * scanning from the head, finds the earliest node with an equal key. first and next share one
 * cursor across all buckets, so only one walk runs at a time.
 */
final class NodeCache {
	private final Linkable[] buckets;
	private int bucketIndex;
	private Linkable cursor;

	NodeCache(int size) {
		buckets = new Linkable[size];
		for (int i = 0; i < size; i++) {
			Linkable sentinel = buckets[i] = new Linkable();
			sentinel.next = sentinel;
			sentinel.previous = sentinel;
		}
	}

	private Linkable bucket(long key) {
		// Clearing the sign bit keeps the remainder non-negative. For example, with 64 buckets key
		// 130 falls in bucket 2.
		return buckets[(int) (key & Long.MAX_VALUE) % buckets.length];
	}

	final Linkable get(long key, int dummy) {
		Linkable sentinel = bucket(key);
		for (Linkable node = sentinel.next; node != sentinel; node = node.next) {
			if (node.key == key)
				return node;
		}
		return null;
	}

	final void put(int dummy, Linkable node, long key) {
		PathHelper.insertBefore((byte) 0, node, bucket(key));
		node.key = key;
	}

	final Linkable first(int dummy) {
		bucketIndex = 0;
		cursor = buckets[0].next;
		return next(0);
	}

	final Linkable next(int dummy) {
		while (bucketIndex < buckets.length) {
			Linkable sentinel = buckets[bucketIndex];
			if (cursor != sentinel) {
				Linkable node = cursor;
				cursor = node.next;
				return node;
			}
			if (++bucketIndex < buckets.length)
				cursor = buckets[bucketIndex].next;
		}
		return null;
	}

	final void removeAll(byte dummy) {
		for (Linkable sentinel : buckets) {
			while (sentinel.next != sentinel)
				sentinel.next.unlink((byte) 0);
		}
	}

	final void clear(byte dummy) {
		removeAll(dummy);
	}
}
