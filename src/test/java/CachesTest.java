/*
 * Checks the cache classes one by one against small temporary archives and shared static state.
 * The tests cover loading and keeping definitions, softly kept table entries, entry conversion,
 * seeded byte permutations, slot resets, node flushing, name parsing and teardown of static
 * holders. Several tests write static fields that other classes share. assertWrapped expects
 * failures to come out as an ErrorWrapper around the original exception.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CachesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void resourceCacheLoadsADefinitionOnceAndKeepsIt() throws Exception {
		File defs = folder.newFolder("defs");
		// Id 300 reads file 1/44 and id 301 reads 1/45, group 1 and the id minus 256; id 302 maps
		// to 1/46, which does not exist yet.
		write(defs, "1/44", 7, 8, 9);
		write(defs, "1/45", 5);
		ResourceCache cache = new ResourceCache(new Config(), 3, new Archive(defs));
		Definition first = cache.load(300, false);
		assertArrayEquals(new byte[] { 7, 8, 9 }, first.data);
		// Asked with true, a definition not yet loaded comes back as null.
		assertNull(cache.load(301, true));
		new File(defs, "1/44").delete();
		new File(defs, "1/45").delete();
		// Both files are gone, so 300 can only come from the cache, and 301 still yields its byte
		// 5 after the earlier call with true.
		assertSame(first, cache.load(300, false));
		assertArrayEquals(new byte[] { 5 }, cache.load(301, false).data);
		// A missing file still yields a Definition, with null data, and that is cached: writing
		// the file afterwards does not replace it.
		Definition missing = cache.load(302, false);
		assertNull(missing.data);
		write(defs, "1/46", 1);
		assertSame(missing, cache.load(302, false));
	}

	@Test
	public void cacheTableKeepsOlderValuesSoftlyAndHandsThemBack() {
		// A table of size 2 takes four values, and each one is still handed back as the same
		// object, while an unused key gives null.
		CacheTable table = new CacheTable(2);
		Object[] values = { "a", "b", "c", "d" };
		for (int i = 0; i < values.length; i++)
			table.put(i, 16383, values[i]);
		for (int i = 0; i < values.length; i++)
			assertSame(values[i], table.get(i, 77));
		assertNull(table.get(9, 77));
	}

	@Test
	public void entryWrapperTurnsAnEntryIntoASoftOne() {
		Object value = new Object();
		Cacheable2 soft = new EntryWrapper().convert(new HardCache(value, 12), (byte) 100);
		assertTrue(soft instanceof SoftCache);
		assertTrue(soft.isActive(100));
		assertSame(value, soft.getReference(100));
		assertEquals(12, soft.key);
		assertNull(new EntryWrapper().convert(soft, (byte) 98));
	}

	static void write(File archive, String path, int... bytes) throws Exception {
		File file = new File(archive, path);
		file.getParentFile().mkdirs();
		// Each int is cast to a byte, which keeps its low 8 bits.
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		Files.write(file.toPath(), data);
	}
	@Test
	public void permutationIsAShuffleOfAllBytesFollowedByItsRepeatKeptPerSeed() {
		// 512 bytes: each byte value appears once in the first 256, and the second 256 repeat
		// them; the same seed returns the very same array, and the next seed gives a different
		// order.
		byte[] table = PermutationCache.getPermutation(20507, 1234);
		assertEquals(512, table.length);
		boolean[] seen = new boolean[256];
		for (int i = 0; i < 256; i++) {
			assertFalse("twice: " + (table[i] & 0xff), seen[table[i] & 0xff]);
			seen[table[i] & 0xff] = true;
			assertEquals(table[i], table[256 + i]);
		}
		assertSame(table, PermutationCache.getPermutation(20507, 1234));
		byte[] other = PermutationCache.getPermutation(20507, 1235);
		assertFalse(java.util.Arrays.equals(table, other));
	}

	@Test
	public void fillCacheEntryResetsTheSlotsIdsAndCounts() {
		// With false no slot exists for 41; with true one is made. A later call with -42 resets
		// every id to -1 and every count to 0, and 0 as the last argument fails.
		ObjectCache.fillCacheEntry(false, 41, 100);
		assertNull(SlotAllocator.getSlot(-124, false, 41));
		ObjectCache.fillCacheEntry(true, 41, 100);
		SoundSlot slot = SlotAllocator.getSlot(-124, false, 41);
		slot.ids[3] = 77;
		slot.counts[3] = 5;
		ObjectCache.fillCacheEntry(true, 41, -42);
		for (int i = 0; i < slot.ids.length; i++) {
			assertEquals(-1, slot.ids[i]);
			assertEquals(0, slot.counts[i]);
		}
		assertWrapped(ArithmeticException.class, () -> ObjectCache.fillCacheEntry(true, 41, 0));
	}

	@Test
	public void flushEntriesFlushesTheActiveNodesFromStart() {
		MobileNode[] nodes = new MobileNode[4];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = NodeTable.nodes[10 + i] = new MobileNode();
			nodes[i].updateFlags = 0x102;
		}
		// Positions 0 to 3 hold node indices 10, 11, 99 and 13. flushEntries(1) starts at position
		// 1, so nodes 11 and 13 lose their flags; node 10 comes before the start and keeps 0x102,
		// and node 12, listed nowhere, keeps its flags too.
		ActiveNodeIndices.indices[0] = 10;
		ActiveNodeIndices.indices[1] = 11;
		ActiveNodeIndices.indices[2] = 99;
		ActiveNodeIndices.indices[3] = 13;
		ActiveNodes.count = 4;
		Cacheable.flushEntries(1);
		assertEquals(0x102, nodes[0].updateFlags);
		assertEquals(0, nodes[1].updateFlags);
		assertEquals(0x102, nodes[2].updateFlags);
		assertEquals(0, nodes[3].updateFlags);
	}

	@Test
	public void resolveNameReadsTheNameInTheGivenRadix() {
		assertEquals(255, Cacheable.resolveName(16, 100, "ff"));
	}

	@Test
	public void resolveNameWrapsBadNamesAndBadGuards() {
		assertWrapped(NumberFormatException.class, () -> Cacheable.resolveName(10, 100, "ab"));
		assertWrapped(ArithmeticException.class, () -> Cacheable.resolveName(10, 0, "1"));
	}

	@Test
	public void teardownCallsFreeTheStaticState() {
		ResourceCache.loader = new AssetLoader();
		// Each reset with its guard nulls its static holder; ResourceCache.reset also accepts a
		// loader that is already null.
		ResourceCache.reset(0);
		assertNull(ResourceCache.loader);
		ResourceCache.reset(1);
		CacheReset.cacheHolder = new CacheHolder();
		CacheReset.reset(0);
		assertNull(CacheReset.cacheHolder);
		DataBlock.bufferPool = new ArrayPool(1);
		DataBlock.releaseBuffers((byte) -33);
		assertNull(DataBlock.bufferPool);
		ObjectNode.pool = new NodeCache(1);
		ObjectNode.resetState((byte) -24);
		assertNull(ObjectNode.pool);
		PermutationCache.cache = new RenderNode[1];
		PermutationCache.clearCache(30557);
		assertNull(PermutationCache.cache);
		ObjectCache.cacheGrid = new int[1][];
		ObjectCache.tileSlots = new RenderNode[1];
		ObjectCache.resetCache(0);
		assertNull(ObjectCache.cacheGrid);
		assertNull(ObjectCache.tileSlots);
	}

	@Test
	public void teardownWithABadGuardIsWrapped() {
		CacheReset.cacheHolder = new CacheHolder();
		// A bad guard throws wrapped and leaves the holder set.
		assertWrapped(ArithmeticException.class, () -> CacheReset.reset(-50));
		assertNotNull(CacheReset.cacheHolder);
		assertWrapped(ArithmeticException.class, () -> ObjectNode.resetState((byte) 0));
	}

	/**
	 * The call must throw an ErrorWrapper whose cause has the given type; a call that returns
	 * normally reaches fail().
	 */
	static void assertWrapped(Class<?> cause, Runnable call) {
		try {
			call.run();
			fail();
		} catch (ErrorWrapper wrapped) {
			assertTrue(wrapped.getCause().toString(), cause.isInstance(wrapped.getCause()));
		}
	}
}
