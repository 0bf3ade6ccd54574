/** A slot of a SlotAllocator: an id and a count for each of its places. */
final class SoundSlot extends Linkable {
	/**
	 * One id and one count for each of the SlotAllocator.PLACES = 8 places.
	 */
	int[] ids = new int[SlotAllocator.PLACES];
	int[] counts = new int[SlotAllocator.PLACES];
}
