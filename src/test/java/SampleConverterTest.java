/*
 * Checks that serializeWith runs a Resampler over a SampleData in place and returns the same
 * object, with its bytes, rate and loop rewritten. Doubling 22050 interpolates each gap and maps
 * the loop 1..4 to 2..8, while halving keeps equal loop points equal and distinct ones apart.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SampleConverterTest {
	@Test
	public void resamplingConvertsDataRateAndLoop() {
		SampleData sample = new SampleData(22050, new byte[] { 0, 10, 20, 30, 40, 50 }, 1, 4);
		assertSame(sample, sample.serializeWith(new Resampler(22050, 44100)));
		// No byte follows 50 to blend toward, so the last byte is repeated.
		assertArrayEquals(new byte[] { 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 50 }, sample.samples);
		assertEquals(44100, sample.flags);
		assertEquals(2, sample.start);
		assertEquals(8, sample.end);
	}

	@Test
	public void loopPointsStayEqualOrStayApart() {
		SampleData noLoop = new SampleData(22050, new byte[8], 3, 3).serializeWith(new Resampler(22050, 11025));
		assertEquals(1, noLoop.start);
		assertEquals(1, noLoop.end);
		SampleData loop = new SampleData(22050, new byte[8], 2, 3).serializeWith(new Resampler(22050, 11025));
		assertEquals(0, loop.start);
		assertEquals(1, loop.end);
		assertEquals(4, loop.samples.length);
	}
}
