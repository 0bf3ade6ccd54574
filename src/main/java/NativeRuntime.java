/**
 * The native toolkit's release queue: a finalizer hands its native peer here, and the engine's own
 * thread releases the queued peers when it collects.
 */
final class NativeRuntime {
	private static LinkQueue queue;

	static synchronized void init(int dummy) {
		// Repeated calls keep the existing queue and any peers already waiting in it.
		if (queue == null)
			queue = new LinkQueue();
	}

	static synchronized void release(Renderable peer, int dummy) {
		// Before init or after shutdown, the peer is dropped and never queued for release.
		if (queue == null)
			return;
		// The finalizer only queues here. The release itself runs later on the thread that calls
		// collect.
		ObjectLink link = new ObjectLink();
		link.target = peer;
		queue.add(link, dummy);
	}

	static synchronized void collect(int dummy) {
		if (queue == null)
			return;
		for (ObjectLink link = (ObjectLink) queue.first(7); link != null; link = (ObjectLink) queue.next(false))
			link.target.w(false);
		// The queue is cleared after the walk, so each queued peer is released exactly once.
		queue.clear(dummy);
	}

	static synchronized void shutdown(byte dummy) {
		// Collecting first releases any waiting peers before the queue is dropped.
		collect(dummy);
		queue = null;
	}

	/** Engine marks a session's start and end (SessionStart, SessionEnd); nothing in the tree reads them. */
	static void begin(boolean b1, boolean b2, boolean b3) {
	}

	static void end(int dummy, boolean b1, boolean b2) {
	}
}
