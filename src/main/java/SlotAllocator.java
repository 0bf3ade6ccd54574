/** Hands out the slot kept for a type, making it on request. */
final class SlotAllocator {
	static final int PLACES = 8;
	private static final NodeCache slots = new NodeCache(64);

	/**
	 * Without create, a missing type gives null; with it, a new slot is stored and returned.
	 */
	static final SoundSlot getSlot(int dummy, boolean create, int type) {
		SoundSlot slot = (SoundSlot) slots.get(type, 0);
		if (slot == null && create)
			slots.put(0, slot = new SoundSlot(), type);
		return slot;
	}
}
