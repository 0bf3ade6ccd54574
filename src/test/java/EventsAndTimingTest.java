import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventsAndTimingTest {
	@Test
	public void theFrameClockCountsNanosecondsForward() throws Exception {
		TimerBase clock = new TimeSource();
		long start = clock.currentNanos(false);
		Thread.sleep(20);
		long elapsed = clock.currentNanos(false) - start;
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
}
