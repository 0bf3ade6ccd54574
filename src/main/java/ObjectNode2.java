/** A timed node: after {@code delay} it acts on {@code slot} at {@code level}; {@code id} names what it spawns. */
final class ObjectNode2 extends Linkable {
	int type;
	int id;
	int delay;
	int level;
	int slot;

	/** Clears the timing. */
	void clear(int dummy) {
		// type and id are left as they are.
		delay = 0;
		level = 0;
		slot = 0;
	}
}
