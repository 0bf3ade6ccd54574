/*
 * Checks that dispatching routes reads an update mask of one to three bytes for each node in the
 * shared update list, stores it on that node's table entry and stops just after the last mask.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventDispatcherTest {
	@Test
	public void readsAOneToThreeByteMaskForEachUpdatedNode() {
		int[] indices = { 5, 7, 9 };
		for (int index : indices)
			NodeTable.nodes[index] = new MobileNode();
		System.arraycopy(indices, 0, NodeUpdateList.indices, 0, 3);
		NodeUpdates.count = 3;
		ByteReader packet = new ByteReader(new byte[] { 0x02, 0x01, 0x03, 0x03, 0x00, 0x01, 0x7f });
		EventDispatcher.dispatchRoutes(packet, (byte) -100);
		assertEquals(0x030102, NodeTable.nodes[5].updateFlags);
		assertEquals(0x03, NodeTable.nodes[7].updateFlags);
		assertEquals(0x01, NodeTable.nodes[9].updateFlags);
		// The trailing 0x7f is never read, so the reader stops at 6.
		assertEquals(6, packet.position);
		assertTrue(EventDispatcher.running);
		// The count is static, so it is set back to zero for later tests.
		NodeUpdates.count = 0;
	}
}
