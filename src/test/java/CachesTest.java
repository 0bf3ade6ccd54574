import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CachesTest {
	@Test
	public void flushEntriesFlushesTheActiveNodesFromStart() {
		MobileNode[] nodes = new MobileNode[4];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = NodeTable.nodes[10 + i] = new MobileNode();
			nodes[i].updateFlags = 0x102;
		}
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
		assertEquals(-42, Cacheable.resolveName(10, -18, "-42"));
	}

	@Test
	public void resolveNameWrapsBadNamesAndBadGuards() {
		assertWrapped(NumberFormatException.class, () -> Cacheable.resolveName(10, 100, "ab"));
		assertWrapped(ArithmeticException.class, () -> Cacheable.resolveName(10, 0, "1"));
	}

	static void assertWrapped(Class<?> cause, Runnable call) {
		try {
			call.run();
			fail();
		} catch (ErrorWrapper wrapped) {
			assertTrue(wrapped.getCause().toString(), cause.isInstance(wrapped.getCause()));
		}
	}
}
