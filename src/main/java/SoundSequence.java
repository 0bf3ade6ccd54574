/**
 * Unpacks a compact encoding of MIDI events, held in separate value streams, into a standard MIDI
 * file in data. It can then index which notes each instrument patch plays. loadFromArchive fetches
 * the packed bytes, and the private constructor converts them in two passes: the first counts
 * events to size the output and locate each stream, the second writes the header, tracks and
 * events. prepare walks data with a TrackDecoder to fill noteBank, runs at most once, and runs
 * again only after release sets noteBank back to null.
 */
final class SoundSequence extends Linkable {
    /**
     * Standard MIDI file bytes built by the constructor, sized exactly from the event counts.
     */
    byte[] data;
    /**
     * Null until prepare runs; afterwards it maps a patch number to a ByteArrayHolder of 128
     * flags, one per note.
     */
    NodeCache noteBank;

    static final SoundSequence loadFromArchive(Archive archive, int fileIndex, int groupIndex) {
        byte[] rawData = archive.getFile(-32, groupIndex, fileIndex);

        try {
            // When the archive yields no bytes for this group and file, the result is null instead
            // of a sequence.
            if (rawData == null) {
                return null;
            }
        } catch (RuntimeException e) {
            throw e;
        }

        return new SoundSequence(new ByteReader(rawData));
    }

    final void prepare() {
        try {
            // A second call does nothing until release clears noteBank.
            if (noteBank != null) {
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        }

        noteBank = new NodeCache(16);
        // Per channel, bankSelects holds the bank select MSB in bits 14 to 20 and the LSB in bits
        // 7 to 13. patches holds that bank plus the program from the channel's last program
        // change.
        int[] bankSelects = new int[16];
        int[] patches = new int[16];
        // Channel index 9, the General MIDI percussion channel, starts at 128 in both arrays. Its
        // patches are therefore 128 plus the program and never collide with the default programs 0
        // to 127 of other channels.
        patches[9] = 128;
        bankSelects[9] = 128;

        TrackDecoder reader = new TrackDecoder(this.data);
        int trackCount = reader.trackCount();

        int trackIndex;
        // Each track's first delta time is read here, so ticksUntilNext holds a start tick for
        // every track before events are interleaved.
        for (trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
            reader.restorePosition(trackIndex);
            reader.addDelay(trackIndex);
            reader.savePosition(trackIndex);
        }

        for (; ; ) {
            // nextTrack chooses which track's event to handle next; savedOffset records that
            // track's current tick value.
            trackIndex = reader.nextTrack();
            int savedOffset = reader.ticksUntilNext[trackIndex];

            // handle every event of this track that falls on the same tick
            while (true) {
                try {
                    // A nonzero delta after the previous event changes the tick, which ends this
                    // batch so nextTrack can choose again.
                    if (reader.ticksUntilNext[trackIndex] != savedOffset) {
                        break;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                reader.restorePosition(trackIndex);
                int opcode = reader.nextEvent(trackIndex);

                try {
                    // Opcode 1 is handled as the end of this track: the reader is reset and the
                    // position saved. prepare returns only once allTracksFinished is true;
                    // otherwise the outer loop picks another track.
                    if (opcode == 1) {
                        reader.reset();
                        reader.savePosition(trackIndex);
                        if (!reader.allTracksFinished()) {
                            break;
                        }

                        return;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                // The opcode packs the status byte in bits 0 to 7 and the two data bytes in bits 8
                // to 14 and 16 to 22. The status byte's high nibble gives the event type and its
                // low nibble the channel.
                int eventType = opcode & 240;
                int channel;
                int controller;
                int value;
                // 176 (0xB0) is a control change; only controllers 0 and 32, bank select MSB and
                // LSB, are kept.
                if (eventType == 176) {
                    channel = opcode & 15;
                    controller = opcode >> 8 & 127;
                    value = opcode >> 16 & 127;

                    try {
                        if (controller == 0) {
                            // Clears bits 14 to 20 (127 << 14) and inserts the MSB there, keeping
                            // the LSB.
                            bankSelects[channel] = (bankSelects[channel] & ~2080768) + (value << 14);
                        }
                    } catch (RuntimeException e) {
                        throw e;
                    }

                    try {
                        if (controller == 32) {
                            // Clears bits 7 to 13 (127 << 7) and inserts the LSB there, keeping
                            // the MSB.
                            bankSelects[channel] = (bankSelects[channel] & ~16256) + (value << 7);
                        }
                    } catch (RuntimeException e) {
                        throw e;
                    }
                }

                // 192 (0xC0) is a program change. Example: bank MSB 1, LSB 0 and program 5 give
                // patch (1 << 14) + 5 = 16389.
                if (eventType == 192) {
                    channel = opcode & 15;
                    patches[channel] = bankSelects[channel] + (opcode >> 8 & 127);
                }

                // 144 (0xV90) is a note on; a note on with velocity 0 acts as a note off in MIDI,
                // so only positive velocities mark notes.
                if (eventType == 144) {
                    channel = opcode & 15;
                    int note = opcode >> 8 & 127;
                    int velocity = opcode >> 16 & 127;
                    if (velocity > 0) {
                        int patch = patches[channel];
                        ByteArrayHolder bank = (ByteArrayHolder) noteBank.get(patch, 0);
                        if (bank == null) {
                            bank = new ByteArrayHolder(new byte[128]);
                            // The holder for a patch is created on first use and stored under the
                            // patch number; every later note on for that patch reuses it.
                            noteBank.put(-122, bank, patch);
                        }

                        // Marks this note as used by the patch; repeated notes set the same flag
                        // again.
                        bank.data[note] = 1;
                    }
                }

                // Reads the delta before the next event and saves the position, so the next
                // restorePosition resumes here.
                reader.addDelay(trackIndex);
                reader.savePosition(trackIndex);
            }
        }
    }


    final void release() {
        // Dropping the table lets a later prepare rebuild it from data.
        noteBank = null;
    }


    private SoundSequence(ByteReader input) {
        // The last three bytes of the packed input hold the track count (one byte) and the time
        // division (two bytes).
        input.position = input.data.length - 3;
        int trackCount = input.readUnsignedByte(-17416);
        int division = input.readUnsignedShort((byte) 24);

        // These are the fixed bytes: 14 for the header chunk and 10 per track. The 10 cover the
        // 8-byte track chunk header plus the 0x2F and 0x00 that follow each end-of-track status.
        int outputSize = 14 + trackCount * 10;
        input.position = 0;
        int totalTempoChanges = 0;
        int totalControllerChanges = 0;
        int totalNoteOn = 0;
        int totalNoteOff = 0;
        int totalPitchBends = 0;
        int totalChannelPressure = 0;
        int totalPolyPressure = 0;
        int totalProgramChanges = 0;

        // count every kind of event so the packed value streams can be located
        for (int track = 0; track < trackCount; ++track) {
            // opcode holds the low nibble of the previous raw opcode, and -1 at a track start,
            // matching lastOpCode in the writing pass.
            int opcode = -1;

            while (true) {
                // Opcodes are the leading bytes of the input, one per event, and each track's list
                // ends with 7.
                int opcodeRaw = input.readUnsignedByte(-17416);

                try {
                    // One status byte is counted whenever the raw opcode differs from the previous
                    // event's kind. A raw value with a zero high nibble and the same kind reuses
                    // the running status. Example: note on (0) then another 0 costs one status
                    // byte; 0 then 16 costs two, since 16 also changes the channel.
                    if (opcodeRaw != opcode) {
                        ++outputSize;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                // The low nibble is the event kind; the high nibble is the channel change that the
                // writing pass applies with XOR.
                opcode = opcodeRaw & 15;

                try {
                    if (opcodeRaw == 7) {
                        break;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcodeRaw == 23) {
                        ++totalTempoChanges;
                        // After a tempo meta event the next channel event must restate its status,
                        // so the comparison value is reset.
                        opcode = -1;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcode == 0) {
                        ++totalNoteOn;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcode == 1) {
                        ++totalNoteOff;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcode == 2) {
                        ++totalControllerChanges;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcode == 3) {
                        ++totalPitchBends;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcode == 4) {
                        ++totalChannelPressure;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcode == 5) {
                        ++totalPolyPressure;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcode == 6) {
                        ++totalProgramChanges;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                // Any other kind is rejected, since the layout below could not be computed for it.
                throw new RuntimeException();
            }
        }

        // Data bytes per event: 5 for tempo (0x51, length 3 and three bytes), 2 each for note on,
        // note off, controller, pitch bend and poly pressure, and 1 each for channel pressure and
        // program change. Example: one track holding one note on and the end gives 14 + 10 + 2
        // status bytes + 2 = 28 before delta times.
        outputSize = outputSize + 5 * totalTempoChanges + 2 * (totalNoteOn + totalNoteOff + totalControllerChanges + totalPitchBends + totalPolyPressure) + (totalChannelPressure + totalProgramChanges);
        int deltaTimePosition = input.position;

        // One delta time precedes every event, each track's end marker included, which is why
        // trackCount is added. They are skipped here only to measure their bytes, which copy over
        // at the same size.
        for (int i = 0; i < trackCount + totalTempoChanges + totalControllerChanges + totalNoteOn + totalNoteOff + totalPitchBends + totalChannelPressure + totalPolyPressure + totalProgramChanges; ++i) {
            input.readVarint((byte) -94);
        }

        // Continuing the example, two one-byte delta times bring the total to 30: the header, the
        // 8-byte chunk header, 4 bytes for the note on and 4 for the end.
        outputSize += input.position - deltaTimePosition;
        int controllerNumberPosition = input.position;
        int modWheelCount = 0;
        int modWheelLsbCount = 0;
        int volumeCount = 0;
        int volumeLsbCount = 0;
        int panCount = 0;
        int panLsbCount = 0;
        int nrpnMsbCount = 0;
        int nrpnLsbCount = 0;
        int rpnMsbCount = 0;
        int rpnLsbCount = 0;
        int switchCount = 0;
        int otherControllerCount = 0;
        int controller = 0;

        // controller numbers are delta coded; count the values stored for each controller
        for (int i = 0; i < totalControllerChanges; ++i) {
            // Each byte is a delta modulo 128 from the previous controller number, added before
            // the mask. Example: previous 7 and byte 3 give 10.
            controller = controller + input.readUnsignedByte(-17416) & 127;

            if (controller == 0 || controller == 32) {
                // Bank select values are read from the program-change stream, so they lengthen
                // that stream; outputSize is already fixed above and is unaffected.
                ++totalProgramChanges;
            } else if (controller == 1) {
                ++modWheelCount;
            } else if (controller == 33) {
                ++modWheelLsbCount;
            } else if (controller == 7) {
                ++volumeCount;
            } else if (controller == 39) {
                ++volumeLsbCount;
            } else if (controller == 10) {
                ++panCount;
            } else if (controller == 42) {
                ++panLsbCount;
            } else if (controller == 99) {
                ++nrpnMsbCount;
            } else if (controller == 98) {
                ++nrpnLsbCount;
            } else if (controller == 101) {
                ++rpnMsbCount;
            } else if (controller == 100) {
                ++rpnLsbCount;
            } else if (controller == 64 || controller == 65 || controller == 120 || controller == 121 || controller == 123) {
                ++switchCount;
            } else {
                ++otherControllerCount;
            }
        }

        // The opcodes start at byte 0 and are read by this index, while input.position walks the
        // delta-time stream.
        int opcodeIndex = 0;
        // Each value stream follows the previous one in this fixed order, so the order here must
        // match the packing. Each saved position is a stream start that the writing pass reads
        // forward as its own cursor.
        int switchValuePosition = input.position;
        input.position += switchCount;
        int polyPressurePosition = input.position;
        input.position += totalPolyPressure;
        int channelPressurePosition = input.position;
        input.position += totalChannelPressure;
        int pitchBendHighPosition = input.position;
        input.position += totalPitchBends;
        int modWheelPosition = input.position;
        input.position += modWheelCount;
        int volumePosition = input.position;
        input.position += volumeCount;
        int panPosition = input.position;
        input.position += panCount;
        int keyPosition = input.position;
        // Note on, note off and poly pressure share one key stream, because they share one running
        // key below.
        input.position += totalNoteOn + totalNoteOff + totalPolyPressure;
        int noteOnVelocityPosition = input.position;
        input.position += totalNoteOn;
        int otherValuePosition = input.position;
        input.position += otherControllerCount;
        int noteOffVelocityPosition = input.position;
        input.position += totalNoteOff;
        int modWheelLsbPosition = input.position;
        input.position += modWheelLsbCount;
        int volumeLsbPosition = input.position;
        input.position += volumeLsbCount;
        int panLsbPosition = input.position;
        input.position += panLsbCount;
        int programPosition = input.position;
        input.position += totalProgramChanges;
        int pitchBendLowPosition = input.position;
        input.position += totalPitchBends;
        int nrpnMsbPosition = input.position;
        input.position += nrpnMsbCount;
        int nrpnLsbPosition = input.position;
        input.position += nrpnLsbCount;
        int rpnMsbPosition = input.position;
        input.position += rpnMsbCount;
        int rpnLsbPosition = input.position;
        input.position += rpnLsbCount;
        int tempoPosition = input.position;
        // Tempo values take three bytes each.
        input.position += totalTempoChanges * 3;
        this.data = new byte[outputSize];
        ByteReader output = new ByteReader(this.data);
        // "MThd" header
        output.writeInt(1297377380, 0);
        // Writes the header chunk length 6, followed by format, track count and division as 16-bit
        // values.
        output.writeInt(6, 0);
        // Format 1 is used for several tracks, format 0 for a single one.
        int format = trackCount > 1 ? 1 : 0;
        output.writeShort((byte) -51, format);
        output.writeShort((byte) -51, trackCount);
        output.writeShort((byte) -51, division);
        // Rewinds to the delta-time stream; the opcode index and the stream cursors carry on
        // across tracks.
        input.position = deltaTimePosition;
        // Running values start at zero and carry across tracks; each stream stores signed
        // differences from them.
        int channel = 0;
        int key = 0;
        int noteOnVelocity = 0;
        int noteOffVelocity = 0;
        int pitchBend = 0;
        int channelPressure = 0;
        int polyPressure = 0;
        // One running value per controller number, shared by all channels.
        int[] controllerValues = new int[128];
        int controllerNumber = 0;

        for (int track = 0; track < trackCount; ++track) {
            // "MTrk" chunk; its length is filled in when the track ends
            output.writeInt(1297379947, 0);
            // writeLength measures from trackContentStart, so the 8-byte chunk header is left out
            // of the length.
            output.position += 4;
            int trackContentStart = output.position;
            int lastOpCode = -1;

            while (true) {
                // Copies the delta time as a variable-length value.
                output.writeVarInt(input.readVarint((byte) -94), 3);
                int opcode = input.data[opcodeIndex++] & 255;
                boolean opCodeChanged = opcode != lastOpCode;
                // Afterwards lastOpCode holds only the kind, so the next comparison differs
                // whenever the next raw opcode carries a channel change.
                lastOpCode = opcode & 15;

                try {
                    if (opcode == 7) {
                        if (opCodeChanged) {
                            // 0xFF followed by 0x2F 0x00 forms the end-of-track meta event.
                            output.writeByte(-79, 255);
                        }

                        output.writeByte(-49, 47);
                        output.writeByte(-74, 0);
                        output.writeLength(output.position - trackContentStart, 6394);
                        break;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (opcode == 23) {
                        if (opCodeChanged) {
                            // Writes the tempo meta event: 0xFF, type 0x51, length 3, then three
                            // raw bytes from the tempo stream.
                            output.writeByte(-127, 255);
                        }

                        output.writeByte(-77, 81);
                        output.writeByte(-77, 3);
                        output.writeByte(-73, input.data[tempoPosition++]);
                        output.writeByte(-43, input.data[tempoPosition++]);
                        output.writeByte(-117, input.data[tempoPosition++]);
                        // Forces the next channel event to restate its status byte, as counted in
                        // the first pass.
                        lastOpCode = -1;
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                // The high nibble toggles the channel bits, and zero keeps the current channel.
                // Example: channel 2 with raw opcode 0x30 gives channel 1.
                channel ^= opcode >> 4;

                try {
                    if (lastOpCode == 0) {
                        if (opCodeChanged) {
                            output.writeByte(-102, 144 + channel);
                        }

                        // Adds a signed byte delta, for example key 60 with byte -2 gives 58. The
                        // running sum stays unmasked, and the mask keeps each written value within
                        // 0 to 127.
                        key += input.data[keyPosition++];
                        noteOnVelocity += input.data[noteOnVelocityPosition++];
                        output.writeByte(-52, key & 127);
                        output.writeByte(-62, noteOnVelocity & 127);
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (lastOpCode == 1) {
                        if (opCodeChanged) {
                            // 128 + channel is the note-off status 0x80.
                            output.writeByte(-127, 128 + channel);
                        }

                        key += input.data[keyPosition++];
                        noteOffVelocity += input.data[noteOffVelocityPosition++];
                        output.writeByte(-68, key & 127);
                        output.writeByte(-63, noteOffVelocity & 127);
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (lastOpCode == 2) {
                        if (opCodeChanged) {
                            output.writeByte(-66, 176 + channel);
                        }

                        // Uses the same modulo-128 delta coding as the counting pass, read from
                        // the controller-number stream.
                        controllerNumber = controllerNumber + input.data[controllerNumberPosition++] & 127;
                        output.writeByte(-103, controllerNumber);

                        byte value;
                        // The stream is chosen by controller with the same tests as the counting
                        // pass, so each stream is consumed as it was counted.
                        if (controllerNumber == 0 || controllerNumber == 32) {
                            value = input.data[programPosition++];
                        } else if (controllerNumber == 1) {
                            value = input.data[modWheelPosition++];
                        } else if (controllerNumber == 33) {
                            value = input.data[modWheelLsbPosition++];
                        } else if (controllerNumber == 7) {
                            value = input.data[volumePosition++];
                        } else if (controllerNumber == 39) {
                            value = input.data[volumeLsbPosition++];
                        } else if (controllerNumber == 10) {
                            value = input.data[panPosition++];
                        } else if (controllerNumber == 42) {
                            value = input.data[panLsbPosition++];
                        } else if (controllerNumber == 99) {
                            value = input.data[nrpnMsbPosition++];
                        } else if (controllerNumber == 98) {
                            value = input.data[nrpnLsbPosition++];
                        } else if (controllerNumber == 101) {
                            value = input.data[rpnMsbPosition++];
                        } else if (controllerNumber == 100) {
                            value = input.data[rpnLsbPosition++];
                        } else if (controllerNumber == 64 || controllerNumber == 65 || controllerNumber == 120 || controllerNumber == 121 || controllerNumber == 123) {
                            value = input.data[switchValuePosition++];
                        } else {
                            value = input.data[otherValuePosition++];
                        }

                        // Keeps a running value per controller number, so successive values of one
                        // controller are stored as differences.
                        controllerValues[controllerNumber] += value;
                        output.writeByte(-52, controllerValues[controllerNumber] & 127);
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (lastOpCode == 3) {
                        if (opCodeChanged) {
                            output.writeByte(-43, 224 + channel);
                        }

                        // Both streams hold signed differences, and the high part is shifted by 7.
                        // Example: running 0 with low 0 and high 64 gives 8192, written as 0 then
                        // 64, LSB first as MIDI requires.
                        pitchBend = pitchBend + input.data[pitchBendLowPosition++] + (input.data[pitchBendHighPosition++] << 7);
                        output.writeByte(-123, pitchBend & 127);
                        output.writeByte(-110, pitchBend >> 7 & 127);
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (lastOpCode == 4) {
                        if (opCodeChanged) {
                            output.writeByte(-78, 208 + channel);
                        }

                        // Channel pressure (status 208, 0xD0) carries one value byte.
                        channelPressure += input.data[channelPressurePosition++];
                        output.writeByte(-116, channelPressure & 127);
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    if (lastOpCode == 5) {
                        if (opCodeChanged) {
                            output.writeByte(-78, 160 + channel);
                        }

                        // Poly pressure (0xA0) advances the shared key stream and its own pressure
                        // stream.
                        key += input.data[keyPosition++];
                        polyPressure += input.data[polyPressurePosition++];
                        output.writeByte(-69, key & 127);
                        output.writeByte(-91, polyPressure & 127);
                        continue;
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                try {
                    // Kind 6 is a program change (0xC0); any other kind fails.
                    if (lastOpCode != 6) {
                        throw new RuntimeException();
                    }

                    if (opCodeChanged) {
                        output.writeByte(-117, 192 + channel);
                    }
                } catch (RuntimeException e) {
                    throw e;
                }

                // Program numbers are written as stored, with no running sum, from the stream that
                // also holds bank select values.
                output.writeByte(-47, input.data[programPosition++]);
            }
        }
    }
}
