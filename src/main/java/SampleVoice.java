/**
 * Plays 8-bit sample data into an int mix buffer. Positions are fixed point with 8 fractional bits.
 */
final class SampleVoice extends VoiceBase {

  /**
   * Mixes one playing voice of 8-bit sample data into an int buffer, either mono or as interleaved
   * stereo pairs depending on AudioConfig.stereo, and moves its fixed-point position through an
   * optional loop. render chooses the loop case and calls renderForward or renderReverse once per
   * segment between loop bounds. Each of those picks a direct copy routine when stepping exactly
   * one whole sample per frame, and an interpolating one otherwise, with a ramped variant while
   * rampLength is positive. Volume and pan changes either apply at once through setTargetAndPan or
   * ramp linearly through rampTo and fadeOut, and advanceRamp finishes any rounding remainder.
   * advance moves position and ramp state without mixing, for a voice that is silent.
   */
  private int loopCount;
  /**
   * Current mono gain. Mono mixing multiplies (sample << 8) by it and shifts right by 6, so a
   * value of 64 leaves (sample << 8) unchanged.
   */
  private int amplitude;
  /**
   * Runs from 0 to 16384, and 8192 gives equal channel gains. A negative value makes the right
   * gain the negated amplitude and getPan report -1.
   */
  private int pan;
  /**
   * Exclusive loop bound in whole samples. Like loopStart, it is shifted left by 8 before being
   * compared with position.
   */
  private int loopEnd;
  /**
   * Frames left in the current linear ramp. At 0, the gains rest at values derived from target.
   */
  private int rampLength;
  /**
   * Position increment per frame in 1/256ths of a sample. Its sign is the play direction, so 0x100
   * plays forward one sample per frame and -0x100 plays backward.
   */
  private int step;
  /**
   * leftStep, ampStep and rightStep are the per-frame increments of leftGain, amplitude and
   * rightGain while rampLength is positive.
   */
  private int leftStep;
  /**
   * rightGain and leftGain are the stereo gains, derived from amplitude and pan through panGain
   * and panGainComplement.
   */
  private int rightGain;
  /**
   * Read position with 8 fractional bits. Once playback runs off either end it rests at -1 or at
   * samples.length << 8.
   */
  private int position;
  private int leftGain;
  private int ampStep;
  private int rightStep;
  /**
   * When true, the loop reverses direction at each bound instead of wrapping around.
   */
  private boolean pingPong;
  /**
   * Amplitude the voice settles at when ramping ends. Integer.MIN_VALUE marks a fade-out, which
   * unlinks the voice once every gain reaches zero.
   */
  private int target;
  /**
   * First loop sample index, inclusive.
   */
  private int loopStart;

  // Right channel gain; pan runs from 0 to 16384.
  private static final int panGain(int amp, int pan) {
    // A negative pan flips the sign of the right channel, while panGainComplement returns amp
    // unchanged for it.
    if (pan < 0) {
      return -amp;
    }
    // 0.0001220703125 is 1/8192, so pan 8192 gives amp. Worked: amp 1000 at pan 4096 gives 1000 *
    // sqrt(0.5) + 0.5, truncated to 707, while panGainComplement gives 1225. The squares of the
    // two gains sum to about 2 * amp squared.
    return (int) (amp * Math.sqrt(pan * 0.0001220703125) + 0.5);
  }

  /**
   * Changes the amplitude at once, keeps the pan and cancels any ramp.
   */
  private final synchronized void setTargetAmplitude(int t) {
    setTargetAndPan(t, getPan());
  }

  /**
   * Sets the speed but keeps the current play direction, so a reversed voice stays reversed.
   */
  final synchronized void setStep(int speed) {
    if (this.step < 0) {
      this.step = -speed;
    } else {
      this.step = speed;
    }
  }

  final int getVolume() {
    // Scales amplitude by 3/64 before taking its magnitude. For example, amplitude 4096 gives 192.
    int j = amplitude * 3 >> 6;
    // Branch-free absolute value: for a negative j, j ^ (j >> 31) is -j - 1, and j >>> 31 adds the
    // 1 back.
    int v = (j ^ j >> 31) + (j >>> 31);
    // With no loop, the level falls in proportion to how much of the sample has been played. For
    // example, 192 at the halfway position becomes 96.
    if (loopCount == 0) {
      v -= v * position / (((SampleData) source).samples.length << 8);
    } else if (loopCount >= 0) {
      // With loops still pending, the level falls by the share of the sample lying before
      // loopStart. An endless loop (negative count) keeps the full level.
      v -= v * loopStart / ((SampleData) source).samples.length;
    }
    if (v > 255) {
      return 255;
    }
    return v;
  }

  /**
   * Interpolating mono mix while stepping backward. It stops at buffer offset limit or when the
   * position reaches end, stores the final position in v and returns the offset reached. The first
   * phase blends samples[p - 1] and samples[p] by the position's fraction. Once p - 1 would drop
   * below end >> 8, the second phase uses edge as that lower neighbour, so the boundary blends
   * with a loop's other side or with silence.
   */
  private static final int mixMonoReverse(int unused0, int unused1, byte[] samples, int[] buffer, int pos, int off, int volume, int unused2, int limit, int end, SampleVoice v, int step, int edge) {
    int stop;
    // Counts the frames whose position stays at or above end + 256, where p - 1 is still in range.
    // Worked: step -256, pos 2560 and end 0 give (0 + 256 - 2560 - 256) / -256 = 10 frames, ending
    // at p = 1. A zero step never reaches end, so it runs to limit.
    if (step == 0 || (stop = off + (end + 256 - pos + step) / step) > limit) {
      stop = limit;
    }
    while (off < stop) {
      int p = pos >> 8;
      byte s0 = samples[p - 1];
      buffer[off++] += ((s0 << 8) + (samples[p] - s0) * (pos & 0xff)) * volume >> 6;
      pos += step;
    }
    // Continuing the example, pos is now 0, and (0 - 0 - 256) / -256 gives one frame that blends
    // edge with samples[0], leaving pos at -256.
    if (step == 0 || (stop = off + (end - pos + step) / step) > limit) {
      stop = limit;
    }
    int previous = edge;
    while (off < stop) {
      buffer[off++] += ((previous << 8) + (samples[pos >> 8] - previous) * (pos & 0xff)) * volume >> 6;
      pos += step;
    }
    v.position = pos;
    return off;
  }

  /**
   * Interpolating stereo mix moving forward. The buffer holds interleaved left/right pairs, so the
   * frame offset is doubled into j and halved on return. Each frame blends samples[p] and
   * samples[p + 1], and the last frames before end use edge as the following sample.
   */
  private static final int mixStereoForward(int unused0, int unused1, byte[] samples, int[] buffer, int pos, int off, int leftGain, int rightGain, int unused2, int limit, int end, SampleVoice v, int step, int edge) {
    int stop;
    // Counts the frames whose following sample p + 1 is still before end, as traced in
    // mixMonoForward.
    if (step == 0 || (stop = off + (end - pos + step - 257) / step) > limit) {
      stop = limit;
    }
    // j indexes slots, two per frame, so limit and the returned value stay in frames.
    int j = off << 1;
    int end0 = stop << 1;
    while (j < end0) {
      int p = pos >> 8;
      byte s0 = samples[p];
      int sample = (s0 << 8) + (samples[p + 1] - s0) * (pos & 0xff);
      buffer[j++] += sample * leftGain >> 6;
      buffer[j++] += sample * rightGain >> 6;
      pos += step;
    }
    if (step == 0 || (stop = (j >> 1) + (end - pos + step - 1) / step) > limit) {
      stop = limit;
    }
    end0 = stop << 1;
    int next = edge;
    while (j < end0) {
      byte s0 = samples[pos >> 8];
      int sample = (s0 << 8) + (next - s0) * (pos & 0xff);
      buffer[j++] += sample * leftGain >> 6;
      buffer[j++] += sample * rightGain >> 6;
      pos += step;
    }
    v.position = pos;
    return j >> 1;
  }

  // Unit step on a whole sample: copies samples without interpolation.
  private static final int mixMonoReverseDirect(byte[] samples, int[] buffer, int pos, int off, int volume, int unused, int limit, int end, SampleVoice v) {
    int index = pos >> 8;
    int endIndex = end >> 8;
    // Multiplying a byte by volume << 2 equals (sample << 8) * volume >> 6, the scale of the
    // interpolating routines, so switching between paths does not change loudness.
    int gain = volume << 2;
    int stop;
    if ((stop = off + index - (endIndex - 1)) > limit) {
      stop = limit;
    }
    // Lowering stop by 3 lets a group of four start only when all four frames fit. After stop is
    // restored, the tail loop copies the remaining 0 to 3 frames.
    stop -= 3;
    while (off < stop) {
      buffer[off++] += samples[index--] * gain;
      buffer[off++] += samples[index--] * gain;
      buffer[off++] += samples[index--] * gain;
      buffer[off++] += samples[index--] * gain;
    }
    stop += 3;
    while (off < stop) {
      buffer[off++] += samples[index--] * gain;
    }
    // The fraction stays zero, so the next call can take the direct path again.
    v.position = index << 8;
    return off;
  }

  /**
   * Stereo interpolation while moving backward, with leftGain and rightGain changing by leftStep
   * and rightStep each frame. It follows the same two phases as mixMonoReverse.
   */
  private static final int mixStereoReverseRamp(int unused0, int unused1, byte[] samples, int[] buffer, int pos, int off, int leftGain, int rightGain, int leftStep, int rightStep, int unused2, int limit, int end, SampleVoice v, int step, int edge) {
    // amplitude is not used per frame here. Subtracting ampStep * off now and adding ampStep *
    // done at the end moves it by ampStep times the frames mixed, keeping it in step with the
    // gains.
    v.amplitude -= v.ampStep * off;
    int stop;
    if (step == 0 || (stop = off + (end + 256 - pos + step) / step) > limit) {
      stop = limit;
    }
    int j = off << 1;
    int end0 = stop << 1;
    while (j < end0) {
      int p = pos >> 8;
      byte s0 = samples[p - 1];
      int sample = (s0 << 8) + (samples[p] - s0) * (pos & 0xff);
      buffer[j++] += sample * leftGain >> 6;
      leftGain += leftStep;
      buffer[j++] += sample * rightGain >> 6;
      rightGain += rightStep;
      pos += step;
    }
    if (step == 0 || (stop = (j >> 1) + (end - pos + step) / step) > limit) {
      stop = limit;
    }
    end0 = stop << 1;
    int previous = edge;
    while (j < end0) {
      int sample = (previous << 8) + (samples[pos >> 8] - previous) * (pos & 0xff);
      buffer[j++] += sample * leftGain >> 6;
      leftGain += leftStep;
      buffer[j++] += sample * rightGain >> 6;
      rightGain += rightStep;
      pos += step;
    }
    int done = j >> 1;
    v.amplitude += v.ampStep * done;
    v.leftGain = leftGain;
    v.rightGain = rightGain;
    v.position = pos;
    return done;
  }

  final VoiceBase getSourceUnit() {
    return null;
  }

  /**
   * Starts a linear ramp of t frames toward actualVolume at actualPan, and a t of 0 applies them
   * at once. t is capped at the largest change among amplitude and the two gains, so the biggest
   * step is at least 1. The steps are integer quotients, and advanceRamp later closes any
   * remainder with unit steps. Example: amplitude 0 to 4096 at pan 8192 with t 10000 caps t at
   * 4096 and gives steps of 1.
   */
  final synchronized void rampTo(int t, int actualVolume, int actualPan) {
    if (t == 0) {
      setTargetAndPan(actualVolume, actualPan);
      return;
    }
    int leftTarget = panGainComplement(actualVolume, actualPan);
    int rightTarget = panGain(actualVolume, actualPan);
    if (leftGain != leftTarget || rightGain != rightTarget) {
      // length becomes the largest absolute difference. It is at least 1 here because a gain
      // differs, so the divisions below never divide by zero.
      int length = actualVolume - amplitude;
      if ((amplitude - actualVolume) > length) {
        length = amplitude - actualVolume;
      }
      if ((leftTarget - leftGain) > length) {
        length = leftTarget - leftGain;
      }
      if ((leftGain - leftTarget) > length) {
        length = leftGain - leftTarget;
      }
      if ((rightTarget - rightGain) > length) {
        length = rightTarget - rightGain;
      }
      if ((rightGain - rightTarget) > length) {
        length = rightGain - rightTarget;
      }
      if (t > length) {
        t = length;
      }
      rampLength = t;
      target = actualVolume;
      pan = actualPan;
      ampStep = (actualVolume - amplitude) / t;
      leftStep = (leftTarget - leftGain) / t;
      rightStep = (rightTarget - rightGain) / t;
    } else {
      // Both gains already match their targets, so only the running ramp is cancelled.
      rampLength = 0;
    }
  }

  final VoiceBase getMixer() {
    return null;
  }

  final synchronized void rampToCurrentPan(int ticks, int actualVolume) {
    rampTo(ticks, actualVolume, getPan());
  }

  /**
   * True once position lies outside the sample data, including the resting values -1 and size that
   * are set when playback ends.
   */
  final boolean isFinished() {
    return position < 0 || position >= ((SampleData) source).samples.length << 8;
  }

  /**
   * Reports 0 while a fade-out is in progress.
   */
  final synchronized int getTarget() {
    if (target == Integer.MIN_VALUE) {
      return 0;
    }
    return target;
  }

  final synchronized int getStep() {
    if (step < 0) {
      return -step;
    }
    return step;
  }

  /**
   * Direct copy moving forward while the mono gain ramps by volumeStep per frame. The stereo gains
   * are not used per frame, so they advance in one step by the frame count computed before mixing.
   */
  private static final int mixMonoForwardDirectRamp(byte[] samples, int[] buffer, int pos, int off, int volume, int volumeStep, int unused, int limit, int end, SampleVoice v) {
    int index = pos >> 8;
    int endIndex = end >> 8;
    int gain = volume << 2;
    int gainStep = volumeStep << 2;
    int stop;
    if ((stop = off + endIndex - index) > limit) {
      stop = limit;
    }
    v.leftGain += v.leftStep * (stop - off);
    v.rightGain += v.rightStep * (stop - off);
    stop -= 3;
    while (off < stop) {
      buffer[off++] += samples[index++] * gain;
      gain += gainStep;
      buffer[off++] += samples[index++] * gain;
      gain += gainStep;
      buffer[off++] += samples[index++] * gain;
      gain += gainStep;
      buffer[off++] += samples[index++] * gain;
      gain += gainStep;
    }
    stop += 3;
    while (off < stop) {
      buffer[off++] += samples[index++] * gain;
      gain += gainStep;
    }
    // gain carries volume << 2, so shifting right by 2 restores the amplitude scale.
    v.amplitude = gain >> 2;
    v.position = index << 8;
    return off;
  }

  /**
   * Stereo form of mixMonoReverse with fixed gains. It uses the same two phases and frame counts,
   * and writes each frame to two interleaved slots.
   */
  private static final int mixStereoReverse(int unused0, int unused1, byte[] samples, int[] buffer, int pos, int off, int leftGain, int rightGain, int unused2, int limit, int end, SampleVoice v, int step, int edge) {
    int stop;
    if (step == 0 || (stop = off + (end + 256 - pos + step) / step) > limit) {
      stop = limit;
    }
    int j = off << 1;
    int end0 = stop << 1;
    while (j < end0) {
      int p = pos >> 8;
      byte s0 = samples[p - 1];
      int sample = (s0 << 8) + (samples[p] - s0) * (pos & 0xff);
      buffer[j++] += sample * leftGain >> 6;
      buffer[j++] += sample * rightGain >> 6;
      pos += step;
    }
    if (step == 0 || (stop = (j >> 1) + (end - pos + step) / step) > limit) {
      stop = limit;
    }
    end0 = stop << 1;
    int previous = edge;
    while (j < end0) {
      int sample = (previous << 8) + (samples[pos >> 8] - previous) * (pos & 0xff);
      buffer[j++] += sample * leftGain >> 6;
      buffer[j++] += sample * rightGain >> 6;
      pos += step;
    }
    v.position = pos;
    return j >> 1;
  }

  /**
   * Stereo direct copy moving backward, one sample per frame, with the same frame count as
   * mixMonoReverseDirect.
   */
  private static final int mixStereoReverseDirect(int unused0, byte[] samples, int[] buffer, int pos, int off, int leftGain, int rightGain, int unused1, int limit, int end, SampleVoice v) {
    int index = pos >> 8;
    int endIndex = end >> 8;
    int left = leftGain << 2;
    int right = rightGain << 2;
    int stop;
    if ((stop = off + index - (endIndex - 1)) > limit) {
      stop = limit;
    }
    int j = off << 1;
    int end0 = stop << 1;
    // Keeping six below the end lets a group of four frames (eight slots) start only when it fits
    // in full, since j and end0 are both even.
    end0 -= 6;
    while (j < end0) {
      byte s0 = samples[index--];
      buffer[j++] += s0 * left;
      buffer[j++] += s0 * right;
      byte s1 = samples[index--];
      buffer[j++] += s1 * left;
      buffer[j++] += s1 * right;
      byte s2 = samples[index--];
      buffer[j++] += s2 * left;
      buffer[j++] += s2 * right;
      byte s3 = samples[index--];
      buffer[j++] += s3 * left;
      buffer[j++] += s3 * right;
    }
    end0 += 6;
    while (j < end0) {
      byte s0 = samples[index--];
      buffer[j++] += s0 * left;
      buffer[j++] += s0 * right;
    }
    v.position = index << 8;
    return j >> 1;
  }

  /**
   * Moves the ramp and the position by ticks frames without mixing. It follows the same loop and
   * end rules as render but works them out in closed form.
   */
  final synchronized void advance(int ticks) {
    if (rampLength > 0) {
      // A ramp that ends within ticks snaps to target. If a fade-out ends, every gain is also
      // zeroed, the voice unlinks, and the position moves only by the frames the ramp had left.
      if (ticks >= rampLength) {
        if (target == Integer.MIN_VALUE) {
          target = 0;
          rightGain = 0;
          leftGain = 0;
          amplitude = 0;
          unlink((byte) 86);
          ticks = rampLength;
        }
        rampLength = 0;
        resetToTarget();
      } else {
        amplitude += ampStep * ticks;
        leftGain += leftStep * ticks;
        rightGain += rightStep * ticks;
        rampLength -= ticks;
      }
    }
    SampleData sample = (SampleData) source;
    int first = loopStart << 8;

    int loopEndPos = loopEnd << 8;
    int size = sample.samples.length << 8;
    // An empty or inverted loop range turns looping off by clearing loopCount.
    if (loopEndPos - first <= 0) {
      loopCount = 0;
    }

    // A position before the start while moving backward means playback already ran out, so the
    // ramp is settled and the voice unlinks. Moving forward from there instead restarts at the
    // near edge. The end of the sample is handled the same way.
    if (position < 0) {
      if (step <= 0) {
        finishRamp();
        unlink((byte) 86);
        return;
      }
      position = 0;
    }
    if (position >= size) {
      if (step >= 0) {
        finishRamp();
        unlink((byte) 86);
        return;
      }
      position = size - 1;
    }
    // The whole distance is added first, and the branches below fold any overshoot back into the
    // loop.
    position += step * ticks;
    if (loopCount < 0) {
      if (pingPong) {
        if (step < 0) {
          if (position >= first) {
            return;
          }
          // Mirrors the overshoot around first. Worked: position 2500 with first 2560 becomes 2560
          // + 59 = 2619, and the direction flips.
          position = first + ((first) - 1 - position);
          step = -step;
        }
        // Reflects alternately off loopEndPos and first until the position lies inside the loop,
        // flipping the direction at each reflection.
        while (position >= loopEndPos) {
          position = loopEndPos + ((loopEndPos) - 1 - position);
          step = -step;
          if (position >= first) {
            return;
          }
          position = first + ((first) - 1 - position);
          step = -step;
        }
        return;
      } else if (step < 0) {
        if (position >= first) {
          return;
        }

        // Backward wrap: the amount read past first is taken modulo the loop length and measured
        // back from loopEndPos - 1.
        var allowance = ((loopEndPos - 1 - position) % (loopEndPos - first));
        // Worked: a loop from 2560 to 5120 and position 2500 give 2619 % 2560 = 59, so position
        // becomes 5060, 60 below loopEndPos just as it was 60 below first.
        position = (loopEndPos - 1 - allowance);
        return;
      } else {
        if (position < loopEndPos) {
          return;
        }
        // Forward wrap. Worked: position 5200 in a 2560 to 5120 loop becomes 2560 + 2640 % 2560 =
        // 2640.
        position = (first + ((position - first) % (loopEndPos - first)));
        return;
      }
    }
    // A finite count drops by one per reflection or wrap. When it runs out, control falls through
    // to the final pass, which plays on to the sample's end in the current direction.
    loops:
    if (loopCount > 0) {
      if (pingPong) {
        if (step < 0) {
          if (position >= first) {
            return;
          }
          position = first + ((first) - 1 - position);
          step = -step;
          loopCount--;
          if (loopCount == 0) {
            break loops;
          }
        }
        do {
          if (position < loopEndPos) {
            return;
          }
          position = loopEndPos + ((loopEndPos) - 1 - position);
          step = -step;
          loopCount--;
          if (loopCount == 0) {
            break;
          }
          if (position >= first) {
            return;
          }
          position = first + ((first) - 1 - position);
          step = -step;
          loopCount--;
        } while (loopCount != 0);
      } else if (step < 0) {
        if (position >= first) {
          return;
        }

        // allowance is the number of loop lengths the overshoot spans. If fewer than loopCount
        // remain, all of them are wrapped. Otherwise only loopCount wraps are applied, and
        // playback continues past the loop.
        var allowance = (((loopEndPos) - 1 - position) / (loopEndPos - first));
        if (allowance < loopCount) {
          position = (((loopEndPos - first) * allowance) + position);
          loopCount -= allowance;
          return;
        }
        position = (((loopEndPos - first) * loopCount) + position);
        loopCount = 0;
      } else {
        if (position < loopEndPos) {
          return;
        }

        // Same as the backward case, measured forward from first. Position 5200 in a 2560 to 5120
        // loop gives allowance 1.
        var allowance = ((position - first) / (loopEndPos - first));
        if (allowance < loopCount) {
          position = (position - ((loopEndPos - first) * allowance));
          loopCount -= allowance;
          return;
        }
        position = (position - ((loopEndPos - first) * loopCount));
        loopCount = 0;
      }
    }
    // Past the data: the position rests at -1 or size, the ramp settles and the voice unlinks.
    if (step < 0) {
      if (position < 0) {
        position = -1;
        finishRamp();
        unlink((byte) 86);
      }
    } else if (position >= size) {
      position = size;
      finishRamp();
      unlink((byte) 86);
    }
  }

  /**
   * Stereo direct copy moving forward, one sample per frame, with fixed gains. It has the same
   * structure as mixMonoForwardDirect.
   */
  private static final int mixStereoForwardDirect(int unused0, byte[] samples, int[] buffer, int pos, int off, int leftGain, int rightGain, int unused1, int limit, int end, SampleVoice v) {
    int index = pos >> 8;
    int endIndex = end >> 8;
    int left = leftGain << 2;
    int right = rightGain << 2;
    int stop;
    if ((stop = off + endIndex - index) > limit) {
      stop = limit;
    }
    int j = off << 1;
    int end0 = stop << 1;
    end0 -= 6;
    while (j < end0) {
      byte s0 = samples[index++];
      buffer[j++] += s0 * left;
      buffer[j++] += s0 * right;
      byte s1 = samples[index++];
      buffer[j++] += s1 * left;
      buffer[j++] += s1 * right;
      byte s2 = samples[index++];
      buffer[j++] += s2 * left;
      buffer[j++] += s2 * right;
      byte s3 = samples[index++];
      buffer[j++] += s3 * left;
      buffer[j++] += s3 * right;
    }
    end0 += 6;
    while (j < end0) {
      byte s0 = samples[index++];
      buffer[j++] += s0 * left;
      buffer[j++] += s0 * right;
    }
    v.position = index << 8;
    return j >> 1;
  }

  /**
   * Clamps to the range -1 to size in fixed point. Those two ends are the values isFinished treats
   * as out of range.
   */
  final synchronized void setPosition(int p) {
    int j = ((SampleData) source).samples.length << 8;
    if (p < -1) {
      p = -1;
    }
    if (p > j) {
      p = j;
    }
    position = p;
  }

  // Mixes while the position moves forward; returns the buffer offset reached.
  final private int renderForward(int[] buffer, int off, int end, int limit, int edge) {
    int o;
    do {
      // With no ramp, step 0x100 on a whole sample uses the copy routines. Any other step or a
      // fractional position interpolates.
      if (rampLength <= 0) {
        if (step == 0x100 && (position & 0xff) == 0) {
          if (AudioConfig.stereo) {
            return mixStereoForwardDirect(0, ((SampleData) source).samples, buffer, position, off, leftGain, rightGain, 0, limit, end, this);
          }
          return mixMonoForwardDirect(((SampleData) source).samples, buffer, position, off, amplitude, 0, limit, end, this);
        }
        if (AudioConfig.stereo) {
          return mixStereoForward(0, 0, ((SampleData) source).samples, buffer, position, off, leftGain, rightGain, 0, limit, end, this, step, edge);
        }
        return mixMonoForward(0, 0, ((SampleData) source).samples, buffer, position, off, amplitude, 0, limit, end, this, step, edge);
      }
      // A ramp segment mixes at most rampLength frames, so o caps the buffer bound at the ramp's
      // end.
      o = off + rampLength;
      if (o > limit) {
        o = limit;
      }
      // Adding the start offset here and subtracting the returned offset below reduces rampLength
      // by the frames actually mixed.
      rampLength += off;
      if (step == 0x100 && (position & 0xff) == 0) {
        if (AudioConfig.stereo) {
          off = mixStereoForwardDirectRamp(0, ((SampleData) source).samples, buffer, position, off, leftGain, rightGain, leftStep, rightStep, 0, o, end, this);
        } else {
          off = mixMonoForwardDirectRamp(((SampleData) source).samples, buffer, position, off, amplitude, ampStep, 0, o, end, this);
        }
      } else if (AudioConfig.stereo) {
        off = mixStereoForwardRamp(0, 0, ((SampleData) source).samples, buffer, position, off, leftGain, rightGain, leftStep, rightStep, 0, o, end, this, step, edge);
      } else {
        off = mixMonoForwardRamp(0, 0, ((SampleData) source).samples, buffer, position, off, amplitude, ampStep, 0, o, end, this, step, edge);
      }
      rampLength -= off;
      // A nonzero value means the buffer or the position bound stopped mixing before the ramp
      // ended, so render decides what comes next.
      if (rampLength != 0) {
        return off;
      }
    } while (!advanceRamp());
    return limit;
  }

  /**
   * Stereo interpolation moving forward with gains ramped per frame. amplitude moves in bulk, as
   * in mixStereoReverseRamp.
   */
  private static final int mixStereoForwardRamp(int unused0, int unused1, byte[] samples, int[] buffer, int pos, int off, int leftGain, int rightGain, int leftStep, int rightStep, int unused2, int limit, int end, SampleVoice v, int step, int edge) {
    v.amplitude -= v.ampStep * off;
    int stop;
    if (step == 0 || (stop = off + (end - pos + step - 257) / step) > limit) {
      stop = limit;
    }
    int j = off << 1;
    int end0 = stop << 1;
    while (j < end0) {
      int p = pos >> 8;
      byte s0 = samples[p];
      int sample = (s0 << 8) + (samples[p + 1] - s0) * (pos & 0xff);
      buffer[j++] += sample * leftGain >> 6;
      leftGain += leftStep;
      buffer[j++] += sample * rightGain >> 6;
      rightGain += rightStep;
      pos += step;
    }
    if (step == 0 || (stop = (j >> 1) + (end - pos + step - 1) / step) > limit) {
      stop = limit;
    }
    end0 = stop << 1;
    int next = edge;
    while (j < end0) {
      byte s0 = samples[pos >> 8];
      int sample = (s0 << 8) + (next - s0) * (pos & 0xff);
      buffer[j++] += sample * leftGain >> 6;
      leftGain += leftStep;
      buffer[j++] += sample * rightGain >> 6;
      rightGain += rightStep;
      pos += step;
    }
    int done = j >> 1;
    v.amplitude += v.ampStep * done;
    v.leftGain = leftGain;
    v.rightGain = rightGain;
    v.position = pos;
    return done;
  }

  final synchronized void setLoopCount(int loops) {
    // A negative value loops endlessly, a positive value allows that many wraps or reflections,
    // and 0 plays straight through. render and advance reset it to 0 when loopEnd is not after
    // loopStart.
    loopCount = loops;
  }

  final synchronized void setVolumeScaled(int volume) {
    // Multiplies by 64 and applies at once, so a volume of 64 becomes amplitude 4096.
    setTargetAndPan(volume << 6, getPan());
  }

  /**
   * Interpolating mono mix moving forward. The first phase blends samples[p] and samples[p + 1].
   * Frames whose p + 1 would reach end use edge as the following sample instead.
   */
  private static final int mixMonoForward(int unused0, int unused1, byte[] samples, int[] buffer, int pos, int off, int volume, int unused2, int limit, int end, SampleVoice v, int step, int edge) {
    int stop;
    // Worked: step 256, pos 0 and end 2560 give (2560 + 256 - 257) / 256 = 9 frames reading up to
    // samples[9]. The second phase then gives (2560 - 2304 + 255) / 256 = 1 frame at p = 9 that
    // blends toward edge, ending at pos 2560.
    if (step == 0 || (stop = off + (end - pos + step - 257) / step) > limit) {
      stop = limit;
    }
    while (off < stop) {
      int p = pos >> 8;
      byte s0 = samples[p];
      // (s0 << 8) plus the difference times the 8-bit fraction is linear interpolation on a 16-bit
      // scale. Multiplying by volume and shifting right by 6 applies the gain.
      buffer[off++] += ((s0 << 8) + (samples[p + 1] - s0) * (pos & 0xff)) * volume >> 6;
      pos += step;
    }
    if (step == 0 || (stop = off + (end - pos + step - 1) / step) > limit) {
      stop = limit;
    }
    int next = edge;
    while (off < stop) {
      byte s0 = samples[pos >> 8];
      buffer[off++] += ((s0 << 8) + (next - s0) * (pos & 0xff)) * volume >> 6;
      pos += step;
    }
    v.position = pos;
    return off;
  }

  /**
   * Stereo direct copy moving forward with gains ramped per frame on the << 2 scale. amplitude is
   * advanced once for the precomputed frame count.
   */
  private static final int mixStereoForwardDirectRamp(int unused0, byte[] samples, int[] buffer, int pos, int off, int leftGain, int rightGain, int leftStep, int rightStep, int unused1, int limit, int end, SampleVoice v) {
    int index = pos >> 8;
    int endIndex = end >> 8;
    int left = leftGain << 2;
    int right = rightGain << 2;
    int leftDelta = leftStep << 2;
    int rightDelta = rightStep << 2;
    int stop;
    if ((stop = off + endIndex - index) > limit) {
      stop = limit;
    }
    v.amplitude += v.ampStep * (stop - off);
    int j = off << 1;
    int end0 = stop << 1;
    end0 -= 6;
    while (j < end0) {
      byte s0 = samples[index++];
      buffer[j++] += s0 * left;
      left += leftDelta;
      buffer[j++] += s0 * right;
      right += rightDelta;
      byte s1 = samples[index++];
      buffer[j++] += s1 * left;
      left += leftDelta;
      buffer[j++] += s1 * right;
      right += rightDelta;
      byte s2 = samples[index++];
      buffer[j++] += s2 * left;
      left += leftDelta;
      buffer[j++] += s2 * right;
      right += rightDelta;
      byte s3 = samples[index++];
      buffer[j++] += s3 * left;
      left += leftDelta;
      buffer[j++] += s3 * right;
      right += rightDelta;
    }
    end0 += 6;
    while (j < end0) {
      byte s0 = samples[index++];
      buffer[j++] += s0 * left;
      left += leftDelta;
      buffer[j++] += s0 * right;
      right += rightDelta;
    }
    // Shifting right by 2 returns the gains to their stored scale and drops any low bits.
    v.leftGain = left >> 2;
    v.rightGain = right >> 2;
    v.position = index << 8;
    return j >> 1;
  }

  // Mixes while the position moves backward; returns the buffer offset reached.
  final private int renderReverse(int[] buffer, int off, int end, int limit, int edge) {
    int o;
    do {
      if (rampLength <= 0) {
        // Mirrors renderForward: the copy routines apply only at step -0x100 on a whole sample.
        if (step == -0x100 && (position & 0xff) == 0) {
          if (AudioConfig.stereo) {
            return mixStereoReverseDirect(0, ((SampleData) source).samples, buffer, position, off, leftGain, rightGain, 0, limit, end, this);
          }
          return mixMonoReverseDirect(((SampleData) source).samples, buffer, position, off, amplitude, 0, limit, end, this);
        }
        if (AudioConfig.stereo) {
          return mixStereoReverse(0, 0, ((SampleData) source).samples, buffer, position, off, leftGain, rightGain, 0, limit, end, this, step, edge);
        }
        return mixMonoReverse(0, 0, ((SampleData) source).samples, buffer, position, off, amplitude, 0, limit, end, this, step, edge);
      }
      o = off + rampLength;
      if (o > limit) {
        o = limit;
      }
      rampLength += off;
      if (step == -0x100 && (position & 0xff) == 0) {
        if (AudioConfig.stereo) {
          off = mixStereoReverseDirectRamp(0, ((SampleData) source).samples, buffer, position, off, leftGain, rightGain, leftStep, rightStep, 0, o, end, this);
        } else {
          off = mixMonoReverseDirectRamp(((SampleData) source).samples, buffer, position, off, amplitude, ampStep, 0, o, end, this);
        }
      } else if (AudioConfig.stereo) {
        off = mixStereoReverseRamp(0, 0, ((SampleData) source).samples, buffer, position, off, leftGain, rightGain, leftStep, rightStep, 0, o, end, this, step, edge);
      } else {
        off = mixMonoReverseRamp(0, 0, ((SampleData) source).samples, buffer, position, off, amplitude, ampStep, 0, o, end, this, step, edge);
      }
      rampLength -= off;
      if (rampLength != 0) {
        return off;
      }
    } while (!advanceRamp());
    return limit;
  }

  /**
   * Mixes length frames starting at buffer offset off and splits the work at each loop bound. Each
   * segment calls renderForward or renderReverse with a position bound, the buffer end and the
   * sample that neighbours that bound. It then folds the position back into the loop by reflecting
   * or wrapping. A segment that returns with the position still inside the loop has filled the
   * buffer.
   */
  final synchronized void render(int[] buffer, int off, int length) {
    // A silent, settled voice is not mixed, but its position still advances so it stays in time.
    if (target == 0 && rampLength == 0) {
      advance(length);
      return;
    }
    SampleData sample = (SampleData) source;
    int first = loopStart << 8;
    int loopEndPos = loopEnd << 8;
    int size = sample.samples.length << 8;
    int loopLength = loopEndPos - first;
    if (loopLength <= 0) {
      loopCount = 0;
    }
    int index = off;
    // This end is the buffer bound and is passed as the helpers' limit, while their end parameter
    // is a fixed-point position bound.
    int end = length + off;
    if (position < 0) {
      if (step <= 0) {
        finishRamp();
        unlink((byte) 86);
        return;
      }
      position = 0;
    }
    if (position >= size) {
      if (step >= 0) {
        finishRamp();
        unlink((byte) 86);
        return;
      }
      position = size - 1;
    }
    if (loopCount < 0) {
      if (pingPong) {
        if (step < 0) {
          // In a ping-pong loop the sample beyond each bound is the one just inside it, mirrored,
          // so samples[loopStart] and samples[loopEnd - 1] serve as edges.
          index = renderReverse(buffer, index, first, end, sample.samples[loopStart]);
          if (position >= first) {
            return;
          }
          // Reflects the overshoot back inside, as in advance, and turns forward.
          position = first + first - 1 - position;
          step = -step;
        }
        while (true) {
          index = renderForward(buffer, index, loopEndPos, end, sample.samples[loopEnd - 1]);
          if (position < loopEndPos) {
            return;
          }
          position = loopEndPos + loopEndPos - 1 - position;
          step = -step;
          index = renderReverse(buffer, index, first, end, sample.samples[loopStart]);
          if (position >= first) {
            return;
          }
          position = first + first - 1 - position;
          step = -step;
        }
      }
      if (step < 0) {
        while (true) {
          // A wrapping loop read backward reaches loopEnd - 1 right after loopStart, so that
          // sample is the lower neighbour.
          index = renderReverse(buffer, index, first, end, sample.samples[loopEnd - 1]);
          if (position >= first) {
            return;
          }
          position = loopEndPos - 1 - (loopEndPos - 1 - position) % loopLength;
        }
      }
      while (true) {
        // Moving forward, the sample after loopEnd - 1 is loopStart.
        index = renderForward(buffer, index, loopEndPos, end, sample.samples[loopStart]);
        if (position < loopEndPos) {
          return;
        }
        position = first + (position - first) % loopLength;
      }
    }
    loops:
    if (loopCount > 0) {
      if (pingPong) {
        if (step < 0) {
          index = renderReverse(buffer, index, first, end, sample.samples[loopStart]);
          if (position >= first) {
            return;
          }
          position = first + first - 1 - position;
          step = -step;
          if (--loopCount == 0) {
            break loops;
          }
        }
        do {
          index = renderForward(buffer, index, loopEndPos, end, sample.samples[loopEnd - 1]);
          if (position < loopEndPos) {
            return;
          }
          position = loopEndPos + loopEndPos - 1 - position;
          step = -step;
          if (--loopCount == 0) {
            break;
          }
          index = renderReverse(buffer, index, first, end, sample.samples[loopStart]);
          if (position >= first) {
            return;
          }
          position = first + first - 1 - position;
          step = -step;
        } while (--loopCount != 0);
      } else if (step < 0) {
        while (true) {
          index = renderReverse(buffer, index, first, end, sample.samples[loopEnd - 1]);
          if (position >= first) {
            return;
          }
          // passes is the number of loop lengths needed to bring position back to or above first.
          // If loopCount runs out first, the voice leaves the loop and plays on down to the start.
          int passes = (loopEndPos - 1 - position) / loopLength;
          if (passes >= loopCount) {
            position += loopLength * loopCount;
            loopCount = 0;
            break loops;
          }
          position += loopLength * passes;
          loopCount -= passes;
        }
      } else {
        while (true) {
          index = renderForward(buffer, index, loopEndPos, end, sample.samples[loopStart]);
          if (position < loopEndPos) {
            return;
          }
          // The forward count: loop lengths to subtract so that position falls below loopEndPos
          // again.
          int passes = (position - first) / loopLength;
          if (passes >= loopCount) {
            position -= loopLength * loopCount;
            loopCount = 0;
            break;
          }
          position -= loopLength * passes;
          loopCount -= passes;
        }
      }
    }
    // Final pass with no loop left: plays to the ends of the data, blending toward 0 beyond them.
    // If an end was reached, the position rests at -1 or size and the voice unlinks.
    if (step < 0) {
      renderReverse(buffer, index, 0, end, 0);
      if (position < 0) {
        position = -1;
        finishRamp();
        unlink((byte) 86);
      }
    } else {
      renderForward(buffer, index, size, end, 0);
      if (position >= size) {
        position = size;
        finishRamp();
        unlink((byte) 86);
      }
    }
  }

  /**
   * Ends any running ramp at once by jumping to target, and a fade-out target becomes 0. Does
   * nothing when no ramp is running.
   */
  private final void finishRamp() {
    if (rampLength != 0) {
      if (target == Integer.MIN_VALUE) {
        target = 0;
      }
      rampLength = 0;
      resetToTarget();
    }
  }

  /**
   * Mono interpolation moving forward with amplitude ramped per frame. The unused stereo gains
   * move by their steps for the frames mixed: subtract for off now, then add for the final offset.
   */
  private static final int mixMonoForwardRamp(int unused0, int unused1, byte[] samples, int[] buffer, int pos, int off, int volume, int volumeStep, int unused2, int limit, int end, SampleVoice v, int step, int edge) {
    v.leftGain -= v.leftStep * off;
    v.rightGain -= v.rightStep * off;
    int stop;
    if (step == 0 || (stop = off + (end - pos + step - 257) / step) > limit) {
      stop = limit;
    }
    while (off < stop) {
      int p = pos >> 8;
      byte s0 = samples[p];
      buffer[off++] += ((s0 << 8) + (samples[p + 1] - s0) * (pos & 0xff)) * volume >> 6;
      volume += volumeStep;
      pos += step;
    }
    if (step == 0 || (stop = off + (end - pos + step - 1) / step) > limit) {
      stop = limit;
    }
    int next = edge;
    while (off < stop) {
      byte s0 = samples[pos >> 8];
      buffer[off++] += ((s0 << 8) + (next - s0) * (pos & 0xff)) * volume >> 6;
      volume += volumeStep;
      pos += step;
    }
    v.leftGain += v.leftStep * off;
    v.rightGain += v.rightStep * off;
    v.amplitude = volume;
    v.position = pos;
    return off;
  }

  /**
   * Returns 0 for a voice that is silent and not ramping, which is the case render skips, and 1
   * otherwise.
   */
  final int getActiveState() {
    if (target == 0 && rampLength == 0) {
      return 0;
    }
    return 1;
  }

  final synchronized int getPan() {
    if (pan < 0) {
      return -1;
    }
    return pan;
  }

  /**
   * Builds a voice only when the sample array has at least one entry, and returns null otherwise.
   */
  static final SampleVoice create(SampleData sample, int step, int volume, int pan) {
    if (sample.samples != null && sample.samples.length != 0) {
      return new SampleVoice(sample, step, volume, pan);
    }
    return null;
  }

  /**
   * Sets amplitude and both gains straight to target at the current pan, without changing
   * rampLength.
   */
  private final void resetToTarget() {
    amplitude = target;
    leftGain = panGainComplement(target, pan);
    rightGain = panGain(target, pan);
  }

  // Sets up the next ramp step towards the target; true once a fade-out has ended.
  private final boolean advanceRamp() {
    int volume = target;
    int right;
    int left;
    if (volume == Integer.MIN_VALUE) {
      right = 0;
      left = 0;
      volume = 0;
    } else {
      left = panGainComplement(volume, pan);
      right = panGain(volume, pan);
    }
    // All targets reached exactly. A fade-out zeroes everything, unlinks the voice and returns
    // true. Otherwise the gains are settled and no ramp remains.
    if (amplitude == volume && leftGain == left && rightGain == right) {
      if (target == Integer.MIN_VALUE) {
        target = 0;
        rightGain = 0;
        leftGain = 0;
        amplitude = 0;
        unlink((byte) 86);
        return true;
      }
      resetToTarget();
      return false;
    }
    // Otherwise a unit-step ramp moves each unequal value by 1 per frame, for the shortest
    // remaining distance among them. Example: amplitude 100 to 103 and left 50 to 52, with right
    // settled, give 2 frames, then a further 1-frame ramp for amplitude.
    if (amplitude < volume) {
      ampStep = 1;
      rampLength = volume - amplitude;
    } else if (amplitude > volume) {
      ampStep = -1;
      rampLength = amplitude - volume;
    } else {
      ampStep = 0;
    }
    if (leftGain < left) {
      leftStep = 1;
      // rampLength is still 0 here only when amplitude needed no change, so this distance starts
      // the minimum.
      if (rampLength == 0 || rampLength > left - leftGain) {
        rampLength = left - leftGain;
      }
    } else if (leftGain > left) {
      leftStep = -1;
      if (rampLength == 0 || rampLength > leftGain - left) {
        rampLength = leftGain - left;
      }
    } else {
      leftStep = 0;
    }
    if (rightGain < right) {
      rightStep = 1;
      if (rampLength == 0 || rampLength > right - rightGain) {
        rampLength = right - rightGain;
      }
    } else if (rightGain > right) {
      rightStep = -1;
      if (rampLength == 0 || rampLength > rightGain - right) {
        rampLength = rightGain - right;
      }
    } else {
      rightStep = 0;
    }
    return false;
  }

  /**
   * Forward counterpart of mixMonoReverseDirect. It copies endIndex - index frames without
   * interpolation, four per iteration and then a tail.
   */
  private static final int mixMonoForwardDirect(byte[] samples, int[] buffer, int pos, int off, int volume, int unused, int limit, int end, SampleVoice v) {
    int index = pos >> 8;
    int endIndex = end >> 8;
    int gain = volume << 2;
    int stop;
    if ((stop = off + endIndex - index) > limit) {
      stop = limit;
    }
    stop -= 3;
    while (off < stop) {
      buffer[off++] += samples[index++] * gain;
      buffer[off++] += samples[index++] * gain;
      buffer[off++] += samples[index++] * gain;
      buffer[off++] += samples[index++] * gain;
    }
    stop += 3;
    while (off < stop) {
      buffer[off++] += samples[index++] * gain;
    }
    v.position = index << 8;
    return off;
  }

  /**
   * Keeps the target, which reads as 0 during a fade-out, and applies the new pan at once, ending
   * any ramp or fade-out.
   */
  final synchronized void setPan(int pan) {
    setTargetAndPan(getTarget(), pan);
  }

  final boolean isRamping() {
    return rampLength != 0;
  }

  /**
   * Backward copy with the mono gain ramped per frame. As in mixMonoForwardDirectRamp, the unused
   * stereo gains move in one step.
   */
  private static final int mixMonoReverseDirectRamp(byte[] samples, int[] buffer, int pos, int off, int volume, int volumeStep, int unused, int limit, int end, SampleVoice v) {
    int index = pos >> 8;
    int endIndex = end >> 8;
    int gain = volume << 2;
    int gainStep = volumeStep << 2;
    int stop;
    if ((stop = off + index - (endIndex - 1)) > limit) {
      stop = limit;
    }
    v.leftGain += v.leftStep * (stop - off);
    v.rightGain += v.rightStep * (stop - off);
    stop -= 3;
    while (off < stop) {
      buffer[off++] += samples[index--] * gain;
      gain += gainStep;
      buffer[off++] += samples[index--] * gain;
      gain += gainStep;
      buffer[off++] += samples[index--] * gain;
      gain += gainStep;
      buffer[off++] += samples[index--] * gain;
      gain += gainStep;
    }
    stop += 3;
    while (off < stop) {
      buffer[off++] += samples[index--] * gain;
      gain += gainStep;
    }
    v.amplitude = gain >> 2;
    v.position = index << 8;
    return off;
  }

  /**
   * Applies volume and pan immediately and drops any ramp, including a fade-out marker held in
   * target.
   */
  private final synchronized void setTargetAndPan(int volume, int pan) {
    target = volume;
    this.pan = pan;
    rampLength = 0;
    resetToTarget();
  }

  /**
   * Mono interpolation moving backward with amplitude ramped per frame. It uses the same two
   * phases and frame counts as mixMonoReverse.
   */
  private static final int mixMonoReverseRamp(int unused0, int unused1, byte[] samples, int[] buffer, int pos, int off, int volume, int volumeStep, int unused2, int limit, int end, SampleVoice v, int step, int edge) {
    v.leftGain -= v.leftStep * off;
    v.rightGain -= v.rightStep * off;
    int stop;
    if (step == 0 || (stop = off + (end + 256 - pos + step) / step) > limit) {
      stop = limit;
    }
    while (off < stop) {
      int p = pos >> 8;
      byte s0 = samples[p - 1];
      buffer[off++] += ((s0 << 8) + (samples[p] - s0) * (pos & 0xff)) * volume >> 6;
      volume += volumeStep;
      pos += step;
    }
    if (step == 0 || (stop = off + (end - pos + step) / step) > limit) {
      stop = limit;
    }
    int previous = edge;
    while (off < stop) {
      buffer[off++] += ((previous << 8) + (samples[pos >> 8] - previous) * (pos & 0xff)) * volume >> 6;
      volume += volumeStep;
      pos += step;
    }
    v.leftGain += v.leftStep * off;
    v.rightGain += v.rightStep * off;
    v.amplitude = volume;
    v.position = pos;
    return off;
  }

  // Left channel gain; pan runs from 0 to 16384.
  private static final int panGainComplement(int amp, int pan) {
    if (pan < 0) {
      return amp;
    }
    return (int) (amp * Math.sqrt((16384 - pan) * 0.0001220703125) + 0.5);
  }

  /**
   * Stereo copy moving backward with gains ramped per frame, mirroring mixStereoForwardDirectRamp.
   */
  private static final int mixStereoReverseDirectRamp(int unused0, byte[] samples, int[] buffer, int pos, int off, int leftGain, int rightGain, int leftStep, int rightStep, int unused1, int limit, int end, SampleVoice v) {
    int index = pos >> 8;
    int endIndex = end >> 8;
    int left = leftGain << 2;
    int right = rightGain << 2;
    int leftDelta = leftStep << 2;
    int rightDelta = rightStep << 2;
    int stop;
    if ((stop = off + index - (endIndex - 1)) > limit) {
      stop = limit;
    }
    v.amplitude += v.ampStep * (stop - off);
    int j = off << 1;
    int end0 = stop << 1;
    end0 -= 6;
    while (j < end0) {
      byte s0 = samples[index--];
      buffer[j++] += s0 * left;
      left += leftDelta;
      buffer[j++] += s0 * right;
      right += rightDelta;
      byte s1 = samples[index--];
      buffer[j++] += s1 * left;
      left += leftDelta;
      buffer[j++] += s1 * right;
      right += rightDelta;
      byte s2 = samples[index--];
      buffer[j++] += s2 * left;
      left += leftDelta;
      buffer[j++] += s2 * right;
      right += rightDelta;
      byte s3 = samples[index--];
      buffer[j++] += s3 * left;
      left += leftDelta;
      buffer[j++] += s3 * right;
      right += rightDelta;
    }
    end0 += 6;
    while (j < end0) {
      byte s0 = samples[index--];
      buffer[j++] += s0 * left;
      left += leftDelta;
      buffer[j++] += s0 * right;
      right += rightDelta;
    }
    v.leftGain = left >> 2;
    v.rightGain = right >> 2;
    v.position = index << 8;
    return j >> 1;
  }

  /**
   * Ramps every gain to zero over ticks frames and marks target with Integer.MIN_VALUE, so the
   * voice unlinks when the ramp ends. A ticks of 0, or gains already at zero, stop the voice and
   * unlink it at once.
   */
  final synchronized void fadeOut(int ticks) {
    if (ticks == 0) {
      setTargetAmplitude(0);
      unlink((byte) 86);
      return;
    }
    if (leftGain == 0 && rightGain == 0) {
      rampLength = 0;
      target = 0;
      amplitude = 0;
      unlink((byte) 86);
      return;
    }
    // ticks is capped at the largest magnitude among amplitude and the gains, which is at least 1
    // because a gain is nonzero. Example: amplitude and gains of 300 over 1000 ticks become 300
    // ticks of -1.
    int length = -amplitude;
    if (amplitude > length) {
      length = amplitude;
    }
    if (-leftGain > length) {
      length = -leftGain;
    }
    if (leftGain > length) {
      length = leftGain;
    }
    if (-rightGain > length) {
      length = -rightGain;
    }
    if (rightGain > length) {
      length = rightGain;
    }
    if (ticks > length) {
      ticks = length;
    }
    rampLength = ticks;
    target = Integer.MIN_VALUE;
    ampStep = -amplitude / ticks;
    leftStep = -leftGain / ticks;
    rightStep = -rightGain / ticks;
  }

  final synchronized void setReversed(boolean reversed) {
    // Takes the magnitude of step with the same branch-free trick as getVolume, then negates it
    // when reversed is true.
    step = (step ^ step >> 31) + (step >>> 31);
    if (reversed) {
      step = -step;
    }
  }

  /**
   * Loop bounds and ping-pong mode come from the sample. Position starts at 0 and the gains come
   * from volume and pan. loopCount stays 0, so no loop plays until setLoopCount is called.
   */
  private SampleVoice(SampleData sample, int step, int volume, int pan) {
    this.source = sample;
    loopStart = sample.start;
    loopEnd = sample.end;
    pingPong = sample.wrapped;
    this.step = step;
    target = volume;
    this.pan = pan;
    position = 0;
    resetToTarget();
  }

}
