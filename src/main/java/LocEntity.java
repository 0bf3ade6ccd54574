/** An effector: a point of a model (LocInfo) that pushes the particles near it, by its definition. */
final class LocEntity extends Linkable {
	final LocInfo loc;
	final EffectorType type;
	int posX;
	int posY;
	int posZ;
	int dirX;
	int dirZ;

	LocEntity(LocInfo loc, EntitySet set) {
		this.loc = loc;
		// The definition is read once here, so a later change to loc.type does not reach this
		// effector.
		type = loc.getDefinition(0);
		// Fills the position at once, so the fields hold the point's place from construction on.
		refresh(0);
	}

	/** Takes the point's current position (the linked point's when it has one). */
	void refresh(int dummy) {
		LocInfo point = loc.linked != null ? loc.linked : loc;
		posX = point.x;
		posY = point.y;
		posZ = point.z;
		dirX = type.dirX;
		dirZ = type.dirZ;
	}

	boolean isRegistered(int dummy) {
		return GlobalEffectors.table.contains(this);
	}

	void unregister(int dummy) {
		GlobalEffectors.table.remove(this);
	}
}
