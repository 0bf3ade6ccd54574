/**
 * Keeps a pooled set of up to 32 GameWorld entities and up to 8 LocEntity objects, matches them in
 * sync against the given ModelInfo and LocInfo arrays, and advances and draws them over time.
 * create takes an instance from a shared ring-buffer pool or builds a new one, and reset tears it
 * down and hands it back to that pool. advance ticks each world by the time since lastTick, and it
 * resets the set once baseTime is more than 750 units old. Both sync passes reuse static flag
 * arrays that every instance shares.
 */
final class EntitySet extends SceneNode2 {
	private long lastTick;
	private MapBounds entities;
	/**
	 * Scratch marks: slotFlags[i] is set during syncLocs once locs[i] has a LocEntity.
	 */
	private static boolean[] slotFlags = new boolean[8];
	int nextSlot = 0;
	private long baseTime;
	boolean disposed;
	private static boolean[] entityFlags = new boolean[32];
	SpriteProjectile[] chunks;
	/**
	 * Set when baseTime differs from lastTick; each world tick receives its negation.
	 */
	private boolean frozen = false;
	private int entityCount;
	LinkQueue queue;
	/**
	 * When set, the next advance first runs each world's warmupTicks one-unit ticks.
	 */
	private boolean needsRefresh;
	int plane;
	boolean visible;
   private int localCount;
	SceneBuffer scene;

	final void sync(NetPacket packet, long time, ModelInfo[] models, LocInfo[] locs, boolean retain) {
		if (disposed) {
			return;
		}
		// Worlds created here start from the previous baseTime, because baseTime is updated only
		// afterwards.
		syncEntities(packet, models, retain);
		syncLocs(locs, retain);
		baseTime = time;
	}

	/**
	 * Only the plane is kept; the bounds arguments are ignored.
	 */
	final void setPlane(int plane, int x, int y, int width, int height) {
		this.plane = plane;
	}

	static final EntitySet create(int time, boolean visible) {
		// reuse a pooled instance while the pool is not empty
		if (Globals2.poolWriteIndex != SceneNode.poolReadIndex) {
			EntitySet pooled = Entity.entitySetPool[SceneNode.poolReadIndex];
			// Each index wraps through the bitMasks[Config.poolBits] mask, so with a mask of 7,
			// index 7 moves to 0.
			SceneNode.poolReadIndex = SceneNode.poolReadIndex + 1 & Constants2.bitMasks[Config.poolBits];
			pooled.init(time, visible);
			return pooled;
		} else {
			return new EntitySet(time, visible);
		}
	}

   final void reset() {
		disposed = true;
		// Each registered loc also lowers the global count, which frees room under the limit of 32
		// registrations.
		for (LocEntity locEntity = (LocEntity) queue.first(7); locEntity != null; locEntity = (LocEntity) queue.next(false)) {
			if (locEntity.isRegistered(77)) {
				locEntity.unregister(-117);
				ConnectionState.registeredLocCount--;
			}
		}
		for (int i = 0; i < chunks.length; i++) {
			if (chunks[i] != null) {
				chunks[i].release();
				chunks[i] = null;
			}
		}
		nextSlot = 0;
		entities = new MapBounds();
		entityCount = 0;
		queue = new LinkQueue();
		localCount = 0;
		unlink((byte) 85);
		// hand this instance back to the pool
		Entity.entitySetPool[Globals2.poolWriteIndex] = this;
		Globals2.poolWriteIndex = Globals2.poolWriteIndex + 1 & Constants2.bitMasks[Config.poolBits];
	}

	final SceneBuffer finishScene() {
		// The list is rebuilt from scratch, so it holds only the chunks that currently have
		// renderData.
		scene.nodes.clear((byte) -128);
		for (int i = 0; i < chunks.length; i++) {
			if (chunks[i] != null && chunks[i].renderData != null) {
				scene.nodes.add(chunks[i], 105);
			}
		}
		return scene;
	}

	final void setBaseTime(long time) {
		baseTime = time;
	}

   private final void syncLocs(LocInfo[] locs, boolean retain) {
		for (int i = 0; i < 8; i++) {
			slotFlags[i] = false;
		}
		// A queued entity matches by identity with an entry or with that entry's linked entry; an
		// unmatched entity is removed unless retain is set.
		l1: for (LocEntity locEntity = (LocEntity) queue.first(7); locEntity != null; locEntity = (LocEntity) queue.next(false)) {
			if (locs != null) {
				for (int i = 0; i < locs.length; i++) {
					if (locEntity.loc == locs[i] || locEntity.loc == locs[i].linked) {
						slotFlags[i] = true;
						locEntity.refresh(-83);
						continue l1;
					}
				}
			}
			if (!retain) {
				locEntity.unlink((byte) 86);
				localCount--;
				if (locEntity.isRegistered(77)) {
					locEntity.unregister(-91);
					ConnectionState.registeredLocCount--;
				}
			}
		}
		if (locs != null) {
			// Adds entities for unmatched indexes until it reaches index 8 or holds 8 entities;
			// example: if only locs[1] of three was matched, indexes 0 and 2 get new ones.
			for (int i = 0; i < locs.length && (i != 8 && localCount != 8); i++) {
				if (!slotFlags[i]) {
					LocEntity locEntity = null;
					// Only kind-1 definitions are registered, and only while fewer than 32 are
					// registered across all sets.
					if (locs[i].getDefinition(-123).kind == 1 && ConnectionState.registeredLocCount < 32) {
						locEntity = new LocEntity(locs[i], this);
						GlobalEffectors.table.register(locEntity, locs[i].key, (byte) 57);
						ConnectionState.registeredLocCount++;
					}
					if (locEntity == null) {
						locEntity = new LocEntity(locs[i], this);
					}
					queue.add(locEntity, -70);
					localCount++;
					slotFlags[i] = true;
				}
			}
		}
	}

	final void markDirty() {
		needsRefresh = true;
	}

   final void drawEntities(NetPacket packet) {
		scene.nodes.clear((byte) -128);
		for (GameWorld world = (GameWorld) entities.first(10); world != null; world = (GameWorld) entities.next(10)) {
			world.draw(packet, lastTick, (byte) -103);
		}
	}

	private final void clearFrozen() {
		frozen = false;
	}

	final void setFrozen() {
		frozen = true;
	}

	public static void release() {
		entityFlags = null;
		slotFlags = null;
	}

   /**
    * Used both by the constructor and when a pooled instance is reused.
    */
   private final void init(int time, boolean visible) {
		Events.entitySets.add(10, this);
		disposed = false;
		baseTime = time;
		lastTick = time;
		needsRefresh = true;
		this.visible = visible;
	}

	final SceneBuffer getScene() {
		return scene;
	}

	final boolean advance(NetPacket packet, long time) {
		if (baseTime != lastTick) {
			setFrozen();
		} else {
			clearFrozen();
		}
		// Example: baseTime 1000 and time 1751 resets the set; time 1016 with lastTick 1000 ticks
		// each world by 16 instead.
		if (time - baseTime > 750L) {
			reset();
			return false;
		}
		int i = (int) (time - lastTick);
		if (needsRefresh) {
			for (GameWorld world = (GameWorld) entities.first(10); world != null; world = (GameWorld) entities.next(10)) {
				for (int i1 = 0; i1 < world.defs.warmupTicks; i1++) {
					world.tick(packet, 20272, !frozen, 1, time);
				}
			}
			needsRefresh = false;
		}
		for (GameWorld world = (GameWorld) entities.first(10); world != null; world = (GameWorld) entities.next(10)) {
			world.tick(packet, 20272, !frozen, i, time);
		}
		lastTick = time;
		return true;
	}

   private final void syncEntities(NetPacket packet, ModelInfo[] models, boolean retain) {
		for (int i = 0; i < 32; i++) {
			entityFlags[i] = false;
		}
		// Matched worlds restart and stop expiring; unless retain is set, an unmatched world is
		// unlinked when its liveCount is zero and is otherwise only flagged expiring.
		l1: for (GameWorld world = (GameWorld) entities.first(10); world != null; world = (GameWorld) entities.next(10)) {
			if (models != null) {
				for (int i = 0; i < models.length; i++) {
					if (world.model == models[i] || world.model == models[i].linked) {
						entityFlags[i] = true;
						world.restart(false);
						world.expiring = false;
						continue l1;
					}
				}
			}
			if (!retain) {
				if (world.liveCount == 0) {
					world.unlink((byte) 42);
					entityCount--;
				} else {
					world.expiring = true;
				}
			}
		}
		if (models != null) {
			for (int i = 0; i < models.length && (i != 32 && entityCount != 32); i++) {
				if (!entityFlags[i]) {
					GameWorld world = new GameWorld(packet, models[i], this, baseTime);
					entities.add(10, world);
					entityCount++;
					entityFlags[i] = true;
				}
			}
		}
	}

   private EntitySet(int time, boolean visible) {
		disposed = false;
		entities = new MapBounds();
		entityCount = 0;
		queue = new LinkQueue();
		needsRefresh = false;
		// init sets the passed visible value right after this.
		this.visible = false;
		localCount = 0;
		scene = new SceneBuffer();
		chunks = new SpriteProjectile[8192];
		init(time, visible);
	}
}
