/**
 * A circular doubly linked list around a sentinel that links to itself when empty: add appends
 * before the sentinel, and first and next walk oldest to newest on one shared cursor, so first
 * must start each walk.
 */
final class LinkQueue {
	final Linkable sentinel = new Linkable();
	private Linkable cursor;

	LinkQueue() {
		sentinel.next = sentinel;
		sentinel.previous = sentinel;
	}

	final void add(Linkable node, int dummy) {
		PathHelper.insertBefore((byte) 0, node, sentinel);
	}

	final Linkable first(int dummy) {
		cursor = sentinel.next;
		return next(false);
	}

	final Linkable next(boolean dummy) {
		Linkable node = cursor;
		if (node == sentinel) {
			cursor = null;
			return null;
		}
		cursor = node.next;
		return node;
	}

	final int size(boolean dummy) {
		int count = 0;
		for (Linkable node = sentinel.next; node != sentinel; node = node.next)
			count++;
		return count;
	}

	final void clear(int dummy) {
		while (sentinel.next != sentinel)
			sentinel.next.unlink((byte) 0);
	}
}
