/*
 * Synthesizes one sound as ints clamped to the signed 16-bit range. decode must run first: it
 * reads paired SoundEnvelopes, up to five partials with volume, pitch offset and delay, an echo
 * delay and mix, duration and start, and a ResonatorBank filter. render sums an oscillator per
 * partial into a static buffer, applies the optional vibrato, tremolo and gating envelopes, then
 * the echo and the filter, and clamps. All scratch arrays are static and shared by every instance,
 * so renders must not overlap.
 */
import java.util.Random;

final class SoundTone {

	/**
	 * Until decode runs, every volume is 0, so no partial sounds; duration is 500 and reverbMix is
	 * 100.
	 */
	public SoundTone() {
		reverbMix = 100;
		start = 0;
		volumes = new int[5];
		reverbDelay = 0;
		delays = new int[5];
		duration = 500;
	}

	/**
	 * Returns the shared static renderBuffer itself, so the caller must use its first sampleCount
	 * entries before any later render overwrites them; samplesPerMs converts duration, delays and
	 * reverbDelay into sample counts.
	 */
	final int[] render(int sampleCount, int duration) {
		// The buffer only grows, and a smaller request reuses it with just the first sampleCount
		// entries cleared and written.
		if (renderBuffer != null && sampleCount > renderBuffer.length)
			renderBuffer = new int[sampleCount];
		ArrayUtil.clearInts(renderBuffer, 0, sampleCount);
		// A duration under 10 gives silence, which also keeps samplesPerMs from dividing by zero.
		if (duration < 10)
			return renderBuffer;
		double samplesPerMs = sampleCount / (duration + 0.0);
		volumeEnvelope.reset();
		volumeEnvelopeAlt.reset();
		int vibratoStep = 0;
		int vibratoBase = 0;
		int vibratoPhase = 0;
		if (vibratoEnvelope != null) {
			vibratoEnvelope.reset();
			vibratoEnvelopeAlt.reset();
			vibratoStep = (int) ((32.768
					* (vibratoEnvelope.end - vibratoEnvelope.start) / samplesPerMs));
			// One oscillator cycle is 32768 phase units, so 32.768 × rate / samplesPerMs is the
			// phase advance per sample; for example, 440 with samplesPerMs 22.05 gives 653.
			vibratoBase = (int) (32.768 * vibratoEnvelope.start / samplesPerMs);
		}
		int tremoloStep = 0;
		int tremoloBase = 0;
		int tremoloPhase = 0;
		if (tremoloEnvelope != null) {
			tremoloEnvelope.reset();
			tremoloEnvelopeAlt.reset();
			// Tremolo steps use the same phase-unit conversion as vibrato.
			tremoloStep = (int) ((32.768
					* (tremoloEnvelope.end - tremoloEnvelope.start) / samplesPerMs));
			tremoloBase = (int) (32.768 * tremoloEnvelope.start / samplesPerMs);
		}
		for (int element = 0; element < 5; element++) {
			if (volumes[element] != 0) {
				phases[element] = 0;
				// A partial's delay becomes a sample offset: delay 100 with samplesPerMs 22.05
				// starts it 2205 samples in.
				startOffsets[element] = (int) (delays[element] * samplesPerMs);
				// Volume 100 becomes 16384 and volume 50 becomes 8192.
				volumeSteps[element] = ((volumes[element] << 14) / 100);
				// Each partial scales the envelope's start-to-end span by 1.0057929410678534
				// raised to its pitch offset, so offset 0 keeps the span and positive offsets
				// raise it geometrically.
				pitchSteps[element]
					= (int) ((volumeEnvelope.end - volumeEnvelope.start) * 32.768
							 * Math.pow(1.0057929410678534,
										pitchOffsets[element])
							 / samplesPerMs);
				scratchOffsets[element]
					= (int) (32.768 * volumeEnvelope.start / samplesPerMs);
			}
		}
		for (int sample = 0; sample < sampleCount; sample++) {
			// volumeEnvelope's value scales each partial's phase advance below, while
			// volumeEnvelopeAlt's value scales its amplitude.
			int currentVolume = volumeEnvelope.step(sampleCount);
			int currentVolumeAlt = volumeEnvelopeAlt.step(sampleCount);
			if (vibratoEnvelope != null) {
				int vibratoValue = vibratoEnvelope.step(sampleCount);
				int vibratoOffset
					= oscillate(vibratoPhase, vibratoEnvelopeAlt.step(sampleCount),
								vibratoEnvelope.form);
				// Vibrato adds half its oscillation to the phase-rate value, so it modulates
				// pitch, and its own phase advances by the envelope-scaled step plus the base
				// step.
				currentVolume += vibratoOffset >> 1;
				vibratoPhase += ((vibratoValue * vibratoStep >> 16) + vibratoBase);
			}
			if (tremoloEnvelope != null) {
				int tremoloValue = tremoloEnvelope.step(sampleCount);
				int tremoloOffset
					= oscillate(tremoloPhase, tremoloEnvelopeAlt.step(sampleCount),
								tremoloEnvelope.form);
				// Tremolo scales amplitude by (offset/2 + 32768)/32768: offset 0 leaves it
				// unchanged and offset 32768 makes it 1.5 times.
				currentVolumeAlt
					= (currentVolumeAlt * ((tremoloOffset >> 1) + 32768) >> 15);
				tremoloPhase += (tremoloValue * tremoloStep >> 16) + tremoloBase;
			}
			for (int element = 0; element < 5; element++) {
				if (volumes[element] != 0) {
					int target = sample + startOffsets[element];
					// A delayed partial writes at sample plus its offset and drops whatever would
					// land past the end, while the envelopes still step once per sample.
					if (target < sampleCount) {
						renderBuffer[target]
							+= (oscillate(phases[element],
										  currentVolumeAlt * volumeSteps[element] >> 15,
										  volumeEnvelope.form));
						phases[element] += ((currentVolume * pitchSteps[element] >> 16) + scratchOffsets[element]);
					}
				}
			}
		}
		if (pitchEnvelope != null) {
			pitchEnvelope.reset();
			pitchEnvelopeAlt.reset();
			int gateOffset = 0;
			int gateCounter = 0;
			// The counter gains 256 per sample and flips state when it reaches a threshold
			// interpolated between pitchEnvelope's start and end; state 1, the initial one, zeroes
			// samples. With start and end both 2560 it flips every 10 samples: positions 0–8 are
			// zeroed, 9–18 kept, 19–28 zeroed, and so on.
			int gateOpen = 1;
			for (int position = 0; position < sampleCount; position++) {
				int currentPitch = pitchEnvelope.step(sampleCount);
				int currentPitchAlt = pitchEnvelopeAlt.step(sampleCount);
				int gateThreshold;
				if (gateOpen != 0)
					gateThreshold = (pitchEnvelope.start
							 + ((pitchEnvelope.end - pitchEnvelope.start)
								* currentPitch >> 8));
				else
					gateThreshold = (pitchEnvelope.start
							 + ((pitchEnvelope.end - pitchEnvelope.start) * currentPitchAlt >> 8));
				gateCounter += 256;
				if (gateCounter >= gateThreshold) {
					gateCounter = 0;
					gateOpen = gateOpen != 0 ? 0 : 1;
				}
				if (gateOpen != 0) {
					renderBuffer[position] = 0;
				}
			}
		}
		if (reverbDelay > 0 && reverbMix > 0) {
			int delaySamples = (int) (reverbDelay * samplesPerMs);
			// Working forward in place means a delayed sample already carries its own echo, so
			// echoes repeat and fade by reverbMix/100 each time. For example, delay 100 at 22.05
			// samples per ms with mix 50 adds half of the sample 2205 earlier.
			for (int sample = delaySamples; sample < sampleCount; sample++)
				renderBuffer[sample]
					+= (renderBuffer[sample - delaySamples] * reverbMix / 100);
		}
		// The filter runs only when the ResonatorBank reports at least one forward or feedback
		// count.
		if (reverb.counts[0] > 0 || reverb.counts[1] > 0) {
			reverbEnvelope.reset();
			int currentReverb = reverbEnvelope.step(sampleCount + 1);
			int forwardOrder = reverb.compute(0, currentReverb / 65536.0F);
			int feedbackOrder = reverb.compute(1, currentReverb / 65536.0F);
			// Each output mixes forwardOrder upcoming samples, still unfiltered because they lie
			// ahead, with feedbackOrder earlier outputs that are already overwritten, using long
			// products shifted by 16. The filter is skipped when the buffer is shorter than both
			// orders together.
			if (sampleCount >= forwardOrder + feedbackOrder) {
				int position = 0;
				int limit = feedbackOrder;
				if (limit > sampleCount - forwardOrder)
					limit = sampleCount - forwardOrder;
				// The first feedbackOrder outputs have fewer earlier samples, so their feedback
				// taps stop at position.
				for (/**/; position < limit; position++) {
					int filtered = (int) (((long) renderBuffer[position + forwardOrder]
										  * ResonatorBank.forwardMultiplier)
									   >> 16);
					for (int element = 0; element < forwardOrder; element++)
						filtered += (int) (((long) renderBuffer[position + forwardOrder - 1
															 - element]
											  * ResonatorBank.coefficients[0][element])
										>> 16);
					for (int element = 0; element < position; element++)
						filtered -= (int) (((long) renderBuffer[position - 1 - element]
											  * ResonatorBank.coefficients[1][element])
										>> 16);
					renderBuffer[position] = filtered;
					currentReverb = reverbEnvelope.step(sampleCount + 1);
				}
				// Orders are recomputed from reverbEnvelope at each 128-sample boundary, so the
				// filter follows the envelope block by block.
				limit = 128;
				for (;;) {
					if (limit > sampleCount - forwardOrder)
						limit = sampleCount - forwardOrder;
					for (/**/; position < limit; position++) {
						int filtered = (int) (((long) renderBuffer[position + forwardOrder]
											  * ResonatorBank.forwardMultiplier)
									   >> 16);
						for (int element = 0; element < forwardOrder; element++)
							filtered += (int) (((long) renderBuffer[position + forwardOrder - 1
																 - element]
												  * ResonatorBank.coefficients[0][element])
											>> 16);
						for (int element = 0; element < feedbackOrder; element++)
							filtered -= (int) (((long) renderBuffer[position - 1 - element]
												  * ResonatorBank.coefficients[1][element])
											>> 16);
						renderBuffer[position] = filtered;
						currentReverb = reverbEnvelope.step(sampleCount + 1);
					}
					if (position < sampleCount - forwardOrder) {
						forwardOrder = reverb.compute(0, currentReverb / 65536.0F);
						feedbackOrder = reverb.compute(1, currentReverb / 65536.0F);
						limit += 128;
					} else
						break;
				}
				// The last outputs lack future input, so the forward taps start where their index
				// would reach sampleCount and the forwardMultiplier term is dropped.
				for (/**/; position < sampleCount; position++) {
					int filtered = 0;
					for (int element
							 = position + forwardOrder - sampleCount;
						 element < forwardOrder; element++)
						filtered += (int) (((long) renderBuffer[position + forwardOrder - 1
															 - element]
											  * ResonatorBank.coefficients[0][element])
										>> 16);
					for (int element = 0; element < feedbackOrder; element++)
						filtered -= (int) (((long) renderBuffer[position - 1 - element]
											  * ResonatorBank.coefficients[1][element])
										>> 16);
					renderBuffer[position] = filtered;
					reverbEnvelope.step(sampleCount + 1);
				}
			}
		}
		// Clamping keeps every sample in the signed 16-bit range that callers shift down.
		for (int sample = 0; sample < sampleCount; sample++) {
			if (renderBuffer[sample] < -32768)
				renderBuffer[sample] = -32768;
			if (renderBuffer[sample] > 32767)
				renderBuffer[sample] = 32767;
		}
		return renderBuffer;
	}

	/**
	 * Nulls all eight static tables and scratch arrays that every instance shares.
	 */
	public static void clearBuffers() {
		renderBuffer = null;
		noiseTable = null;
		sineTable = null;
		phases = null;
		startOffsets = null;
		pitchSteps = null;
		volumeSteps = null;
		scratchOffsets = null;
	}

	/**
	 * Reads in a fixed order: two envelopes, three optional envelope pairs, partials, echo delay
	 * and mix, duration, start, then the ResonatorBank with its envelope. The order must match the
	 * encoded data.
	 */
	final void decode(ByteReader buffer) {
		volumeEnvelope = new SoundEnvelope();
		volumeEnvelope.decode(buffer);
		volumeEnvelopeAlt = new SoundEnvelope();
		volumeEnvelopeAlt.decode(buffer);
		// A nonzero byte marks a pair as present and is stepped back over so the envelope's decode
		// reads it again; a zero byte is consumed as the absence marker and leaves the pair null.
		if (buffer.readUnsignedByte(-17416) != 0) {
			buffer.position--;
			vibratoEnvelope = new SoundEnvelope();
			vibratoEnvelope.decode(buffer);
			vibratoEnvelopeAlt = new SoundEnvelope();
			vibratoEnvelopeAlt.decode(buffer);
		}
		if (buffer.readUnsignedByte(-17416) != 0) {
			buffer.position--;
			tremoloEnvelope = new SoundEnvelope();
			tremoloEnvelope.decode(buffer);
			tremoloEnvelopeAlt = new SoundEnvelope();
			tremoloEnvelopeAlt.decode(buffer);
		}
		if (buffer.readUnsignedByte(-17416) != 0) {
			buffer.position--;
			pitchEnvelope = new SoundEnvelope();
			pitchEnvelope.decode(buffer);
			pitchEnvelopeAlt = new SoundEnvelope();
			pitchEnvelopeAlt.decode(buffer);
		}
		// Partials end at a zero volume byte; a sixth nonzero volume throws IllegalStateException
		// because the arrays hold five.
		for (int element = 0; element < 10; element++) {
			int volume = buffer.readByte(255);
			if (volume == 0)
				break;
			if (element >= volumes.length)
				throw new IllegalStateException();
			volumes[element] = volume;
			pitchOffsets[element] = buffer.readSmart((byte) 123);
			delays[element] = buffer.readByte(255);
		}
		reverbDelay = buffer.readByte(255);
		reverbMix = buffer.readByte(255);
		duration = buffer.readUnsignedShort((byte) 114);
		start = buffer.readUnsignedShort((byte) 117);
		reverb = new ResonatorBank();
		reverbEnvelope = new SoundEnvelope();
		reverb.decode(buffer, reverbEnvelope);
	}

	/**
	 * Only the low 15 bits of phase count, so one cycle is 32768 units. Form 1 is a square wave,
	 * +amplitude for the first half cycle and -amplitude for the second. Form 2 reads the sine
	 * table. Form 3 ramps from -amplitude at phase 0 through 0 at 16384. Form 4 reads the ±1 noise
	 * table, one entry per 2607 phase units. Any other form gives 0.
	 */
	private final int oscillate(int phase, int amplitude, int form) {
		if (form == 1) {
			if ((phase & 32767) < 16384)
				return amplitude;
			return -amplitude;
		}
		if (form == 2)
			return sineTable[phase & 32767] * amplitude >> 14;
		if (form == 3)
			return ((phase & 32767) * amplitude >> 14) - amplitude;
		if (form == 4)
			return noiseTable[phase / 2607 & 32767] * amplitude;
		return 0;
	}

	private int[] delays;

	private int[] volumes;

	int duration;

	private static int[] noiseTable = new int[32768];

	private SoundEnvelope vibratoEnvelope;

	private int[] pitchOffsets = new int[5];

	private SoundEnvelope volumeEnvelopeAlt;

	private int reverbMix;

	private int reverbDelay;

	private SoundEnvelope vibratoEnvelopeAlt;

	private static int[] startOffsets;

	private static int[] renderBuffer;

	private static int[] scratchOffsets;

	private SoundEnvelope pitchEnvelope;

	private static int[] volumeSteps;

	int start;

	private static int[] phases;

	private SoundEnvelope pitchEnvelopeAlt;

	private SoundEnvelope volumeEnvelope;

	private SoundEnvelope tremoloEnvelopeAlt;

	private SoundEnvelope tremoloEnvelope;

	private static int[] pitchSteps;

	private ResonatorBank reverb;

	private SoundEnvelope reverbEnvelope;

	private static int[] sineTable;

	static {
		// Seed 0 makes the noise table the same on every run, and (nextInt() & 2) - 1 yields only
		// -1 or +1.
		Random random = new Random(0L);
		for (int i = 0; i < 32768; i++)
			noiseTable[i] = (random.nextInt() & 2) - 1;
		sineTable = new int[32768];
		// Dividing by 5215.1903 spreads one sine period over the 32768 entries, matching the phase
		// mask, with a peak of 16384.
		for (int i = 0; i < 32768; i++)
			sineTable[i] = (int) (Math.sin(i / 5215.1903) * 16384.0);
		// The shared output buffer starts at 220500 ints and render enlarges it on demand.
		renderBuffer = new int[220500];
		startOffsets = new int[5];
		pitchSteps = new int[5];
		volumeSteps = new int[5];
		phases = new int[5];
		scratchOffsets = new int[5];
	}
}
