/**
 * Reads a codebook from BlockDecoder's shared bit stream: codeword lengths first, then an optional
 * table of float vectors. The constructor parses the header and calls buildDecodeTable, which
 * turns the lengths into a binary tree stored in an int array, before it reads the vector values.
 * decodeEntry walks that tree one bit at a time to an entry index, and getVector returns that
 * entry's vector. Both therefore consume bits and must be called where the stream holds a
 * codeword.
 */
final class VorbisCodebook {

	/**
	 * Assigns codewords in entry order. lengthGroup[n] holds the next free n-bit codeword,
	 * left-aligned from bit 31, and taking one moves it and every length sharing that prefix
	 * forward, so no later codeword starts with an earlier one. Lengths 1, 2 and 2 yield 0, 10 and
	 * 11.
	 */
	private final void buildDecodeTable() {
		int entryStartGroup = 0;
		int[] entryStartBits = new int[entryCount];
		int[] lengthGroup = new int[33];
		for(int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
			int entryLength = codewordLengths[entryIndex];
			if(entryLength != 0) {
				// entryNextBit is the last bit of an entryLength-bit codeword when bit 31 holds
				// the first.
				int entryNextBit = 1 << 32 - entryLength;
				entryStartBits[entryIndex] = lengthGroup[entryLength];
				int startBitsEntry;
				if((lengthGroup[entryLength] & entryNextBit) == 0) {
					startBitsEntry = lengthGroup[entryLength] | entryNextBit;
					for(int shorterLength = entryLength - 1; shorterLength >= 1; shorterLength--) {
						if(lengthGroup[shorterLength] != entryStartBits[entryIndex])
							break;
						int shorterBit = 1 << 32 - shorterLength;
						if((lengthGroup[shorterLength] & shorterBit) != 0) {
							lengthGroup[shorterLength] = lengthGroup[shorterLength - 1];
							break;
						}
						lengthGroup[shorterLength] = lengthGroup[shorterLength] | shorterBit;
					}
				} else
					startBitsEntry = lengthGroup[entryLength - 1];
				lengthGroup[entryLength] = startBitsEntry;
				for(int longerLength = entryLength + 1; longerLength <= 32; longerLength++) {
					if(lengthGroup[longerLength] == entryStartBits[entryIndex])
						lengthGroup[longerLength] = startBitsEntry;
				}
			}
		}
		// From slot i, a 0 bit moves to i + 1 and a 1 bit jumps to decodeTable[i], which is set to
		// the next free slot on first use. Leaves hold ~entryIndex, always negative, so 0 can
		// still mean an unset jump. For codes 0, 10 and 11 the table reads 2, -1, 4, -2, -3.
		decodeTable = new int[8];
		for(int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
			int entryLength = codewordLengths[entryIndex];
			if(entryLength != 0) {
				int startBits = entryStartBits[entryIndex];
				int startGroup = 0;
				for(int bit = 0; bit < entryLength; bit++) {
					int mask = Integer.MIN_VALUE >>> bit;
					if((startBits & mask) != 0) {
						if(decodeTable[startGroup] == 0)
							decodeTable[startGroup] = entryStartGroup;
						startGroup = decodeTable[startGroup];
					} else
						startGroup++;
					// The array starts with 8 slots and doubles whenever the walk reaches past its
					// end.
					if(startGroup >= decodeTable.length) {
						int newLength = decodeTable.length * 2;
						int[] grown = new int[newLength];
						for(int copyIndex = 0; copyIndex < decodeTable.length; copyIndex++)
							grown[copyIndex] = decodeTable[copyIndex];
						decodeTable = grown;
					}
					mask >>>= 1;
				}
				// leaf nodes store the complemented entry index
				decodeTable[startGroup] = ~entryIndex;
				// The next free slot is kept beyond every slot used so far.
				if(startGroup >= entryStartGroup)
					entryStartGroup = startGroup + 1;
			}
		}
	}

	final float[] getVector() {
		return vectors[decodeEntry()];
	}

	/**
	 * Moves while the slot holds a non-negative jump target and returns the complement of the leaf
	 * it lands on; with the table above, bits 1 then 1 reach slot 4 and return 2.
	 */
	final int decodeEntry() {
		int entryIndex;
		for(entryIndex = 0; decodeTable[entryIndex] >= 0;) {
			if(BlockDecoder.readBit() != 0)
				entryIndex = decodeTable[entryIndex];
			else
				entryIndex++;
		}
		return ~decodeTable[entryIndex];
	}

	/**
	 * Starts one above the truncated dimensions-th root of entryCount and decrements while
	 * IntMath.pow with result and dimensions exceeds entryCount.
	 */
	private static final int findPartitionCount(int entryCount, int dimensions) {
		int result = (int)Math.pow(entryCount, 1.0 / dimensions) + 1;
		while(IntMath.pow(-53, result, dimensions) > entryCount)
			result--;
		return result;
	}

	VorbisCodebook() {
		// The first 24 bits are read and discarded.
		BlockDecoder.readBits(24);
		dimensions = BlockDecoder.readBits(16);
		entryCount = BlockDecoder.readBits(24);
		codewordLengths = new int[entryCount];
		boolean ordered = BlockDecoder.readBit() != 0;
		// Ordered lengths arrive as runs: each count gives how many following entries take the
		// current length, which then rises by one; each count's bit width comes from
		// BitMath.bitLength of the entries still left.
		if(ordered) {
			int position = 0;
			int codewordLength = BlockDecoder.readBits(5) + 1;
			while(position < entryCount) {
				int countBits = BitMath.bitLength(-17, entryCount - position);
				int runLength = BlockDecoder.readBits(countBits);
				for(int count = 0; count < runLength; count++)
					codewordLengths[position++] = codewordLength;
				codewordLength++;
			}
		} else {
			// In sparse mode a 0 flag marks an unused entry with length 0, which gets no codeword
			// and no tree leaf.
			boolean sparse = BlockDecoder.readBit() != 0;
			for(int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
				if(sparse && BlockDecoder.readBit() == 0)
					codewordLengths[entryIndex] = 0;
				else
					codewordLengths[entryIndex] = BlockDecoder.readBits(5) + 1;
			}
		}
		buildDecodeTable();
		int lookupType = BlockDecoder.readBits(4);
		if(lookupType > 0) {
			float minimumVector = BlockDecoder.unpackFloat(BlockDecoder.readBits(32));
			float vectorDelta = BlockDecoder.unpackFloat(BlockDecoder.readBits(32));
			int valueBits = BlockDecoder.readBits(4) + 1;
			boolean sequenceP = BlockDecoder.readBit() != 0;
			int valueCount;
			if(lookupType == 1)
				valueCount = findPartitionCount(entryCount, dimensions);
			else
				valueCount = entryCount * dimensions;
			valueList = new int[valueCount];
			for(int valueIndex = 0; valueIndex < valueCount; valueIndex++)
				valueList[valueIndex] = BlockDecoder.readBits(valueBits);
			vectors = new float[entryCount][dimensions];
			if(lookupType == 1) {
				for(int vectorIndex = 0; vectorIndex < entryCount; vectorIndex++) {
					float vectorComponent = 0.0F;
					int multiplier = 1;
					for(int dev = 0; dev < dimensions; dev++) {
						// Lookup type 1 reads vectorIndex as digits in base valueCount, one per
						// dimension; with valueCount 3, index 5 takes value 2 for dimension 0 and
						// 1 for dimension 1.
						int valueIndex = vectorIndex / multiplier % valueCount;
						float value = (float)valueList[valueIndex] * vectorDelta + minimumVector + vectorComponent;
						vectors[vectorIndex][dev] = value;
						// With sequenceP set, each component adds the previous component's value,
						// so values accumulate along the vector.
						if(sequenceP)
							vectorComponent = value;
						multiplier *= valueCount;
					}
				}
			} else {
				int valueIndex = 0;
				for(int vectorIndex = 0; vectorIndex < entryCount; vectorIndex++) {
					float vectorComponent = 0.0F;
					// Other lookup types store dimensions values per entry consecutively, so entry
					// k starts at k × dimensions.
					valueIndex = vectorIndex * dimensions;
					for(int dev = 0; dev < dimensions; dev++) {
						float value = (float)valueList[valueIndex] * vectorDelta + minimumVector + vectorComponent;
						vectors[vectorIndex][dev] = value;
						if(sequenceP)
							vectorComponent = value;
						valueIndex++;
					}
				}
			}
		}
	}

	private int[] valueList;

	private int[] decodeTable;

	int dimensions;

	private float[][] vectors;

	private int[] codewordLengths;

	private int entryCount;
}
