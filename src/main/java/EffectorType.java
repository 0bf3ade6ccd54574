/** An effector's definition: the push it gives particles within its range. */
final class EffectorType {
	/** 1: registered for every particle set (global), else local to its own set. */
	int kind;
	int id;
	long rangeSquared;
	int dirX;
	int dirY;
	int dirZ;
	int strength;
	int minAlignment;
	int falloff;
	int falloffFactor;
	int directionMode;
	int applyMode;
}
