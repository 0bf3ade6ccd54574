/** A converter that resamples signed 8-bit samples from one rate to another by linear interpolation. */
final class Resampler implements Serializer {
	private final int from;
	private final int to;

	Resampler(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public byte[] convertBytes(byte dummy, byte[] samples) {
		// The long product keeps length times rate from overflowing. For example, 100 samples
		// going from 22050 to 44100 give 200.
		byte[] out = new byte[(int) ((long) samples.length * to / from)];
		for (int i = 0; i < out.length; i++) {
			long position = (long) i * from;
			int index = (int) (position / to);
			int a = samples[index];
			int b = index + 1 < samples.length ? samples[index + 1] : a;
			// Output i sits at source position i·from/to. With from 22050 and to 44100, i 1 lands
			// halfway between samples 0 and 1. Past the last sample, that sample is repeated.
			out[i] = (byte) (a + (b - a) * (int) (position % to) / to);
		}
		return out;
	}

	public int convertInt(int dummy, int rate) {
		return (int) ((long) rate * to / from);
	}

	public int convertOffset(int offset, byte dummy) {
		return (int) ((long) offset * to / from);
	}
}
