/** Several scenery objects on one tile of a map area: their ids and their type|rotation bytes. */
final class PlacedItems extends Linkable {
	/**
	 * Read together with orients: the same index describes the same object.
	 */
	short[] ids;
	byte[] orients;

	PlacedItems(short[] ids, byte[] orients) {
		this.ids = ids;
		this.orients = orients;
	}
}
