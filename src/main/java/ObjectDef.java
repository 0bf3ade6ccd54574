/** The definition of a face effect (PlaneEntry): its kind, colour, alpha, size, speed and direction. */
final class ObjectDef {
	int type;
	/**
	 * The colour is read as a full 32-bit int.
	 */
	int colour;
	int alpha;
	int size;
	int speed;
	boolean inverted;
}
