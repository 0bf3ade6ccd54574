/**
 * Decodes up to two sets of resonant filters from a byte stream and turns them into fixed-point
 * coefficients at a position between start and end values. decode fills per-instance start and end
 * frequencies, attenuations and levels. compute interpolates these, multiplies second-order
 * sections into one polynomial and writes it to the static coefficients. compute must run for
 * channel 0 before channel 1 at the same position, since only channel 0 updates the shared gain
 * and forwardMultiplier.
 */
final class ResonatorBank {

	/**
	 * Shared by all instances, so each compute call overwrites results for that
	 * channel. release nulls these arrays, after which coefficient computation fails.
	 */
	private static float[][] filterState = new float[2][8];
	/**
	 * Indexed by envelope, then 0 for start or 1 for end, then filter, with room for four filters
	 * per envelope.
	 */
	private int[][][] frequencies = new int[2][2][4];
	private int[][][] attenuations = new int[2][2][4];
	static int[][] coefficients = new int[2][8];
	private static float gain;
	static int forwardMultiplier;
	int[] counts = new int[2];
	private int[] levels = new int[2];

	public ResonatorBank() {
	}

	final void decode(ByteReader reader, SoundEnvelope curve) {
		int resonatorFlags = reader.readUnsignedByte(-17416);
		// The high nibble gives the filter count for envelope 0, the low nibble that for envelope
		// 1.
		counts[0] = resonatorFlags >> 4;
		counts[1] = resonatorFlags & 15;
		if (resonatorFlags == 0) {
			levels[0] = levels[1] = 0;
			return;
		}

		// 1. start levels
		levels[0] = reader.readUnsignedShort((byte) 122);
		levels[1] = reader.readUnsignedShort((byte) 110);

		// 2. flags for separate end values
		int curveFlags = reader.readUnsignedByte(-17416);

		// 3. start frequencies and attenuations
		for (int envelope = 0; envelope < 2; envelope++) {
			for (int filter = 0; filter < counts[envelope]; filter++) {
				frequencies[envelope][0][filter] = reader.readUnsignedShort((byte) 114);
				attenuations[envelope][0][filter] = reader
						.readUnsignedShort((byte) -70);
			}
		}

		// 4. end values, or the start values repeated
		for (int envelope = 0; envelope < 2; envelope++)
			for (int filter = 0; filter < counts[envelope]; filter++)
				if ((curveFlags & 1 << (4 * envelope) << filter) != 0) {
					// Bit 4 * envelope + filter of curveFlags marks a separate end value; envelope
					// 1, filter 2 tests bit 6.
					frequencies[envelope][1][filter] = reader.readUnsignedShort((byte) -67);
					attenuations[envelope][1][filter] = reader
							.readUnsignedShort((byte) 125);
				} else {
					frequencies[envelope][1][filter] = frequencies[envelope][0][filter];
					attenuations[envelope][1][filter] = attenuations[envelope][0][filter];
				}

		// 5. read curve..
		if (curveFlags != 0 || levels[1] != levels[0]) {
			// Read only when an end value was flagged or the two levels differ.
			curve.decode(reader);
		}
	}

	/**
	 * Release temporary arrays
	 */
	public static void release() {
		filterState = null;
		coefficients = null;
	}

	private final float getAngle(int envelope, int filter, float position) {
		// Interpolates linearly from start to end by position. 0.00012207031 is 1/8192, so 8192
		// units make one octave: 8192 doubles the base.
		return toAngle((frequencies[envelope][0][filter] + position
				* (frequencies[envelope][1][filter] - frequencies[envelope][0][filter]))
				* 0.00012207031f);
	}

	private static final float toAngle(float arg) {
		// Multiplying by pi / 11025 equals 2 pi f / 22050, an angle in radians per sample at 22050
		// samples per second.
		return 32.703197f
				* (float) Math.pow(2.0d, arg)
						* 3.1415927f
						/ 11025.0f;
	}

	final int compute(int channel, float position) {
		if (channel == 0)
		{
			// The interpolated level times 0.0030517578 (1/327.68) gives decibels, and gain is
			// 10^(-dB/20); a level of 6553.6 gives 20 dB and a gain of 0.1.
			gain = (float) Math.pow(0.1d, (levels[0] + (levels[1] - levels[0])
					* position)
					* 0.0030517578f / 20.0f);
			// 16.16 fixed point, so a gain of 1.0 gives 65536.
			forwardMultiplier = (int) (gain * 65536f);
		}
		if (counts[channel] == 0) {
			return 0;
		}

		// calculate filter coefficients
		float alpha = attenuation(channel, 0, position);
		// The first section is 1 + a0 z^-1 + a1 z^-2, with a0 = -2r cos(angle) and a1 = r squared.
		filterState[channel][0] = -2.0f * alpha
				* (float) Math.cos(getAngle(channel, 0, position));
		filterState[channel][1] = alpha * alpha;
		// Each further section (1 + gamma z^-1 + delta z^-2) multiplies the running polynomial in
		// place, highest term first, so lower terms are read before they change. With two sections
		// the terms become g0 + g, d0 + g0 g + d, g0 d + d0 g and d0 d.
		for (int i = 1; i < counts[channel]; i++) {
			float beta = attenuation(channel, i, position);
			float gamma = -2.0f * beta
					* (float) Math.cos(getAngle(channel, i, position));
			float delta = beta * beta;
			filterState[channel][2 * i + 1] = filterState[channel][2 * i - 1]
					* delta;
			filterState[channel][2 * i] = filterState[channel][2 * i - 1]
					* gamma + filterState[channel][2 * i - 2]
					* delta;
			for (int j = 2 * i - 1; j >= 2; j--) {
				filterState[channel][j] += filterState[channel][j - 1]
						* gamma + filterState[channel][j - 2]
						* delta;
			}
			filterState[channel][1] += filterState[channel][0]
					* gamma + delta;
			filterState[channel][0] += gamma;
		}

		// apply gain
		if (channel == 0)
			for (int i = 0; i < counts[0] * 2; i++)
				filterState[0][i] *= gain;

		// convert coefficients to fixed point
		for (int i = 0; i < counts[channel] * 2; i++) {
			// Scaled by 65536, so 0.5 becomes 32768; the polynomial's leading 1 is not stored.
			coefficients[channel][i] = (int) (filterState[channel][i] * 65536f);
		}

		// The count of coefficients written, two per filter.
		return counts[channel] * 2;
	}

	private final float attenuation(int envelope, int filter,
			float position) {
		// The interpolated attenuation times 0.0015258789 (100/65536) gives decibels, and the
		// result is 1 - 10^(-dB/20), the r that compute squares and uses with the cosine.
		return 1.0f
				- (float) Math
						.pow(10.0d,
								-((attenuations[envelope][0][filter] + position
										* (attenuations[envelope][1][filter] - attenuations[envelope][0][filter]))
										* 0.0015258789f) / 20.0f);
	}
}
