/*
 * Exercises small pieces of event and timing code: a nanosecond clock, copying an event, a status
 * handler that forwards its calls to a host, and a record that reads its level from its first two
 * bytes when it is constructed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventsAndTimingTest {
	@Test
	public void theFrameClockCountsNanosecondsForward() throws Exception {
		TimerBase clock = new TimeSource();
		long start = clock.currentNanos(false);
		Thread.sleep(20);
		long elapsed = clock.currentNanos(false) - start;
		// A 20 ms sleep is at least 20,000,000 ns; the five-second ceiling only rejects a clock in
		// the wrong unit or one that jumps far ahead.
		assertTrue(elapsed >= 20000000L && elapsed < 5000000000L);
	}

	@Test
	public void aCopiedEventKeepsSourcePayloadAndTarget() {
		Object source = new Object(), payload = new Object(), target = new Object();
		GameEvent copy = new TransformFactory().copyEvent((byte) -30, new GameEvent(source, payload, target));
		assertTrue(copy instanceof CopiedEvent);
		assertSame(source, copy.source);
		assertSame(payload, copy.getPayload(-126));
		assertSame(target, copy.target);
	}

	@Test
	public void aStatusHandlerForwardsToItsHost() {
		List<String> calls = new ArrayList<>();
		HandlerState state = new HandlerState();
		StatusHandler handler = new StatusHandler(new HandlerHost() {
			public void update(boolean flag, HandlerState s) {
				calls.add("update " + flag + " " + (s == state));
			}

			public void select(int value, byte dummy) {
				calls.add("select " + value);
			}

			public void setOption(boolean enabled, int option) {
				calls.add("option " + enabled + " " + option);
			}
		});
		handler.applyState(state, (byte) 10, 7);
		handler.setEnabled(false);
		handler.handleToggle(-2, false);
		// The list is compared in order, so the host must see the update before the select, and
		// both of those before the two option calls.
		assertEquals(List.of("update false true", "select 7", "option false 256", "option true 256"), calls);
	}

	@Test
	public void aRecordStartsWithItsLevel() {
		PacketBase record = new PacketBase(new ByteReader(new byte[] { 0x12, 0x34 })) {
			void update(byte flag) {
			}
		};
		// The bytes 0x12 and 0x34 are read big-endian as the level 0x1234.
		assertEquals(0x1234, record.level);
	}
}
