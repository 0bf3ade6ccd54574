/**
 * Reads a partitioned residue layout from BlockDecoder's bit stream when constructed. Each decode
 * call then rebuilds output as a sum of codebook vectors over the range begin to end. Decoding
 * runs eight passes: pass 0 also reads a class for every partition, and each pass takes its
 * codebook from that class's cascade entry for the pass.
 */
final class ResidueDecoder {

    private int classCount;
    private int[] cascades;
    private int partitionSize;
    /**
     * Field initializers run before the constructor body, in declaration order. The stream is
     * therefore read as type (16 bits) and begin (24), then end, partition size, class count and
     * classbook. Reordering these declarations changes what each field receives.
     */
    private int type = BlockDecoder.readBits(16);
    private int end;
    private int begin = BlockDecoder.readBits(24);
    private int classbookIndex;

    final void decodeResidue(float[] output, int length, boolean silent) {
        int i;
        // Output is zeroed up to length even on a silent call, which therefore yields all zeros.
        for (i = 0; i < length; i++) {
            output[i] = 0.0F;
        }

        if (silent) {
            return;
        }

        int dimensions = BlockDecoder.codebooks[classbookIndex].dimensions;
        // Integer division drops any remainder: end - begin of 100 with partitionSize 32 gives 3
        // partitions, and the last 4 samples stay zero.
        int partitions = (end - begin) / partitionSize;
        int[] classes = new int[partitions];

        for (int pass = 0; pass < 8; pass++) {
            for (int partitionIndex = 0; partitionIndex < partitions;) {
                if (pass == 0) {
                    int code = BlockDecoder.codebooks[classbookIndex].decodeEntry();
                    // Splits the class codeword into base-classCount digits, last digit first.
                    // With classCount 3, dimensions 2 and code 7, partition p+1 gets 7 % 3 = 1 and
                    // partition p gets 2. Digits past the last partition are dropped.
                    for (int x = dimensions - 1; x >= 0; x--) {
                        if (partitionIndex + x < partitions) {
                            classes[partitionIndex + x] = code % classCount;
                        }
                        code /= classCount;
                    }
                }

                for (i = 0; i < dimensions; i++) {
                    int partitionClass = classes[partitionIndex];
                    // cascades holds eight entries per class, one per pass, and -1 means the
                    // partition adds nothing in that pass.
                    int codebookId = cascades[partitionClass * 8 + pass];
                    if (codebookId >= 0) {
                        int offset = begin + partitionIndex * partitionSize;
                        VorbisCodebook codebook = BlockDecoder.codebooks[codebookId];

                        if (type == 0) {
                            // Interleaved layout: with partitionSize 8 and a 2-dimensional book,
                            // stride is 4 and vector entry k lands at offset + j + 4k.
                            int stride = partitionSize / codebook.dimensions;
                            for (int j = 0; j < stride; j++) {
                                float[] vector = codebook.getVector();
                                for (int k = 0; k < codebook.dimensions; k++) {
                                    output[offset + j + k * stride] += vector[k];
                                }
                            }
                        } else {
                            // Otherwise each vector's entries fill consecutive positions, and j is
                            // compared with partitionSize only after a whole vector.
                            int j = 0;
                            while (j < partitionSize) {
                                float[] vector = codebook.getVector();
                                for (int k = 0; k < codebook.dimensions; k++) {
                                    output[offset + j] += vector[k];
                                    j++;
                                }
                            }
                        }
                    }

                    // The index advances inside this loop, so one class codeword covers up to
                    // dimensions partitions before the outer loop reads the next one.
                    partitionIndex++;
                    if (partitionIndex >= partitions) {
                        break;
                    }
                }
            }
        }
    }

    ResidueDecoder() {
        end = BlockDecoder.readBits(24);
        partitionSize = BlockDecoder.readBits(24) + 1;
        classCount = BlockDecoder.readBits(6) + 1;
        classbookIndex = BlockDecoder.readBits(8);

        int[] flags = new int[classCount];
        for (int i = 0; i < classCount; i++) {
            int extra = 0;
            int bits = BlockDecoder.readBits(3);
            boolean isSet = BlockDecoder.readBit() != 0;
            if (isSet) {
                extra = BlockDecoder.readBits(5);
            }
            // The low 3 bits are always read; the optional flag adds 5 more above them, giving an
            // 8-bit mask of passes that have a book.
            flags[i] = extra << 3 | bits;
        }

        cascades = new int[classCount * 8];
        for (int i = 0; i < classCount * 8; i++) {
            // Bit (i & 7) of class (i >> 3)'s mask decides whether a book index is read for that
            // pass; mask 0b101 gives books for passes 0 and 2 and -1 for the rest.
            cascades[i] = (flags[i >> 3] & 1 << (i & 0x7)) != 0 ? BlockDecoder.readBits(8) : -1;
        }
    }
}
