/** A force: a constant push given by the effector definition EffectorTypes.table[typeIndex]. */
final class ForceEntry extends Linkable {
	/**
	 * Stays 0 when the force's file is missing.
	 */
	int typeIndex;
}
