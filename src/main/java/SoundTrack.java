/**
 * Decodes up to ten optional tones plus loop bounds from archive data and mixes them into one
 * signed-byte track at 22050 samples per second. load fetches and decodes the bytes and returns
 * null when the archive has no data. trimSilence can shift every start earlier. toSoundSample
 * renders each tone, sums the tones into bytes and scales the loop bounds by 22050/1000.
 */
final class SoundTrack {

	static final SoundTrack load(Archive archive, int file, int group) {
		byte[] data = archive.getFile(-128, group, file);
		if (data == null)
			return null;
		return new SoundTrack(new ByteReader(data));
	}

	/**
	 * Finds the smallest start in whole units of 20 among the tones and a valid loop, subtracts it
	 * from all of them and returns it. For example, starts 45 and 100 with no loop give 2 and
	 * become 5 and 60.
	 */
	final int trimSilence() {
		int smallest = 9999999;
		for (int i = 0; i < 10; i++) {
			if (tones[i] != null) {
				if ((tones[i].start / 20) < smallest)
					smallest = tones[i].start / 20;
			}
		}
		if (loopStart < loopEnd && loopStart / 20 < smallest)
			smallest = loopStart / 20;
		// 9999999 remains only when there are no tones and no valid loop; 0 means nothing can
		// move, and both cases return 0.
		if (smallest == 9999999 || smallest == 0)
			return 0;
		for (int i = 0; i < 10; i++) {
			if (tones[i] != null)
				tones[i].start -= smallest * 20;
		}
		if (loopStart < loopEnd) {
			loopStart -= smallest * 20;
			loopEnd -= smallest * 20;
		}
		return smallest;
	}

	/**
	 * Loop bounds become sample indexes: loopStart 250 gives 5512.
	 */
	final SampleData toSoundSample() {
		byte[] samples = mixTones();
		return (new SampleData(22050, samples, 22050 * loopStart / 1000,
				22050 * loopEnd / 1000));
	}

	private final byte[] mixTones() {
		int length = 0;
		for (int i = 0; i < 10; i++) {
			if (tones[i] != null && (tones[i].duration
									 + tones[i].start) > length)
				length = tones[i].duration + tones[i].start;
		}
		if (length == 0)
			return new byte[0];
		int sampleCount = 22050 * length / 1000;
		byte[] masterTrack = new byte[sampleCount];
		for (int i = 0; i < 10; i++) {
			if (tones[i] != null) {
				// start and count are truncated separately, so start + count never passes
				// sampleCount; start 100 and duration 500 write samples 2205 through 13229.
				int count = tones[i].duration * 22050 / 1000;
				int start = tones[i].start * 22050 / 1000;
				int[] samples = tones[i].render(count, tones[i].duration);
				for (int pos = 0; pos < count; pos++) {
					// Shifting by 8 brings render's 16-bit range down to a byte. When the sum plus
					// 128 falls outside 0–255, masterSample >> 31 is 0 or -1, and XOR with 0x7f
					// turns that into 127 or -128.
					int masterSample = (masterTrack[pos + start]
										+ (samples[pos] >> 8));
					// saturate to the signed byte range
					if ((masterSample + 128 & ~0xff) != 0)
						masterSample = masterSample >> 31 ^ 0x7f;
					masterTrack[pos + start] = (byte) masterSample;
				}
			}
		}
		return masterTrack;
	}

	private SoundTrack() {
	}

	private SoundTrack(ByteReader buffer) {
		for (int i = 0; i < 10; i++) {
			if (buffer.readUnsignedByte(-17416) != 0) {
				buffer.position--;
				tones[i] = new SoundTone();
				tones[i].decode(buffer);
			}
		}
		loopStart = buffer.readUnsignedShort((byte) -61);
		loopEnd = buffer.readUnsignedShort((byte) 110);
	}

	private SoundTone[] tones = new SoundTone[10];

	private int loopStart;

	private int loopEnd;
}
