final class EntryWrapper extends EntryConverter {

	final Entry convert(Entry entry, byte i) {
		try {
			if (i >= 99)
				return new WrappedEntry(entry.duplicate(100),
								 entry.key);
			return null;
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}

	EntryWrapper() {
	}
}
