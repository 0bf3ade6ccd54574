final class EntryDisposer {
	/** Disposes of a pending entry: takes it out of the list that holds it. */
	static final void dispose(Linkable entry, boolean unlink) {
		// A null entry or a false unlink does nothing, so an empty slot can be passed.
		if (entry != null && unlink)
			entry.unlink((byte) 0);
	}
}
