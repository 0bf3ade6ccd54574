/**
 * A keyed doubly linked node; unlinking an unlinked node does nothing.
 */
class Linkable {
	long key;
	Linkable next;
	Linkable previous;

	final void unlink(byte dummy) {
		if (previous == null)
			return;
		previous.next = next;
		next.previous = previous;
		next = null;
		previous = null;
	}
}
