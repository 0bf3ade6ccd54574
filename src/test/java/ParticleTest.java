import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParticleTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ProjectileType def;

	/** An archive whose file 0/0 holds the values, each an i32 except for the u8 ones at {@code bytes}. */
	private Archive archive(int[] values, int... bytes) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		for (int i = 0; i < values.length; i++) {
			int index = i;
			// The lambda needs an effectively final copy of the loop index.
			if (Arrays.stream(bytes).anyMatch(b -> b == index))
				out.writeByte(values[i]);
			else
				out.writeInt(values[i]);
		}
		File root = folder.newFolder();
		new File(root, "0").mkdir();
		Files.write(new File(root, "0/0").toPath(), data.toByteArray());
		return new Archive(root);
	}

	/** Four flat levels 1000 units apart on a 4 x 4 tile scene of 512-unit tiles. */
	@Before
	public void scene() throws Exception {
		LevelMap.width = 4;
		MapBounds.height = 4;
		TileGrid.tiles = new Tile[4][4][4];
		SceneGraph.heightMaps = new Heightmap[4];
		for (int level = 0; level < 4; level++) {
			// 5 x 5 corner heights cover 4 x 4 tiles. Level l lies flat at -1000 * l.
			int[][] h = new int[5][5];
			for (int[] row : h)
				Arrays.fill(row, -1000 * level);
			SceneGraph.heightMaps[level] = new Heightmap(h);
		}
		// rate 10, life 1000, speed 1 << 18 (with a full-length normal: 4095 / 4096 units a millisecond),
		// colour 0x80100000, red and alpha fading over 1000 ms, colliding with objects
		ProjectileType.load(archive(new int[] {10, 1000, 1 << 18, 0x80100000, 0, 0, 0, 0, -1, -1, 0, 1, 1, 1000,
				256, 0, 0, 1000, -256, -1, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0}, 7, 10, 11, 27, 28, 29, 30));
		def = ProjectileType.table[0];
	}

	/** An emitter facing +x at (600, -133, 633): tile (1, 1) of level 0. */
	private static ModelInfo emitter() {
		ModelInfo m = new ModelInfo();
		// The emitter position is the corner average: (600, (-100 - 100 - 200) / 3, (600 + 700 +
		// 600) / 3) = (600, -133, 633). (b - a) x (c - a) = (0, 0, 100) x (0, -100, 0) = (10000,
		// 0, 0), which faces +x.
		m.ax = 600; m.ay = -100; m.az = 600;
		m.bx = 600; m.by = -100; m.bz = 700;
		m.cx = 600; m.cy = -200; m.cz = 600;
		return m;
	}

	private static SpriteProjectile only(EntitySet set) {
		SpriteProjectile found = null;
		for (SpriteProjectile p : set.chunks)
			if (p != null) {
				// At most one live particle is allowed.
				assertNull(found);
				found = p;
			}
		return found;
	}

	@Test
	public void spawnFadeMoveBatchAndStopAtAWall() {
		// The wall covers x 700 to 800 and z 512 to 1023 on the emitter's tile.
		Tile tile = TileGrid.tiles[0][1][1] = new Tile(0);
		tile.wall = new CanvasTarget();
		tile.wall.model = new ObjectModel();
		tile.wall.model.minX = 700;
		tile.wall.model.maxX = 800;
		tile.wall.model.minY = -1000;
		tile.wall.model.minZ = 512;
		tile.wall.model.maxZ = 1023;

		EntitySet set = EntitySet.create(0, true);
		set.sync(null, 0, new ModelInfo[] {emitter()}, null, false);
		assertTrue(set.advance(null, 0));
		assertNull(only(set));
		assertTrue(set.advance(null, 10)); // one spawn interval
		SpriteProjectile p = only(set);
		// Positions are kept with 12 fractional bits.
		assertEquals(600 << 12, p.posX);
		assertEquals(0x80100000, p.color);

		assertTrue(set.advance(null, 13)); // not synced again: frozen, so it moves on but spawns none
		assertSame(p, only(set));
		assertEquals(0x7D130000, p.color);
		// 3 ms at 4095 fixed-point units a millisecond adds 3 * 4095.
		assertEquals((600 << 12) + 3 * 4095, p.posX);
		assertEquals(-133 << 12, p.posY);

		set.drawEntities(null);
		SceneBuffer batch = set.finishScene();
		assertEquals(1, batch.nodes.size(false));
		SceneNode2 point = batch.nodes.first(7);
		assertSame(p, point);
		// The batch point takes the integer part: (600 << 12) + 12285 is 602.99 units, giving 602.
		assertEquals(602, point.x);
		assertEquals(-133, point.y);
		assertEquals(0x7D130000, point.color);
		new Engine(null, null, 0, 0).submitBatch(batch);
		assertArrayEquals(new int[] {602, -133, 633}, Arrays.copyOf(Engine.stateBuffer, 3));

		// 100 more milliseconds at about 1 unit each brings x from 603 to about 703, past the
		// wall's minX 700.
		assertTrue(set.advance(null, 113)); // 100 units on: into the wall
		set.drawEntities(null);
		assertNull(only(set));
		assertEquals(0, set.finishScene().nodes.size(false));
		assertFalse(set.advance(null, 800)); // no sync for 750 ms: disposed and pooled
	}

	@Test
	public void particlesLeaveAtTheEndOfLifeAndOffTheMap() {
		// With life 5, the particle spawned at 10 is gone by 15.
		def.life = 5;
		ModelInfo[] models = {emitter()};
		EntitySet set = EntitySet.create(0, true);
		set.sync(null, 0, models, null, false);
		set.advance(null, 10);
		set.advance(null, 15);
		assertNull(only(set));
		def.life = 1000;
		// 1 << 22 is 16 times the base speed. 100 ms carries x from 600 to about 2200, beyond the
		// 4 * 512 = 2048 map.
		def.speed = 1 << 22; // 16 units a millisecond: off the 2048-unit map within 100 ms
		set.sync(null, 15, models, null, true);
		set.advance(null, 25); // one more spawned
		assertNotNull(only(set));
		set.advance(null, 125);
		set.drawEntities(null);
		assertEquals(0, set.finishScene().nodes.size(false));
	}

	@Test
	public void effectorsPushAndGlobalOnesAreCountedOutAgain() throws Exception {
		// global (kind 1), id 4, range squared 1 << 40, pushing upwards (dirY -100, straight onto the
		// position) with strength 1 at any alignment, applied as mode 1
		EffectorType.load(archive(new int[] {1, 4, 1 << 8, 0, 0, -100, 0, 1, Integer.MIN_VALUE, 0, 0, 0, 1}));
		LocInfo loc = new LocInfo();
		loc.key = 99;
		def.globalEffectorKeys = new long[] {99};
		int registered = ConnectionState.registeredLocCount;

		EntitySet set = EntitySet.create(0, true);
		set.sync(null, 0, new ModelInfo[] {emitter()}, new LocInfo[] {loc}, false);
		// The loc's key is in globalEffectorKeys, so syncing registers it once.
		assertEquals(registered + 1, ConnectionState.registeredLocCount);
		set.advance(null, 10);
		set.sync(null, 10, new ModelInfo[] {emitter()}, new LocInfo[] {loc}, false);
		set.advance(null, 12);
		// Between 10 and 12 ms the push moves the particle 2 * 100 fixed-point units up.
		assertEquals((-133 << 12) - 2 * 100, only(set).posY);

		assertFalse(set.advance(null, 1000)); // disposed: the effector leaves the global table and the count
		assertEquals(registered, ConnectionState.registeredLocCount);
		// Disposal removes the key 99 entry from the global table.
		assertNull(GlobalEffectors.table.first((byte) 48, 99));
		EntitySet again = EntitySet.create(2000, true);
		assertSame(set, again); // taken from the pool, and it runs again
		again.sync(null, 2000, new ModelInfo[] {emitter()}, null, false);
		assertTrue(again.advance(null, 2010));
		assertNotNull(only(again));
		// The definition is shared through ProjectileType.table, so the global keys are cleared
		// here.
		def.globalEffectorKeys = null;
	}
}
