/** Entries that the sound channel has handed off and that wait to be disposed of. */
final class PendingList {
	/**
	 * There are 16 fixed slots, and an empty slot is null.
	 */
	static final Linkable[] entries = new Linkable[16];
}
