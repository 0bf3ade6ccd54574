/**
 * Decompresses bzip2 block data from a byte array into a caller's output array, using one shared
 * static BzipState and the static BlockBuffer.buffer. decompress resets the state's stream fields
 * under a lock and calls decodeBlocks. For each block, decodeBlocks reads the header, symbol
 * bitmap, selectors and delta-coded Huffman lengths, builds decode tables with
 * createHuffmanTables, and undoes the Huffman, run and move-to-front stages into
 * BlockBuffer.buffer. It then links the buffer entries for the inverse Burrows-Wheeler walk, which
 * undoRunLength follows while expanding four-byte runs into the output. All bit input flows
 * through readBits, most significant bit first.
 */
final class Bzip2Decoder {

   /**
    * Shared by every call; decompress locks on it because decoding keeps all of its working data
    * in this object's fields.
    */
   private static BzipState state = new BzipState();


   public static void releaseState() {
      // decompress builds a new state on its next call when this is null.
      state = null;
   }

   private static final byte readByte(BzipState bzip) {
      // The cast makes values above 127 come out negative, which the 0x17 check in decodeBlocks
      // does not mind.
      return (byte)readBits(8, bzip);
   }

   private static final void decodeBlocks(BzipState bzip) {
      int minLength = 0;
      int[] limits = null;
      int[] bases = null;
      int[] perms = null;
      // blockSize fixed at 1 gives a buffer of 100000 entries, allocated once and reused, so each
      // block must decode to at most that many bytes.
      bzip.blockSize = 1;
      if(BlockBuffer.buffer == null) {
         BlockBuffer.buffer = new int[bzip.blockSize * 100000];
      }

      boolean moreBlocks = true;

      while(moreBlocks) {
         // A first byte of 0x17 begins the bzip2 end-of-stream marker; any other byte is taken as
         // the first of the six-byte block magic, and no stream header is read here.
         if(readByte(bzip) == 23) {
            return;
         }

         // Skips the remaining five magic bytes and the four-byte block CRC, which is not checked.
         readByte(bzip);
         readByte(bzip);
         readByte(bzip);
         readByte(bzip);
         readByte(bzip);
         readByte(bzip);
         readByte(bzip);
         readByte(bzip);
         readByte(bzip);
         // The randomised-block bit is read and ignored.
         readBit(bzip);
         // Assembles the 24-bit origin pointer, the row of the original data in the sorted block,
         // from three bytes.
         bzip.originPointer = 0;
         byte headerByte = readByte(bzip);
         bzip.originPointer = bzip.originPointer << 8 | headerByte & 255;
         headerByte = readByte(bzip);
         bzip.originPointer = bzip.originPointer << 8 | headerByte & 255;
         headerByte = readByte(bzip);
         bzip.originPointer = bzip.originPointer << 8 | headerByte & 255;

         // Each of the 16 bits marks whether a range of 16 byte values has any used byte; only
         // marked ranges carry 16 more bits below.
         for(int group = 0; group < 16; ++group) {
            if(readBit(bzip) == 1) {
               bzip.usedGroups[group] = true;
            } else {
               bzip.usedGroups[group] = false;
            }
         }

         // Cleared every block because the loop below only ever sets entries.
         for(int index = 0; index < 256; ++index) {
            bzip.usedBytes[index] = false;
         }

         for(int group = 0; group < 16; ++group) {
            if(bzip.usedGroups[group]) {
               for(int index = 0; index < 16; ++index) {
                  if(readBit(bzip) == 1) {
                     bzip.usedBytes[group * 16 + index] = true;
                  }
               }
            }
         }

         buildSymbolMap(bzip);
         // Symbols 0 and 1 are the run codes, 2 to usedCount are move-to-front positions 1 to
         // usedCount-1, and usedCount+1 ends the block.
         int alphaSize = bzip.usedCount + 2;
         int groupCount = readBits(3, bzip);
         int selectorCount = readBits(15, bzip);

         // Each selector is unary: the number of 1 bits before a 0 gives a move-to-front position
         // among the tables.
         for(int selector = 0; selector < selectorCount; ++selector) {
            int run = 0;
            while(readBit(bzip) != 0) {
               ++run;
            }

            bzip.selectorsMtf[selector] = (byte)run;
         }

         byte[] groupOrder = new byte[6];

         for(byte group = 0; group < groupCount; ++group) {
            groupOrder[group] = group;
         }

         // Undoes move-to-front on the selector positions: with order [0,1,2], positions 2 then 2
         // give tables 2 then 1, as the order becomes [2,0,1] then [1,2,0].
         for(int selector = 0; selector < selectorCount; ++selector) {
            byte position = bzip.selectorsMtf[selector];
            byte selected = groupOrder[position];

            for(; position > 0; --position) {
               groupOrder[position] = groupOrder[position - 1];
            }

            groupOrder[0] = selected;
            bzip.selectors[selector] = selected;
         }

         for(int group = 0; group < groupCount; ++group) {
            // Lengths are delta coded from a 5-bit start: per symbol, the pair 10 adds one and 11
            // subtracts one until a 0 bit, so start 5 then 10 10 0 gives 7, and the running length
            // carries into the next symbol.
            int codeLength = readBits(5, bzip);

            for(int index = 0; index < alphaSize; ++index) {
               while(readBit(bzip) != 0) {
                  if(readBit(bzip) == 0) {
                     ++codeLength;
                  } else {
                     --codeLength;
                  }
               }

               bzip.codeLengths[group][index] = (byte)codeLength;
            }
         }

         for(int group = 0; group < groupCount; ++group) {
            byte min = 32;
            byte max = 0;

            for(int index = 0; index < alphaSize; ++index) {
               if(bzip.codeLengths[group][index] > max) {
                  max = bzip.codeLengths[group][index];
               }

               if(bzip.codeLengths[group][index] < min) {
                  min = bzip.codeLengths[group][index];
               }
            }

            createHuffmanTables(bzip.limits[group], bzip.bases[group], bzip.perms[group], bzip.codeLengths[group], min, max, alphaSize);
            // Kept per table because every code read starts with that many bits.
            bzip.minLengths[group] = min;
         }

         int endOfBlock = bzip.usedCount + 1;
         int groupIndex = -1;
         int groupRemaining = 0;

         for(int index = 0; index <= 255; ++index) {
            bzip.counts[index] = 0;
         }

         // Lays out the 256 move-to-front entries as 16 blocks of 16 at the end of the 4096-slot
         // array, with mtfBase[b] marking block b's first slot, so front inserts can step blocks
         // down into the free space before them; entry k initially holds k, starting at slot 3840.
         int mtfPos = 4095;

         for(int high = 15; high >= 0; --high) {
            for(int low = 15; low >= 0; --low) {
               bzip.mtfList[mtfPos] = (byte)(high * 16 + low);
               --mtfPos;
            }

            bzip.mtfBase[high] = mtfPos + 1;
         }

         int outCount = 0;
         // The Huffman table switches every 50 symbols following the selectors; groupRemaining
         // starts at 0 so the first symbol loads selector 0.
         if(groupRemaining == 0) {
            ++groupIndex;
            groupRemaining = 50;
            byte table = bzip.selectors[groupIndex];
            minLength = bzip.minLengths[table];
            limits = bzip.limits[table];
            perms = bzip.perms[table];
            bases = bzip.bases[table];
         }

         --groupRemaining;
         int length = minLength;
         // Reads minLength bits, then appends one bit at a time while the code exceeds the largest
         // code of the current length.
         int code = readBits(length, bzip);

         for(; code > limits[length]; ++length, code = code << 1 | readBit(bzip)) {
         }

         int symbol = perms[code - bases[length]];

         while(symbol != endOfBlock) {
            if(symbol != 0 && symbol != 1) {
               // The entry at this move-to-front position moves to the front, and its symbolMap
               // byte is output.
               int mtfIndex = symbol - 1;
               byte value;
               if(mtfIndex < 16) {
                  int base = bzip.mtfBase[0];
                  value = bzip.mtfList[base + mtfIndex];

                  // Positions below 16 lie in block 0, so the entries ahead of it shift back one
                  // slot, four at a time and then singly.
                  for(; mtfIndex > 3; mtfIndex -= 4) {
                     int position = base + mtfIndex;
                     bzip.mtfList[position] = bzip.mtfList[position - 1];
                     bzip.mtfList[position - 1] = bzip.mtfList[position - 2];
                     bzip.mtfList[position - 2] = bzip.mtfList[position - 3];
                     bzip.mtfList[position - 3] = bzip.mtfList[position - 4];
                  }

                  for(; mtfIndex > 0; --mtfIndex) {
                     bzip.mtfList[base + mtfIndex] = bzip.mtfList[base + mtfIndex - 1];
                  }

                  bzip.mtfList[base] = value;
               } else {
                  // For deeper positions the gap is closed inside the entry's own block; then each
                  // block from this one down to 1 starts one slot earlier and takes the previous
                  // block's last entry at its front, so only one entry per block moves before the
                  // value goes in front of block 0.
                  int block = mtfIndex / 16;
                  int offset = mtfIndex % 16;
                  int position = bzip.mtfBase[block] + offset;
                  value = bzip.mtfList[position];

                  for(; position > bzip.mtfBase[block]; --position) {
                     bzip.mtfList[position] = bzip.mtfList[position - 1];
                  }

                  ++bzip.mtfBase[block];

                  for(; block > 0; --block) {
                     --bzip.mtfBase[block];
                     bzip.mtfList[bzip.mtfBase[block]] = bzip.mtfList[bzip.mtfBase[block - 1] + 16 - 1];
                  }

                  --bzip.mtfBase[0];
                  bzip.mtfList[bzip.mtfBase[0]] = value;
                  // Once block 0 starts at slot 0 no further front insert fits, so all 256 entries
                  // are packed back to the end of the array and the bases reset.
                  if(bzip.mtfBase[0] == 0) {
                     int target = 4095;

                     for(int high = 15; high >= 0; --high) {
                        for(int low = 15; low >= 0; --low) {
                           bzip.mtfList[target] = bzip.mtfList[bzip.mtfBase[high] + low];
                           --target;
                        }

                        bzip.mtfBase[high] = target + 1;
                     }
                  }
               }

               // counts tallies each output byte value for the inverse transform below.
               ++bzip.counts[bzip.symbolMap[value & 255] & 255];
               BlockBuffer.buffer[outCount] = bzip.symbolMap[value & 255] & 255;
               ++outCount;
               if(groupRemaining == 0) {
                  ++groupIndex;
                  groupRemaining = 50;
                  byte table = bzip.selectors[groupIndex];
                  minLength = bzip.minLengths[table];
                  limits = bzip.limits[table];
                  perms = bzip.perms[table];
                  bases = bzip.bases[table];
               }

               --groupRemaining;
               length = minLength;
               code = readBits(length, bzip);

               for(; code > limits[length]; ++length, code = code << 1 | readBit(bzip)) {
               }

               symbol = perms[code - bases[length]];
               continue;
            }

            // Run codes form a bijective base-2 number: symbol 0 adds weight and 1 adds twice
            // weight, doubling weight each code, so 0 then 1 gives -1+1+4 = 4, and ++run makes 5.
            int run = -1;
            int weight = 1;

            do {
               if(symbol == 0) {
                  run += weight;
               } else if(symbol == 1) {
                  run += 2 * weight;
               }

               weight *= 2;
               if(groupRemaining == 0) {
                  ++groupIndex;
                  groupRemaining = 50;
                  byte table = bzip.selectors[groupIndex];
                  minLength = bzip.minLengths[table];
                  limits = bzip.limits[table];
                  perms = bzip.perms[table];
                  bases = bzip.bases[table];
               }

               --groupRemaining;
               length = minLength;
               code = readBits(length, bzip);

               for(; code > limits[length]; ++length, code = code << 1 | readBit(bzip)) {
               }

               symbol = perms[code - bases[length]];
            } while(symbol == 0 || symbol == 1);

            ++run;
            // A run repeats the byte at the front of the move-to-front list and leaves the list
            // unchanged; the symbol that ended the run is handled by the next pass of the outer
            // loop.
            byte value = bzip.symbolMap[bzip.mtfList[bzip.mtfBase[0]] & 255];
            bzip.counts[value & 255] += run;

            for(; run > 0; --run) {
               BlockBuffer.buffer[outCount] = value & 255;
               ++outCount;
            }
         }

         bzip.runLength = 0;
         bzip.runByte = 0;
         // cumulative[b] becomes the number of output bytes smaller than b, so counts of 2 for
         // byte 0 and 3 for byte 1 give cumulative 0, 2, 5.
         bzip.cumulative[0] = 0;

         for(int index = 1; index <= 256; ++index) {
            bzip.cumulative[index] = bzip.counts[index - 1];
         }

         for(int index = 1; index <= 256; ++index) {
            bzip.cumulative[index] += bzip.cumulative[index - 1];
         }

         // Each entry keeps its byte in the low 8 bits and gains in the upper bits the index of
         // the next entry in the inverse Burrows-Wheeler walk; OR suffices because every entry so
         // far holds only a byte value.
         for(int index = 0; index < outCount; ++index) {
            byte value = (byte)(BlockBuffer.buffer[index] & 255);
            BlockBuffer.buffer[bzip.cumulative[value & 255]] |= index << 8;
            ++bzip.cumulative[value & 255];
         }

         // Starts the walk at the origin row and fetches its first byte into currentByte, counted
         // in usedBlock; undoRunLength continues from there.
         bzip.tracePos = BlockBuffer.buffer[bzip.originPointer] >> 8;
         bzip.usedBlock = 0;
         bzip.tracePos = BlockBuffer.buffer[bzip.tracePos];
         bzip.currentByte = (byte)(bzip.tracePos & 255);
         bzip.tracePos >>= 8;
         ++bzip.usedBlock;
         bzip.blockLength = outCount;
         undoRunLength(bzip);
         // Only a block walked to the end with no pending run moves on to the next block;
         // otherwise the output has filled and decoding stops.
         moreBlocks = false;
         if(bzip.usedBlock == bzip.blockLength + 1 && bzip.runLength == 0) {
            moreBlocks = true;
         }
      }

   }

   // Writes the decoded block to the output, expanding runs of four or more equal bytes.
   private static final void undoRunLength(BzipState bzip) {
      // State is copied into locals for the loop and stored back at the end, so the state records
      // where output stopped.
      byte runByte = bzip.runByte;
      int runLength = bzip.runLength;
      int usedBlock = bzip.usedBlock;
      int currentByte = bzip.currentByte;
      int[] buffer = BlockBuffer.buffer;
      int tracePos = bzip.tracePos;
      byte[] output = bzip.output;
      int outPos = bzip.outPos;
      int outRemaining = bzip.outRemaining;
      int startRemaining = outRemaining;
      // currentByte is always one fetch ahead of the byte being written, so the block ends after
      // blockLength + 1 fetches, the last of which wraps round and is never output.
      int blockEnd = bzip.blockLength + 1;

      outer:
      while(true) {
         pending: {
            // Writes a pending run of runLength copies of runByte; if output space runs out first,
            // the remaining count stays in runLength and the method returns.
            if(runLength > 0) {
               while(outRemaining != 0) {
                  if(runLength != 1) {
                     output[outPos] = runByte;
                     --runLength;
                     ++outPos;
                     --outRemaining;
                     continue;
                  }

                  if(outRemaining == 0) {
                     runLength = 1;
                     break;
                  }

                  output[outPos] = runByte;
                  ++outPos;
                  --outRemaining;
                  // After the last copy, control goes on to fetch the next byte.
                  break pending;
               }

               break;
            }
         }

         while(true) {
            if(usedBlock == blockEnd) {
               runLength = 0;
               break;
            }

            runByte = (byte)currentByte;
            int entry = buffer[tracePos];
            byte next = (byte)entry;
            tracePos = entry >> 8;
            ++usedBlock;
            // A different next byte ends a single byte: runByte is written, or kept as runLength 1
            // when the output is full.
            if(next != currentByte) {
               currentByte = next;
               if(outRemaining == 0) {
                  runLength = 1;
                  break;
               }

               output[outPos] = runByte;
               ++outPos;
               --outRemaining;
            } else {
               // Equal bytes may form a bzip2 run: after four equal bytes the next byte is a
               // repeat count, so A A A A 3 B gives runLength 7 and currentByte B; two or three
               // equal bytes set runLength 2 or 3, which the pending-run code above writes.
               if(usedBlock != blockEnd) {
                  runLength = 2;
                  entry = buffer[tracePos];
                  next = (byte)entry;
                  tracePos = entry >> 8;
                  if(++usedBlock != blockEnd) {
                     if(next != currentByte) {
                        currentByte = next;
                     } else {
                        runLength = 3;
                        entry = buffer[tracePos];
                        next = (byte)entry;
                        tracePos = entry >> 8;
                        if(++usedBlock != blockEnd) {
                           if(next != currentByte) {
                              currentByte = next;
                           } else {
                              entry = buffer[tracePos];
                              next = (byte)entry;
                              int nextPos = entry >> 8;
                              ++usedBlock;
                              runLength = (next & 255) + 4;
                              entry = buffer[nextPos];
                              currentByte = (byte)entry;
                              tracePos = entry >> 8;
                              ++usedBlock;
                           }
                        }
                     }
                  }

                  continue outer;
               }

               // The equal byte came from the final, wrapped fetch, so only runByte is written.
               if(outRemaining == 0) {
                  runLength = 1;
                  break;
               }

               output[outPos] = runByte;
               ++outPos;
               --outRemaining;
            }
         }

         break;
      }

      // totalOut grows by the bytes written in this call.
      bzip.totalOut += startRemaining - outRemaining;
      bzip.runByte = runByte;
      bzip.runLength = runLength;
      bzip.usedBlock = usedBlock;
      bzip.currentByte = currentByte;
      BlockBuffer.buffer = buffer;
      bzip.tracePos = tracePos;
      bzip.output = output;
      bzip.outPos = outPos;
      bzip.outRemaining = outRemaining;
   }

   private static final byte readBit(BzipState bzip) {
      return (byte)readBits(1, bzip);
   }

   /**
    * Builds canonical Huffman decode tables: perms lists symbols by length then index, limits[l]
    * is the largest code of length l, and code - bases[l] indexes perms. Lengths {2,1,3,3} give
    * perms [1,0,2,3], limits 0, 2, 7 for lengths 1 to 3, and bases 1, 4 for lengths 2 and 3, so
    * code 110 (6) at length 3 maps to perms[2], symbol 2.
    */
   private static final void createHuffmanTables(int[] limits, int[] bases, int[] perms, byte[] lengths, int minLength, int maxLength, int alphaSize) {
      int position = 0;

      int index;
      for(index = minLength; index <= maxLength; ++index) {
         for(int symbol = 0; symbol < alphaSize; ++symbol) {
            if(lengths[symbol] == index) {
               perms[position] = symbol;
               ++position;
            }
         }
      }

      for(index = 0; index < 23; ++index) {
         bases[index] = 0;
      }

      // bases[l + 1] first counts the symbols of length l; the prefix sum then makes bases[l] the
      // number of symbols shorter than l.
      for(index = 0; index < alphaSize; ++index) {
         ++bases[lengths[index] + 1];
      }

      for(index = 1; index < 23; ++index) {
         bases[index] += bases[index - 1];
      }

      for(index = 0; index < 23; ++index) {
         limits[index] = 0;
      }

      position = 0;

      // position walks the canonical codes: add the count at this length, record the last code,
      // then double for the next length.
      for(index = minLength; index <= maxLength; ++index) {
         position += bases[index + 1] - bases[index];
         limits[index] = position - 1;
         position <<= 1;
      }

      // Rewrites bases as the first code of each length minus the number of shorter symbols;
      // minLength keeps 0, since its first code is 0.
      for(index = minLength + 1; index <= maxLength; ++index) {
         bases[index] = (limits[index - 1] + 1 << 1) - bases[index];
      }

   }

   /**
    * Loads whole input bytes as needed and counts them in totalIn; older bits shift out of the top
    * of bitBuffer, while bitCount never exceeds count + 7.
    */
   private static final int readBits(int count, BzipState bzip) {
      while(bzip.bitCount < count) {
         bzip.bitBuffer = bzip.bitBuffer << 8 | bzip.input[bzip.inPos] & 255;
         bzip.bitCount += 8;
         ++bzip.inPos;
         ++bzip.totalIn;
      }

      // With bitCount 10 and count 3, this shifts right by 7 and masks with 7.
      int value = bzip.bitBuffer >> bzip.bitCount - count & (1 << count) - 1;
      bzip.bitCount -= count;
      return value;
   }

   /**
    * Decodes from input[inputOffset] into output, at most outLength bytes, and returns how many
    * were written; the stream fields are reset on each call, while the tables and
    * BlockBuffer.buffer are reused.
    */
   static final int decompress(byte[] output, int outLength, byte[] input, int inputLength, int inputOffset) {
      if(state == null) {
         state = new BzipState();
      }
      synchronized(state) {
         state.input = input;
         state.inPos = inputOffset;
         state.output = output;
         state.outPos = 0;
         state.outRemaining = outLength;
         state.bitCount = 0;
         state.bitBuffer = 0;
         state.totalIn = 0;
         state.totalOut = 0;
         decodeBlocks(state);
         int written = outLength - state.outRemaining;
         // The arrays are dropped from the shared state once decoding returns.
         state.input = null;
         state.output = null;
         return written;
      }
   }

   /**
    * Numbers the used byte values in ascending order: symbolMap[i] is the i-th used byte and
    * usedCount their total, so used bytes 10 and 65 give symbolMap [10, 65] and usedCount 2.
    */
   private static final void buildSymbolMap(BzipState bzip) {
      bzip.usedCount = 0;

      for(int index = 0; index < 256; ++index) {
         if(bzip.usedBytes[index]) {
            bzip.symbolMap[bzip.usedCount] = (byte)index;
            ++bzip.usedCount;
         }
      }

   }
}
