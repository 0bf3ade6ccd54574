/**
 * Element copy and fill helpers for long, Object, float, short, int and byte arrays, each written
 * as an unrolled loop followed by a one-at-a-time tail loop. The copy methods share one shape:
 * when source and destination are the same array and the destination starts inside the source
 * range, they copy from the last element backward, so no element is overwritten before it is read;
 * otherwise they copy forward. Nothing checks bounds up front, so a bad range throws
 * ArrayIndexOutOfBoundsException after some elements may already have been written. A zero or
 * negative length or count writes nothing.
 */
final class ArrayUtil {
	static final void copyLongs(long[] src, int srcPos, long[] dst, int dstPos, int length) {
		// Overlap is decided by identity, so two distinct arrays always take the forward path.
		if (src == dst) {
			// Same array and same start would copy every element onto itself, so nothing is done.
			if (srcPos == dstPos) {
				return;
			}
			// Backward copying is needed only when the destination start lies strictly inside the
			// source range; if dstPos is before srcPos or past the range, a forward copy reads
			// each element before it is overwritten.
			if (dstPos > srcPos && dstPos < srcPos + length) {
				// After the decrement, length is the offset of the last element. Example: srcPos
				// 0, dstPos 2, length 5 gives srcIndex 4, dstIndex 6, limit 3; the four-step loop
				// copies 4..1 to 6..3, then the tail copies 0 to 2.
				length--;
				int srcIndex = srcPos + length;
				int dstIndex = dstPos + length;
				// limit starts at srcPos; raising it by 3 lets the unrolled loop run only while at
				// least four elements remain.
				int limit = srcIndex - length;
				limit += 3;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
				}
				// limit is back at srcPos, so the tail copies the zero to three elements left.
				limit -= 3;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
				}
				return;
			}
		}
		// Pulling the end back by 3 lets the four-step loop run only while more than three
		// elements remain; for length 6 it copies four, then the tail copies two.
		int srcEnd = length + srcPos;
		srcEnd -= 3;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		srcEnd += 3;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Same scheme as copyLongs but unrolled by eight, so the main loops need at least eight
	 * remaining elements and the tails handle up to seven; only references are copied.
	 */
	static final void copyObjects(Object[] src, int srcPos, Object[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int srcIndex = srcPos + length;
				int dstIndex = dstPos + length;
				int limit = srcIndex - length;
				limit += 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
				}
				limit -= 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
				}
				return;
			}
		}
		// For length 10, srcEnd is srcPos + 3, so one eight-element block runs and the tail copies
		// the last two.
		int srcEnd = length + srcPos;
		srcEnd -= 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		srcEnd += 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Float version of the eight-wide copy, with the same backward path for overlap within one
	 * array.
	 */
	static final void copyFloats(float[] src, int srcPos, float[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int srcIndex = srcPos + length;
				int dstIndex = dstPos + length;
				int limit = srcIndex - length;
				limit += 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
				}
				limit -= 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
				}
				return;
			}
		}
		int srcEnd = length + srcPos;
		srcEnd -= 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		srcEnd += 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Short version of the same eight-wide copy and overlap handling.
	 */
	static final void copyShorts(short[] src, int srcPos, short[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int srcIndex = srcPos + length;
				int dstIndex = dstPos + length;
				int limit = srcIndex - length;
				limit += 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
				}
				limit -= 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
				}
				return;
			}
		}
		int srcEnd = length + srcPos;
		srcEnd -= 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		srcEnd += 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * end is pulled back by 7 so eight-wide blocks run only while at least eight slots remain.
	 * Example: from 2, count 11 gives end 6; one block clears 2..9, end becomes 13, and the tail
	 * clears 10..12.
	 */
	static final void clearInts(int[] array, int from, int count) {
		int end = from + count - 7;
		while (from < end) {
			array[from++] = 0;
			array[from++] = 0;
			array[from++] = 0;
			array[from++] = 0;
			array[from++] = 0;
			array[from++] = 0;
			array[from++] = 0;
			array[from++] = 0;
		}
		end += 7;
		while (from < end) {
			array[from++] = 0;
		}
	}

	/**
	 * Int version of the eight-wide copy, handling overlap in one array as copyLongs does.
	 */
	static final void copyInts(int[] src, int srcPos, int[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int srcIndex = srcPos + length;
				int dstIndex = dstPos + length;
				int limit = srcIndex - length;
				limit += 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
				}
				limit -= 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
				}
				return;
			}
		}
		int srcEnd = length + srcPos;
		srcEnd -= 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		srcEnd += 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Byte version of the eight-wide copy with the same overlap handling.
	 */
	static final void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		if (src == dst) {
			if (srcPos == dstPos) {
				return;
			}
			if (dstPos > srcPos && dstPos < srcPos + length) {
				length--;
				int srcIndex = srcPos + length;
				int dstIndex = dstPos + length;
				int limit = srcIndex - length;
				limit += 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
					dst[dstIndex--] = src[srcIndex--];
				}
				limit -= 7;
				while (srcIndex >= limit) {
					dst[dstIndex--] = src[srcIndex--];
				}
				return;
			}
		}
		int srcEnd = length + srcPos;
		srcEnd -= 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
			dst[dstPos++] = src[srcPos++];
		}
		srcEnd += 7;
		while (srcPos < srcEnd) {
			dst[dstPos++] = src[srcPos++];
		}
	}

	/**
	 * Same loop shape as clearInts, storing value in each of count slots starting at from.
	 */
	static final void fillInts(int[] array, int from, int count, int value) {
		int end = from + count - 7;
		while (from < end) {
			array[from++] = value;
			array[from++] = value;
			array[from++] = value;
			array[from++] = value;
			array[from++] = value;
			array[from++] = value;
			array[from++] = value;
			array[from++] = value;
		}
		end += 7;
		while (from < end) {
			array[from++] = value;
		}
	}
}
