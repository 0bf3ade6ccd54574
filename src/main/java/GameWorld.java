/**
 * An emitter: a triangle of a model (ModelInfo) that spawns its definition's particles into its
 * set, at the triangle's centre and along its normal.
 */
final class GameWorld extends SceneNode2 {
	final ModelInfo model;
	final EntitySet state;
	final ProjectileType defs;
	/** The emitter's centre in whole units. */
	final SceneNode2 centre = new SceneNode2();
	final MapBounds nodes = new MapBounds();
	boolean expiring;
	int liveCount;
	private int elapsed;

	GameWorld(NetPacket toolkit, ModelInfo model, EntitySet state, long time) {
		this.model = model;
		this.state = state;
		defs = ProjectileType.table[model.type];
		restart(false);
	}

	/** Takes the triangle's current position. */
	void restart(boolean dummy) {
		// Integer division truncates: corners 1, 2 and 2 give 1.
		centre.x = (model.ax + model.bx + model.cx) / 3;
		centre.y = (model.ay + model.by + model.cy) / 3;
		centre.z = (model.az + model.bz + model.cz) / 3;
	}

	/** Moves the particles on by dt milliseconds and, when spawn is set, emits the new ones. */
	void tick(NetPacket toolkit, int dummy, boolean spawn, int dt, long time) {
		// Existing particles step before emission, so new ones do not move in the tick they spawn.
		for (SpriteProjectile p = (SpriteProjectile) nodes.first(10); p != null; p = (SpriteProjectile) nodes.next(10))
			p.step(time, dt);
		if (spawn && !expiring && defs.rate > 0) {
			// The leftover carries across ticks: rate 30 and dt 70 emit 2 and keep 10. Without
			// spawn, elapsed does not advance.
			for (elapsed += dt; elapsed >= defs.rate; elapsed -= defs.rate)
				emit();
		}
		// Counted after emission, so the count includes the new particles.
		liveCount = 0;
		for (SceneNode2 p = nodes.first(10); p != null; p = nodes.next(10))
			liveCount++;
	}

	private void emit() {
		// Long, so the cross products below cannot overflow int.
		long ux = model.bx - model.ax, uy = model.by - model.ay, uz = model.bz - model.az;
		long vx = model.cx - model.ax, vy = model.cy - model.ay, vz = model.cz - model.az;
		double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
		double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
		// A degenerate triangle gets a zero normal instead of a division by zero; any other normal
		// is scaled to length 32767.
		double scale = length == 0.0 ? 0.0 : 32767.0 / length;
		// The slot before the cursor, wrapping within 0..1023: cursor 0 gives 1023.
		int index = ProjectilePoolCursor.position - 1 & 0x3ff;
		SpriteProjectile p = ProjectilePool.entries[index];
		// Empty slot: a new particle is built and the cursor stays where it is.
		if (p == null) {
			new SpriteProjectile(this, centre.x, centre.y, centre.z, (int) (nx * scale), (int) (ny * scale), (int) (nz * scale),
					defs.speed, defs.life, defs.color, defs.spin, defs.mode, false, false);
			return;
		}
		ProjectilePool.entries[index] = null;
		// The cursor steps back onto the slot just emptied.
		ProjectilePoolCursor.position = index;
		p.setup(this, centre.x, centre.y, centre.z, (int) (nx * scale), (int) (ny * scale), (int) (nz * scale), defs.speed,
				defs.life, defs.color, defs.spin, defs.mode, false, false);
	}

	/** Queues the particles that are still in the scene into the set's batch. */
	void draw(NetPacket toolkit, long time, byte dummy) {
		for (SpriteProjectile p = (SpriteProjectile) nodes.first(10); p != null; p = (SpriteProjectile) nodes.next(10)) {
			// Positions carry 12 fraction bits: 8192 gives 2. The shift floors, so -1 gives -1.
			p.x = p.posX >> 12;
			p.y = p.posY >> 12;
			p.z = p.posZ >> 12;
			p.scale = p.spin;
			p.kind = p.mode;
			p.flags = (byte) (p.pinned ? 1 : 0);
			p.renderData = defs;
			p.checkCollision(toolkit, time);
		}
	}
}
