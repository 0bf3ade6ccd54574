/** An emitter's definition: how its particles are spawned, fade, change speed and spin, and collide. */
final class ProjectileType {
	/** Definitions by id (ModelInfo.type). */
	static ProjectileType[] table = new ProjectileType[0];
	/** Milliseconds between two particles (0: none). */
	int rate;
	int life;
	int speed;
	int color;
	int spin;
	int mode;
	int warmupTicks;
	boolean clipToPlanes;
	int clipAbovePlane = -1;
	int clipBelowPlane = -1;
	boolean removeUnderground;
	boolean collideWithObjects;
	int colorFade;
	int colorFadeDuration;
	int redStep;
	int greenStep;
	int blueStep;
	int alphaFadeDuration;
	int alphaStep;
	int speedChange = -1;
	int speedChangeDuration;
	int speedStep;
	int spinChange = -1;
	int spinChangeDuration;
	int spinStep;
	int dragMode;
	int dragFactor;
	int[] localEffectorTypes;
	long[] globalEffectorKeys;
	int[] forceIds;
	int[] forceIndices;
}
