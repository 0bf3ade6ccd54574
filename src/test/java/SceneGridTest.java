/*
 * Builds a small static scene (tiles on two levels, heightmaps and a hidden level) and checks that
 * drawTileOverlay merges the target with drawable objects on neighbouring tiles of its own level
 * and the level above. Each merge is recorded through a CanvasTarget subclass. The file also
 * checks that unlinkAll drops a tile's chain and that spawnNode stores a pool node with the given
 * fields.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SceneGridTest {
	/** Records each merge as "x,y,z,first,heightDiff" with the object merged. */
	static final class Recorder extends CanvasTarget {
		final List<String> calls = new ArrayList<>();
		final List<CanvasTarget> others = new ArrayList<>();

		@Override
		void merge(CanvasTarget other, int dx, int dy, int dz, boolean first, int heightDiff, byte dummy) {
			others.add(other);
			calls.add(dx + "," + dy + "," + dz + "," + first + "," + heightDiff);
		}
	}

	private static NodeQueue wall() {
		NodeQueue wall = new NodeQueue();
		wall.model = new ObjectModel();
		return wall;
	}

	private static int[][] flat(int height) {
		int[][] h = new int[5][5];
		for (int[] row : h)
			java.util.Arrays.fill(row, height);
		return h;
	}

	/** A 4x4 grid on two levels around a one-tile object at (1, 1). */
	private static Recorder mergeAround(int hiddenLevel) {
		// All of this state is static, so each test rebuilds it before drawing.
		WorldTiles.tiles = new LinkedNode[2][4][4];
		LevelMap.width = 4;
		MapBounds.height = 4;
		SceneState.hiddenLevel = hiddenLevel;
		int[][] ground = flat(0);
		ground[3][1] = ground[3][2] = -40;
		SceneGraph.heightMaps = new Heightmap[] {new Heightmap(ground), new Heightmap(flat(-100))};
		return new Recorder();
	}

	@Test
	public void mergesNeighboursOnOwnAndUpperLevel() {
		Recorder target = mergeAround(-1);
		LinkedNode east = WorldTiles.tiles[0][2][1] = new LinkedNode(0);
		east.pending = wall();
		LinkedNode south = WorldTiles.tiles[0][1][0] = new LinkedNode(0);
		south.pending = wall(); // the own level skips the tile below the object's own column
		LinkedNode bare = WorldTiles.tiles[0][2][2] = new LinkedNode(0);
		bare.queue = new NodeQueue(); // no model: not drawable
		LinkedNode upper = WorldTiles.tiles[1][0][0] = new LinkedNode(1);
		upper.queue = wall();
		Sprite big = new Sprite();
		big.model = new ObjectModel();
		big.minTileX = big.minTileY = 1;
		big.maxTileX = big.maxTileY = 2;
		for (int x = 1; x <= 2; x++)
			for (int y = 1; y <= 2; y++) {
				LinkedNode tile = WorldTiles.tiles[1][x][y] = new LinkedNode(1);
				tile.head = new EntityNode();
				tile.head.sprite = big;
			}
		SceneRenderer2.drawTileOverlay(target, 0, 1, 1, 1, 1);
		// Offsets run between centres at 512 per tile: the east tile lies one tile east, and the
		// upper wall one tile back in both x and z. The 2x2 sprite, centred half a tile off, gives
		// 256 and 256 and is merged once, though it fills four tiles. Only the first merge passes
		// true, and both level-1 merges carry that level's height of -100.
		assertEquals(List.of("512,0,0,true,-20", "-512,0,-512,false,-100", "256,0,256,false,-100"), target.calls);
		assertSame(east.pending, target.others.get(0));
		assertSame(big, target.others.get(2));
	}

	@Test
	public void hiddenLevelIsLeftOut() {
		Recorder target = mergeAround(1);
		WorldTiles.tiles[1][0][0] = new LinkedNode(1);
		WorldTiles.tiles[1][0][0].queue = wall();
		SceneRenderer2.drawTileOverlay(target, 0, 1, 1, 1, 1);
		// With level 1 hidden the upper wall is skipped, and the own level offers no neighbour, so
		// nothing merges.
		assertTrue(target.calls.isEmpty());
	}

	@Test
	public void unlinkAllDropsTheChain() {
		LinkedNode tile = new LinkedNode(0);
		EntityNode second = new EntityNode();
		tile.head = new EntityNode();
		tile.head.next = second;
		int released = LinkedNode.releaseCount;
		tile.unlinkAll((byte) 0);
		assertNull(tile.head);
		assertNull(second.next);
		assertEquals(-100, tile.expiry);
		// unlinkAll clears the head, cuts every link in the chain, sets the expiry to -100 and
		// counts exactly one release.
		assertEquals(released + 1, LinkedNode.releaseCount);
	}

	@Test
	public void timedSpawnNode() {
		ValueHolder.spawnNode(3, true, 2, 40, 7);
		ObjectNode2 node = null;
		// The loop keeps the last node found under key 7.
		for (Linkable n = ValueHolder.pool.first(7); n != null; n = ValueHolder.pool.next(false))
			node = (ObjectNode2) n;
		assertEquals(7, node.id);
		assertEquals(10, node.type);
		assertEquals(40, node.delay);
		assertEquals(2, node.level);
		assertEquals(3, node.slot);
	}
}
