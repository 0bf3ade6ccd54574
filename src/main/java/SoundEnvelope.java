/**
 * A piecewise-linear envelope read from a ByteReader as (time, value) points and stepped one
 * sample per call. Times are fractions of 65536 of step's scale, and values are interpolated in
 * 15-bit fixed point; call reset before each run.
 */
final class SoundEnvelope {

	int form;
   private int[] times;
	int end;
	private int[] values;
	private int pointCount = 2;
	int start;
	private int slope;
	private int current;
   private int index;
	private int elapsed;
	private int nextTime;

	final void decode(ByteReader reader) {
		form = reader.readUnsignedByte(-17416);
		start = reader.readInt(-9372);
		end = reader.readInt(-9372);
		readPoints(reader);
	}

	final void readPoints(ByteReader reader) {
		pointCount = reader.readUnsignedByte(-17416);
		times = new int[pointCount];
		values = new int[pointCount];
		for (int i = 0; i < pointCount; i++) {
			times[i] = reader.readUnsignedShort((byte) -37);
			values[i] = reader.readUnsignedShort((byte) 5);
		}
	}

	final void reset() {
		nextTime = 0;
		index = 0;
		slope = 0;
		current = 0;
		elapsed = 0;
	}

   /**
    * Returns the value before this call's slope is added. Example with the default points and
    * scale 100: the first call loads 0, sets nextTime to 99 and slope to (65535 << 15) / 99, and
    * returns 0. Past the last point, the output holds at that point's value.
    */
   final int step(int scale) {
		// move on to the next segment once the current one is used up
		if (elapsed >= nextTime) {
			current = values[index++] << 15;
			if (index >= pointCount) {
				index = pointCount - 1;
			}
			nextTime = (int) (times[index] / 65536.0 * scale);
			if (nextTime > elapsed) {
				slope = ((values[index] << 15) - current) / (nextTime - elapsed);
			}
		}
		current += slope;
		elapsed++;
		return current - slope >> 15;
	}

	public SoundEnvelope() {
		times = new int[2];
      values = new int[2];
		times[0] = 0;
		times[1] = 65535;
		values[0] = 0;
		values[1] = 65535;
	}
}
