/**
 * A particle held in a shared ring of slots. The constructor or setup stores the position scaled
 * by 4096, plus life, colour and a short velocity, then register claims the next ring slot and
 * adds the node to the world's list. step ages the particle, fades its colour and alpha, changes
 * speed and spin, and applies drag, nearby and keyed effectors and forces before moving it.
 * checkCollision tests the position against map bounds, height planes and object models, and
 * either adds the node to the scene list or calls release. release frees the slot, returns the
 * particle to a 1024-entry pool and unlinks it.
 */
final class SpriteProjectile extends SceneNode {

	/**
	 * The ring slot is cleared first, so register's eviction check no longer finds this node. The
	 * cursor wraps with & 0x3ff, so after 1024 releases older pool entries are overwritten.
	 */
	final void release() {
		world.state.chunks[slotIndex] = null;
		ProjectilePool.entries[ProjectilePoolCursor.position] = this;
		ProjectilePoolCursor.position = ProjectilePoolCursor.position + 1 & 0x3ff;
		unlink((byte) 125);
		detach(101);
	}

	final void checkCollision(NetPacket packet, long time) {
		// Shifting by 12 plus tileShift turns the position into a map cell; for example, with
		// tileShift 7 a posX of 3 << 19 gives cell 3.
		int cellX = posX >> 12 + SceneScale.tileShift;
		int cellZ = posZ >> 12 + SceneScale.tileShift;
		int heightCell = posY >> 12;
		// Only a height from -262144 up to 0 inside the map bounds gets past this test; anything
		// else is released by the else branch.
		if (heightCell <= 0 && heightCell >= -262144 && cellX >= 0 && cellX < LevelMap.width && cellZ >= 0
				&& cellZ < MapBounds.height) {
			EntitySet state = world.state;
			ProjectileType projDef = world.defs;
			Heightmap[] levels = SceneGraph.heightMaps;
			int levelIndex = state.plane;
			// A tile on the current plane can redirect to another level, which then supplies the
			// floor heightmap.
			Tile column = TileGrid.tiles[state.plane][cellX][cellZ];
			if (column != null) {
				levelIndex = column.level;
			}
			int floorZ = levels[levelIndex].getHeight(0, cellX, cellZ);
			int ceilZ;
			// Heights grow downward, so the ceiling is a smaller value: the next level's surface,
			// or on the top level the floor minus 8 << tileShift.
			if (levelIndex < SceneLevels.count - 1) {
				ceilZ = levels[levelIndex + 1].getHeight(0, cellX, cellZ);
			} else {
				ceilZ = floorZ - (8 << SceneScale.tileShift);
			}
			// A value of -1 releases the particle once it is under the floor (clipAbovePlane) or
			// over the ceiling (clipBelowPlane). A level index uses that level's surface instead,
			// and for clipBelowPlane the surface of the level above it.
			if (projDef.clipToPlanes) {
				if (projDef.clipAbovePlane == -1 && heightCell > floorZ) {
					release();
					return;
				}
				if (projDef.clipAbovePlane >= 0
						&& heightCell > levels[projDef.clipAbovePlane].getHeight(0, cellX, cellZ)) {
					release();
					return;
				}
				if (projDef.clipBelowPlane == -1 && heightCell < ceilZ) {
					release();
					return;
				}
				if (projDef.clipBelowPlane >= 0
						&& heightCell < levels[projDef.clipBelowPlane + 1].getHeight(0, cellX, cellZ)) {
					release();
					return;
				}
			}
			int level;
			// Walks down from the top level to the first level whose surface the particle is not
			// beneath, and stops at level 0 even if it is beneath every surface.
			for (level = SceneLevels.count - 1; level > 0
					&& heightCell > levels[level].getHeight(0, cellX, cellZ); level--) {
			}
			// Still being beneath level 0's surface means the particle is underground, and only
			// removeUnderground types are dropped for that.
			if (projDef.removeUnderground && level == 0 && heightCell > levels[0].getHeight(0, cellX, cellZ)) {
				release();
				return;
			}
			// On the top level, a particle more than 8 << tileShift above the surface is released,
			// the same margin the top-level ceiling uses.
			if (level == SceneLevels.count - 1
					&& levels[level].getHeight(0, cellX, cellZ) - heightCell > 8 << SceneScale.tileShift) {
				release();
				return;
			}
			Tile cell = TileGrid.tiles[level][cellX][cellZ];
			// Missing tiles are created on demand, so cell is non-null after this block. Level 0
			// is created when absent, then each missing level up to the chosen one. A bridge on
			// level 0 releases a level-3 particle and raises each new upper tile's level by one.
			if (cell == null) {
				if (level == 0 || TileGrid.tiles[0][cellX][cellZ] == null) {
					cell = TileGrid.tiles[0][cellX][cellZ] = new Tile(0);
				}
				int bridged = TileGrid.tiles[0][cellX][cellZ].bridge == null ? 0 : 1;
				if (level == 3 && bridged != 0) {
					release();
					return;
				}
				for (int k = 1; k <= level; k++) {
					if (TileGrid.tiles[k][cellX][cellZ] == null) {
						cell = TileGrid.tiles[k][cellX][cellZ] = new Tile(k);
						if (bridged != 0) {
							cell.level++;
						}
					}
				}
			}
			// Object hits use the position shifted by 12 only, without tileShift. The wall, wall
			// decoration, ground decoration and then each linked object are tested, and the first
			// intersecting model releases the particle.
			if (projDef.collideWithObjects) {
				int tileX = posX >> 12;
				int tileZ = posZ >> 12;
				if (cell.wall != null) {
					ObjectModel hit = cell.wall.getModel(packet, true);
					if (hit != null && hit.intersects(tileZ, true, heightCell, tileX)) {
						release();
						return;
					}
				}
				if (cell.wallDecoration != null) {
					ObjectModel hit = cell.wallDecoration.getModel(packet, true);
					if (hit != null && hit.intersects(tileZ, true, heightCell, tileX)) {
						release();
						return;
					}
				}
				if (cell.groundDecoration != null) {
					ObjectModel hit = cell.groundDecoration.getModel(packet, true);
					if (hit != null && hit.intersects(tileZ, true, heightCell, tileX)) {
						release();
						return;
					}
				}
				for (ObjectLink p = cell.objects; p != null; p = (ObjectLink) p.next) {
					ObjectModel hit = p.object.getModel(packet, true);
					if (hit != null && hit.intersects(tileZ, true, heightCell, tileX)) {
						release();
						return;
					}
				}
			}
			state.scene.nodes.add(this, 115);
		} else {
			release();
		}
	}

	final void step(long time, int dt) {
		// life counts down by dt. With life 100 and dt 30 it goes 70, 40, 10 and then -20, so the
		// particle is released on the fourth step.
		life -= dt;
		if (life <= 0) {
			release();
			return;
		}
		// These are whole-unit coordinates, used for the drag and effector distances.
		int cellX = posX >> 12;
		int heightCell = posY >> 12;
		int cellZ = posZ >> 12;
		EntitySet state = world.state;
		ProjectileType projDef = world.defs;
		if (projDef.colorFade != 0) {
			// Fading runs only while the age, maxLife - life, is within the duration. The low byte
			// kept in tint lets small steps accumulate: red 0x12 in color with 0x80 in tint gives
			// 0x1280, and adding redStep 4 times dt 32 gives 0x1300, so color's red becomes 0x13.
			if (maxLife - life <= projDef.colorFadeDuration) {
				int r = (color >> 8 & 0xff00) + (tint >> 16 & 0xff) + projDef.redStep * dt;
				int g = (color & 0xff00) + (tint >> 8 & 0xff) + projDef.greenStep * dt;
				int b = (color << 8 & 0xff00) + (tint & 0xff) + projDef.blueStep * dt;
				// Each channel is clamped to 0..65535 so it cannot carry into the next channel's
				// bits.
				if (r < 0) {
					r = 0;
				} else if (r > 65535) {
					r = 65535;
				}
				if (g < 0) {
					g = 0;
				} else if (g > 65535) {
					g = 65535;
				}
				if (b < 0) {
					b = 0;
				} else if (b > 65535) {
					b = 65535;
				}
				// high byte of each 16-bit channel goes to color, low byte to tint
				color &= ~0xffffff;
				color |= ((r & 0xff00) << 8) + (g & 0xff00) + ((b & 0xff00) >> 8);
				tint &= ~0xffffff;
				tint |= ((r & 0xff) << 16) + ((g & 0xff) << 8) + (b & 0xff);
			}
			// Alpha uses the same 16-bit split in the top byte of color and tint, with its own
			// duration.
			if (maxLife - life <= projDef.alphaFadeDuration) {
				int a = (color >> 16 & 0xff00) + (tint >> 24 & 0xff) + projDef.alphaStep * dt;
				if (a < 0) {
					a = 0;
				} else if (a > 65535) {
					a = 65535;
				}
				color &= 0xffffff;
				color |= (a & 0xff00) << 16;
				tint &= 0xffffff;
				tint |= (a & 0xff) << 24;
			}
		}
		// Speed and spin change by a fixed step per dt until their duration in age has passed; a
		// value of -1 disables each.
		if (projDef.speedChange != -1 && maxLife - life <= projDef.speedChangeDuration) {
			speed += projDef.speedStep * dt;
		}
		if (projDef.spinChange != -1 && maxLife - life <= projDef.spinChangeDuration) {
			spin += projDef.spinStep * dt;
		}
		double vx = velocityX;
		double vy = velocityY;
		double vz = velocityZ;
		int steered = 0;
		if (projDef.dragMode == 1) {
			int dx = cellX - world.centre.x;
			int dy = heightCell - world.centre.y;
			int dz = cellZ - world.centre.z;
			// Drag grows with distance to the emitter's centre; mode 1 uses a quarter of the distance with a
			// >> 18 scale, mode 2 the squared distance with >> 28.
			int dist = (int) Math.sqrt(dx * dx + dy * dy + dz * dz) >> 2;
			// For example, dragFactor 4, dist 10 and dt 16 give a drag of 640, so speed falls by
			// speed * 640 / 262144, about 0.24% per step.
			long drag = projDef.dragFactor * dist * dt;
			speed = (int) (speed - (speed * drag >> 18));
		} else if (projDef.dragMode == 2) {
			int dx = cellX - world.centre.x;
			int dy = heightCell - world.centre.y;
			int dz = cellZ - world.centre.z;
			long drag = projDef.dragFactor * (dx * dx + dy * dy + dz * dz) * dt;
			speed = (int) (speed - (speed * drag >> 28));
		}
		// Entities in the state queue whose kind is not 1 and whose id is listed in
		// localEffectorTypes act on the particle, if it is in range and passes the alignment test.
		if (projDef.localEffectorTypes != null) {
			Linkable head = state.queue.sentinel;
			for (Linkable link = head.next; link != head; link = link.next) {
				LocEntity entity = (LocEntity) link;
				EffectorType def = entity.type;
				if (def.kind != 1) {
					int match = 0;
					for (int i = 0; i < projDef.localEffectorTypes.length; i++) {
						if (projDef.localEffectorTypes[i] == def.id) {
							match = 1;
							break;
						}
					}
					if (match != 0) {
						double ox = cellX - entity.posX;
						double oy = heightCell - entity.posY;
						double oz = cellZ - entity.posZ;
						double distSq = ox * ox + oy * oy + oz * oz;
						// distSq must not exceed rangeSquared. A zero distance is treated as 1 so
						// that the divisions below stay finite.
						if (!(distSq > def.rangeSquared)) {
							double dist = Math.sqrt(distSq);
							if (dist == 0.0) {
								dist = 1.0;
							}
							// The offset's dot product with the effector direction, scaled by
							// 65535 over strength times distance, must reach minAlignment.
							if (!((ox * entity.dirX + oy * def.dirY + oz * entity.dirZ) * 65535.0
									/ (def.strength * dist) < def.minAlignment)) {
								double extra = 0.0;
								// Falloff 1 subtracts a term linear in dist/16 and falloff 2 a
								// squared term; any other value subtracts nothing. For example,
								// dist 32 with falloffFactor 3 gives 6 and 12.
								if (def.falloff == 1) {
									extra = dist / 16.0 * def.falloffFactor;
								} else if (def.falloff == 2) {
									extra = dist / 16.0 * (dist / 16.0) * def.falloffFactor;
								}
								// directionMode 0 pushes along the effector's direction; other
								// modes push along the normalised offset from the effector scaled
								// by strength. applyMode 0 changes velocity and marks it steered,
								// while other modes move the position directly.
								if (def.directionMode == 0) {
									if (def.applyMode == 0) {
										vx += (entity.dirX - extra) * dt;
										vy += (def.dirY - extra) * dt;
										vz += (entity.dirZ - extra) * dt;
										steered = 1;
									} else {
										posX = (int) (posX + (entity.dirX - extra) * dt);
										posY = (int) (posY + (def.dirY - extra) * dt);
										posZ = (int) (posZ + (entity.dirZ - extra) * dt);
									}
								} else {
									double nx = ox / dist * def.strength;
									double ny = oy / dist * def.strength;
									double nz = oz / dist * def.strength;
									if (def.applyMode == 0) {
										vx += nx * dt;
										vy += ny * dt;
										vz += nz * dt;
										steered = 1;
									} else {
										posX = (int) (posX + nx * dt);
										posY = (int) (posY + ny * dt);
										posZ = (int) (posZ + nz * dt);
									}
								}
							}
						}
					}
				}
			}
		}
		// Keyed effectors get the same range, alignment, falloff and direction handling without
		// the kind filter. Every branch advances with next, so each key's chain ends at null.
		if (projDef.globalEffectorKeys != null) {
			for (int k = 0; k < projDef.globalEffectorKeys.length; k++) {
				LocEntity entity = (LocEntity) GlobalEffectors.table.first((byte) 48, projDef.globalEffectorKeys[k]);
				while (entity != null) {
					EffectorType def = entity.type;
					double ox = cellX - entity.posX;
					double oy = heightCell - entity.posY;
					double oz = cellZ - entity.posZ;
					double distSq = ox * ox + oy * oy + oz * oz;
					if (distSq > def.rangeSquared) {
						entity = (LocEntity) GlobalEffectors.table.next(false);
					} else {
						double dist = Math.sqrt(distSq);
						if (dist == 0.0) {
							dist = 1.0;
						}
						if (!((ox * entity.dirX + oy * def.dirY + oz * entity.dirZ) * 65535.0
								/ (def.strength * dist) < def.minAlignment)) {
							double extra = 0.0;
							if (def.falloff == 1) {
								extra = dist / 16.0 * def.falloffFactor;
							} else if (def.falloff == 2) {
								extra = dist / 16.0 * (dist / 16.0) * def.falloffFactor;
							}
							if (def.directionMode == 0) {
								if (def.applyMode == 0) {
									vx += (entity.dirX - extra) * dt;
									vy += (def.dirY - extra) * dt;
									vz += (entity.dirZ - extra) * dt;
									steered = 1;
								} else {
									posX = (int) (posX + (entity.dirX - extra) * dt);
									posY = (int) (posY + (def.dirY - extra) * dt);
									posZ = (int) (posZ + (entity.dirZ - extra) * dt);
								}
							} else {
								double nx = ox / dist * def.strength;
								double ny = oy / dist * def.strength;
								double nz = oz / dist * def.strength;
								if (def.applyMode == 0) {
									vx += nx * dt;
									vy += ny * dt;
									vz += nz * dt;
									steered = 1;
								} else {
									posX = (int) (posX + nx * dt);
									posY = (int) (posY + ny * dt);
									posZ = (int) (posZ + nz * dt);
								}
							}
							entity = (LocEntity) GlobalEffectors.table.next(false);
						} else {
							entity = (LocEntity) GlobalEffectors.table.next(false);
						}
					}
				}
			}
		}
		if (projDef.forceIds != null) {
			// forceIndices is filled on first use and cached on the shared type, so later
			// particles of that type skip the definition lookups.
			if (projDef.forceIndices == null) {
				projDef.forceIndices = new int[projDef.forceIds.length];
				for (int k = 0; k < projDef.forceIds.length; k++) {
					ForceDefinitions.load((byte) -93, projDef.forceIds[k]);
					projDef.forceIndices[k] = ((ForceEntry) ForceCache.entries.get((long) projDef.forceIds[k], 0)).typeIndex;
				}
			}
			for (int k = 0; k < projDef.forceIndices.length; k++) {
				EffectorType def = EffectorTypes.table[projDef.forceIndices[k]];
				// Forces ignore distance: direction times dt goes to velocity for applyMode 0,
				// otherwise to position.
				if (def.applyMode == 0) {
					vx += def.dirX * dt;
					vy += def.dirY * dt;
					vz += def.dirZ * dt;
					steered = 1;
				} else {
					posX += def.dirX * dt;
					posY += def.dirY * dt;
					posZ += def.dirZ * dt;
				}
			}
		}
		if (steered != 0) {
			// halve the direction until it fits a short, doubling the speed to keep the magnitude
			while (vx > 32767.0 || vy > 32767.0 || vz > 32767.0 || vx < -32767.0 || vy < -32767.0
					|| vz < -32767.0) {
				// For example, vx 70000 becomes 35000 and then 17500 while speed is multiplied by
				// four, so vx * speed stays the same.
				vx /= 2.0;
				vy /= 2.0;
				vz /= 2.0;
				speed <<= 1;
			}
			// Velocity is written back only when something steered it; otherwise the stored short
			// velocity stays exact.
			velocityX = (short) (int) vx;
			velocityY = (short) (int) vy;
			velocityZ = (short) (int) vz;
		}
		// Each axis moves by velocity * speed * 4 >> 23 per dt, computed in long. Velocity 1024
		// with speed 8192 gives 4 position units, 1/1024 of a whole unit, per dt.
		posX = (int) (posX + ((long) velocityX * (speed << 2) >> 23) * dt);
		posY = (int) (posY + ((long) velocityY * (speed << 2) >> 23) * dt);
		posZ = (int) (posZ + ((long) velocityZ * (speed << 2) >> 23) * dt);
	}

	/**
	 * Gives an existing instance the same state the constructor sets up, including the plane from
	 * the world state and a newly claimed ring slot.
	 */
	final void setup(GameWorld world, int x, int y, int z, int vx, int vy, int vz, int speed,
			int life, int color, int spin, int mode, boolean pinned, boolean layer) {
		this.world = world;
		posX = x << 12;
		posY = y << 12;
		posZ = z << 12;
		this.color = color;
		// life is cast to a short, and maxLife keeps the starting value so that the age is maxLife
		// - life.
		maxLife = this.life = (short) life;
		this.spin = spin;
		this.mode = mode;
		this.pinned = layer;
		velocityX = (short) vx;
		velocityY = (short) vy;
		velocityZ = (short) vz;
		this.speed = speed;
		this.layer = this.world.state.plane;
		register();
	}

	// takes the next slot of the 8192-entry ring, releasing whatever still occupies it
	private final void register() {
		// Claiming a slot evicts its previous holder through release, which clears the slot before
		// this node is stored; nextSlot wraps with & 0x1fff.
		int index = world.state.nextSlot;
		if (world.state.chunks[index] != null) {
			world.state.chunks[index].release();
		}
		world.state.chunks[index] = this;
		slotIndex = (short) world.state.nextSlot;
		world.state.nextSlot = index + 1 & 0x1fff;
		world.nodes.add(10, this);
	}

	GameWorld world;
	/**
	 * Ring slot index that release clears.
	 */
	private short slotIndex;
	private short velocityZ;
	private short maxLife;
	private short velocityX;
	/**
	 * Holds the low bytes of the 16-bit colour and alpha channels whose high bytes are in color.
	 */
	private int tint;
	private short velocityY;
	private int speed;
	private short life;

	/**
	 * Does the same initialisation as setup and claims a ring slot at once.
	 */
	SpriteProjectile(GameWorld world, int x, int y, int z, int vx, int vy, int vz, int speed,
			int life, int color, int spin, int mode, boolean pinned, boolean layer) {
		this.world = world;
		posX = x << 12;
		posY = y << 12;
		posZ = z << 12;
		this.color = color;
		maxLife = this.life = (short) life;
		this.spin = spin;
		this.mode = mode;
		this.pinned = layer;
		velocityX = (short) vx;
		velocityY = (short) vy;
		velocityZ = (short) vz;
		this.speed = speed;
		this.layer = this.world.state.plane;
		register();
	}
}
