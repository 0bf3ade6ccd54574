/*
 * Sets four shared counters to 5, resets the global state once, and checks that the counters add
 * up to zero and that the reset count rose by exactly one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GlobalStateResetterTest {
	@Test
	public void resetClearsTheCountersAndCountsItself() {
		BzipState.count = TickState.ticks = FrameState.frames = CycleState.cycles = 5;
		int before = GlobalStateResetter.resetCount;
		GlobalStateResetter.resetGlobalState((byte) 0);
		assertEquals(before + 1, GlobalStateResetter.resetCount);
		assertEquals(0, BzipState.count + TickState.ticks + FrameState.frames + CycleState.cycles);
	}
}
