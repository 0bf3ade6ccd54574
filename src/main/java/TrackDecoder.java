/**
 * Reads a Standard MIDI file from one byte array, interleaving its tracks through a single shared
 * ByteReader. open reads the track count and division from the header and records where each MTrk
 * chunk's data starts. seek then places every track just after its first delta time. For each
 * track, a caller must restorePosition, read with nextEvent and addDelay, then savePosition,
 * because all tracks share one stream position. nextTrack picks the unfinished track with the
 * lowest accumulated tick, and timestampOf converts ticks to time using the current tempo and a
 * base that tempo changes adjust.
 */
final class TrackDecoder
{

    /**
     * Data-byte count per status, indexed by status - 128. 0x80 to 0xBF and 0xE0 to 0xEF take two
     * bytes; 0xC0 to 0xDF, 0xF1 and 0xF3 take one; 0xF2 takes two; all others take none.
     */
    private static byte[] opLengths;
    /**
     * Accumulated tick position per track; addDelay adds each delta time, so this is the absolute
     * tick of the track's next event, not a countdown.
     */
    int[] ticksUntilNext;
    private ByteReader stream;
    /**
     * Offset added in timestampOf; seek sets it and tempo changes shift it.
     */
    private long timeBase;
    /**
     * Offset of each track's first byte after its chunk header, as found by open.
     */
    private int[] trackStarts;
    /**
     * Last status byte per track, reused when an event omits its status (running status).
     */
    private int[] lastStatus;
    /**
     * Resume offset per track in the shared stream; a negative value marks the track finished for
     * allTracksFinished and nextTrack.
     */
    private int[] savedPos;
    /**
     * Tempo in microseconds per quarter note; open sets 500000 and tempo events replace it.
     */
    private int microsPerQuarter;
    /**
     * The header's division field, stored unchanged.
     */
    int division;

    /**
     * Leaves the stream without data; open must run before any call that uses the track arrays.
     */
    public TrackDecoder()
    {
        this.stream = new ByteReader(null);
    }

    /**
     * Must follow the reads for this track, so its next read resumes here after other tracks have
     * moved the shared stream.
     */
    final void savePosition(int track)
    {
        this.savedPos[track] = this.stream.position;
    }

    final void restorePosition(int track)
    {
        this.stream.position = this.savedPos[track];
    }

    /**
     * Returns 0 for a skipped system-exclusive block, 1 at end of track, 2 after a tempo change
     * and 3 for other meta events. Otherwise it returns status | data1 << 8 | data2 << 16, with
     * absent data bytes left 0.
     */
    private final int readEvent(int track)
    {
        byte readByte = this.stream.data[this.stream.position];
        int status;
        // A byte with its top bit set reads as a negative Java byte, so it is a new status; it is
        // consumed and kept for the track.
        if (readByte < 0)
        {
            this.stream.position++;
            status = readByte & 255;
            this.lastStatus[track] = status;
        }
        else
        {
            // running status: reuse the track's previous status byte
            status = this.lastStatus[track];
        }

        // 0xF0 and 0xF7 carry a variable-length size followed by that many bytes.
        if (status == 240 || status == 247)
        {
            int length = this.stream.readVarint((byte) -94);
            // For an 0xF7 block whose next byte is one of the listed system statuses, that status
            // is consumed, kept as the track's running status and decoded instead of the block
            // being skipped.
            if (status == 247 && length > 0)
            {
                byte peekByte = this.stream.data[this.stream.position];
                int followingStatus = peekByte & 255;
                if (followingStatus >= 241 && followingStatus <= 243
                        || followingStatus == 246 || followingStatus == 248
                        || followingStatus >= 250 && followingStatus <= 252
                        || followingStatus == 254)
                {
                    this.stream.position++;
                    this.lastStatus[track] = followingStatus;
                    return this.decodeEvent(track, followingStatus);
                }
            }

            this.stream.position += length;
            return 0;
        }
        return this.decodeEvent(track, status);
    }

    final int nextEvent(int track)
    {
        return this.readEvent(track);
    }

    /**
     * status must be 0x80 or above, since a non-meta status indexes opLengths at status - 128.
     */
    private final int decodeEvent(int track, int status)
    {
        int payload = status;
        if (status == 255)
        {
            // meta event
            int type = this.stream.readUnsignedByte(-17416);
            int length = this.stream.readVarint((byte) -94);
            if (type == 47)
            {
                // end of track
                this.stream.position += length;
                return 1;
            }
            if (type == 81)
            {
                // tempo change
                int newTempo = this.stream.readMedium(128);
                // The three tempo bytes are already read, so only the rest of the meta event is
                // skipped.
                length -= 3;
                int ticks = this.ticksUntilNext[track];
                // Shifts timeBase so timestampOf gives the same time at this tick under the new
                // tempo: base + t·old = (base + t·(old - new)) + t·new. At tick 100, going from
                // 500000 to 400000 adds 10,000,000.
                this.timeBase += (long) ticks * (this.microsPerQuarter
                        - newTempo);
                this.microsPerQuarter = newTempo;
                this.stream.position += length;
                return 2;
            }
            this.stream.position += length;
            return 3;
        }
        // Data bytes are packed above the status, the first in bits 8–15 and the second in bits
        // 16–23.
        byte symbolKind = TrackDecoder.opLengths[status - 128];
        if (symbolKind >= 1)
        {
            int dataByte = this.stream.readUnsignedByte(-17416);
            payload |= dataByte << 8;
        }
        if (symbolKind >= 2)
        {
            int dataByte = this.stream.readUnsignedByte(-17416);
            payload |= dataByte << 16;
        }
        return payload;
    }

    final boolean allTracksFinished()
    {
        int trackCount = this.savedPos.length;
        for (int i = 0; i < trackCount; i++)
        {
            if (this.savedPos[i] >= 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Ties go to the lowest track index because the test is strict; returns -1 when every track is
     * finished.
     */
    final int nextTrack()
    {
        int trackCount = this.savedPos.length;
        int ticks = Integer.MAX_VALUE;
        int track = -1;
        for (int t = 0; t < trackCount; t++)
        {
            if (this.savedPos[t] >= 0 && this.ticksUntilNext[t] < ticks)
            {
                ticks = this.ticksUntilNext[t];
                track = t;
            }
        }
        return track;
    }

    final int trackCount()
    {
        return this.savedPos.length;
    }

    /**
     * Product of ticks and microseconds per quarter, plus timeBase; nothing here scales by
     * division.
     */
    final long timestampOf(int ticks)
    {
        return this.timeBase + (long) ticks * this.microsPerQuarter;
    }

    /**
     * After this, decodeEvent has no table for non-meta statuses; meta events return before the
     * table is read.
     */
    public static void clearTables()
    {
        opLengths = null;
    }

    final void open(byte[] data)
    {
        this.stream.data = data;
        // Offset 10 skips the header's chunk id, 4-byte length and 2-byte format, leaving the
        // track count and then the division.
        this.stream.position = 10;
        int trackCount = this.stream.readShort((byte) 114);
        this.division = this.stream.readShort((byte) 127);
        this.microsPerQuarter = 500000;
        this.trackStarts = new int[trackCount];
        int i = 0;
        // Chunks with other ids are skipped by their length and not counted, so the loop runs
        // until trackCount MTrk chunks are found.
        while (i < trackCount)
        {
            int magic = this.stream.readInt(-9372);
            int chunkLen = this.stream.readInt(-9372);
            // "MTrk" chunk id
            if (magic == 1297379947)
            {
                this.trackStarts[i] = this.stream.position;
                ++i;
            }
            this.stream.position += chunkLen;
        }
        this.timeBase = 0L;
        // Every track starts unfinished at its data start with no delta time read yet; seek reads
        // the first one.
        this.savedPos = new int[trackCount];
        for (int t = 0; t < trackCount; t++)
        {
            this.savedPos[t] = this.trackStarts[t];
        }
        this.ticksUntilNext = new int[trackCount];
        this.lastStatus = new int[trackCount];
    }

    final void addDelay(int track)
    {
        // Reads one variable-length delta time at the shared position, so the stream must already
        // sit on this track's delta.
        int delta = this.stream.readVarint((byte) -94);
        this.ticksUntilNext[track] += delta;
    }

    final boolean hasData()
    {
        if (this.stream.data == null)
        {
            return false;
        }
        return true;
    }

    /**
     * A savePosition call after this stores -1, which marks that track finished.
     */
    final void reset()
    {
        this.stream.position = -1;
    }

    TrackDecoder(byte[] data)
    {
        this.stream = new ByteReader(null);
        this.open(data);
    }

    /**
     * Restarts every track at its start with ticks and running status cleared, reads each first
     * delta time and sets time as the new timeBase. The stream is left at the last track's
     * position.
     */
    final void seek(long time)
    {
        this.timeBase = time;
        int trackCount = this.savedPos.length;
        for (int t = 0; t < trackCount; t++)
        {
            this.ticksUntilNext[t] = 0;
            this.lastStatus[t] = 0;
            this.stream.position = this.trackStarts[t];
            this.addDelay(t);
            this.savedPos[t] = this.stream.position;
        }
    }

    /**
     * Drops the data and per-track arrays; hasData then returns false, and open must run before
     * tracks are read again.
     */
    final void close()
    {
        this.stream.data = null;
        this.trackStarts = null;
        this.savedPos = null;
        this.ticksUntilNext = null;
        this.lastStatus = null;
    }

    /**
     * Filled once when the class loads; entries not set stay 0.
     */
    static
    {
        byte[] tmp = new byte[128];
        tmp[0] = 2;
        tmp[1] = 2;
        tmp[2] = 2;
        tmp[3] = 2;
        tmp[4] = 2;
        tmp[5] = 2;
        tmp[6] = 2;
        tmp[7] = 2;
        tmp[8] = 2;
        tmp[9] = 2;
        tmp[10] = 2;
        tmp[11] = 2;
        tmp[12] = 2;
        tmp[13] = 2;
        tmp[14] = 2;
        tmp[15] = 2;
        tmp[16] = 2;
        tmp[17] = 2;
        tmp[18] = 2;
        tmp[19] = 2;
        tmp[20] = 2;
        tmp[21] = 2;
        tmp[22] = 2;
        tmp[23] = 2;
        tmp[24] = 2;
        tmp[25] = 2;
        tmp[26] = 2;
        tmp[27] = 2;
        tmp[28] = 2;
        tmp[29] = 2;
        tmp[30] = 2;
        tmp[31] = 2;
        tmp[32] = 2;
        tmp[33] = 2;
        tmp[34] = 2;
        tmp[35] = 2;
        tmp[36] = 2;
        tmp[37] = 2;
        tmp[38] = 2;
        tmp[39] = 2;
        tmp[40] = 2;
        tmp[41] = 2;
        tmp[42] = 2;
        tmp[43] = 2;
        tmp[44] = 2;
        tmp[45] = 2;
        tmp[46] = 2;
        tmp[47] = 2;
        tmp[48] = 2;
        tmp[49] = 2;
        tmp[50] = 2;
        tmp[51] = 2;
        tmp[52] = 2;
        tmp[53] = 2;
        tmp[54] = 2;
        tmp[55] = 2;
        tmp[56] = 2;
        tmp[57] = 2;
        tmp[58] = 2;
        tmp[59] = 2;
        tmp[60] = 2;
        tmp[61] = 2;
        tmp[62] = 2;
        tmp[63] = 2;
        tmp[64] = 1;
        tmp[65] = 1;
        tmp[66] = 1;
        tmp[67] = 1;
        tmp[68] = 1;
        tmp[69] = 1;
        tmp[70] = 1;
        tmp[71] = 1;
        tmp[72] = 1;
        tmp[73] = 1;
        tmp[74] = 1;
        tmp[75] = 1;
        tmp[76] = 1;
        tmp[77] = 1;
        tmp[78] = 1;
        tmp[79] = 1;
        tmp[80] = 1;
        tmp[81] = 1;
        tmp[82] = 1;
        tmp[83] = 1;
        tmp[84] = 1;
        tmp[85] = 1;
        tmp[86] = 1;
        tmp[87] = 1;
        tmp[88] = 1;
        tmp[89] = 1;
        tmp[90] = 1;
        tmp[91] = 1;
        tmp[92] = 1;
        tmp[93] = 1;
        tmp[94] = 1;
        tmp[95] = 1;
        tmp[96] = 2;
        tmp[97] = 2;
        tmp[98] = 2;
        tmp[99] = 2;
        tmp[100] = 2;
        tmp[101] = 2;
        tmp[102] = 2;
        tmp[103] = 2;
        tmp[104] = 2;
        tmp[105] = 2;
        tmp[106] = 2;
        tmp[107] = 2;
        tmp[108] = 2;
        tmp[109] = 2;
        tmp[110] = 2;
        tmp[111] = 2;
        tmp[113] = 1;
        tmp[114] = 2;
        tmp[115] = 1;
        opLengths = tmp;
    }
}
