/** A small table object that PitchTable keeps in a static field and releases; nothing reads from it yet. */
final class TableHolder {

	/**
	 * Neither size nor flags is stored by this constructor.
	 */
	TableHolder(int size, int flags) {
	}
}
