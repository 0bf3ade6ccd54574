import java.util.ArrayList;

/** The effectors that act on every particle set, under their point's key; several may share a key. */
final class GlobalEffectors {
	static final GlobalEffectors table = new GlobalEffectors();
	private final ArrayList<LocEntity> entries = new ArrayList<LocEntity>();
	private long key;
	private int cursor;

	void register(LocEntity effector, long key, byte dummy) {
		// Registering twice adds the effector twice; the second key overwrites the first.
		effector.key = key;
		entries.add(effector);
	}

	void remove(LocEntity effector) {
		// Drops only the first occurrence.
		entries.remove(effector);
	}

	boolean contains(LocEntity effector) {
		return entries.contains(effector);
	}

	/** The first effector under key; next gives the others. */
	LocEntity first(byte dummy, long key) {
		// first and next share one cursor and key, so only one walk runs at a time; first restarts
		// it.
		this.key = key;
		cursor = 0;
		return next(false);
	}

	LocEntity next(boolean dummy) {
		while (cursor < entries.size()) {
			LocEntity effector = entries.get(cursor++);
			if (effector.key == key)
				return effector;
		}
		return null;
	}
}
