/**
 * Scan-converts a closed polygon, given as interleaved x,y ints, into horizontal spans with an
 * even-odd rule over one shared static edge buffer. fillSpans calls clearEdges, addEdges and
 * startScan in that order, then takes one span per nextSpan call until it returns false,
 * optionally clipping each span to a per-row mask. Edges live in sortBuffer as four-int records,
 * first as x0,y0,x1,y1 with y0 < y1, and after activation as 16.16 fixed-point x, top y, slope,
 * bottom y. Every cursor field is static, so one fill must finish before another starts.
 */
final class IntSortMixer {

    private static int spanEndX;
    private static int scanY;
    /**
     * Count of ints in sortBuffer holding edge records; it only ever grows by four or resets to 0,
     * so it stays a multiple of four.
     */
    private static int edgeEnd;
    /**
     * Records in [activeStart, activeEnd) cross the current row scanY; spanIndex walks that window
     * two records at a time.
     */
    private static int activeStart;
    private static int spanIndex;
    private static int activeEnd;
    private static int spanStartX;
    private static int[] sortBuffer;

    static final void fillPolygon(NetPacket packet, int[] data, int colour) {
        fillSpans(packet, data, 0, data.length, colour, null, null);
    }

    /**
     * The next addEdges allocates a fresh buffer sized for its edges.
     */
    public static void resetBuffer() {
        sortBuffer = null;
    }

    /**
     * Bubble sort by fixed-point x over records in [lo, hi); each pass moves the largest x to the
     * end, so hi shrinks by one record, and a pass with no swap ends it, which is cheap because
     * order barely changes between rows. Ints 0, 2 and 3 are swapped but not the top y, which
     * active records no longer need.
     */
    private static final void sortByX(int lo, int hi) {
        while (hi >= lo + 8) {
            boolean flag = true;

            int i;
            for (i = lo + 4; i < hi; i += 4) {
                int s = sortBuffer[i - 4];
                int t = sortBuffer[i];
                if (s > t) {
                    flag = false;
                    sortBuffer[i - 4] = t;
                    sortBuffer[i] = s;
                    s = sortBuffer[i - 2];
                    sortBuffer[i - 2] = sortBuffer[i + 2];
                    sortBuffer[i + 2] = s;
                    s = sortBuffer[i - 1];
                    sortBuffer[i - 1] = sortBuffer[i + 3];
                    sortBuffer[i + 3] = s;
                }
            }

            if (flag) {
                return;
            }

            hi -= 4;
        }
    }

    /**
     * Once the current row's pairs are used up it steps down a row, activates edges whose top y
     * has been reached, drops ended ones and re-sorts by x; it returns false when the row reaches
     * bottom or every edge has ended, and otherwise emits the pair at spanIndex.
     */
    private static final boolean nextSpan(int bottom) {
        int start = activeEnd;
        int end = spanIndex;
        int y = scanY;
        while (end >= start) {
            ++y;
            scanY = y;
            if (y >= bottom) {
                return false;
            }

            int i = activeStart;
            while (start < edgeEnd && sortBuffer[start + 1] <= y) {
                int topX = sortBuffer[start];
                // 16.16 slope: an edge from x 10 to x 20 over 10 rows gives (10 << 16) / 10 =
                // 65536, one pixel per row; the added 32768 makes the later >> 16 round to the
                // nearest pixel.
                int slope = (sortBuffer[start + 2] - topX << 16) / (sortBuffer[start + 3] - sortBuffer[start + 1]);
                sortBuffer[start] = (topX << 16) + 32768;
                sortBuffer[start + 2] = slope;
                start += 4;
            }

            int j = i;

            // An edge whose bottom y has been reached is overwritten by the record at i and i
            // advances, so survivors end up packed in [i, start) and each edge's bottom row is
            // left unfilled.
            while (j < start) {
                int k = sortBuffer[j + 3];
                if (y >= k) {
                    sortBuffer[j] = sortBuffer[i];
                    sortBuffer[j + 1] = sortBuffer[i + 1];
                    sortBuffer[j + 2] = sortBuffer[i + 2];
                    sortBuffer[j + 3] = sortBuffer[i + 3];
                    i += 4;
                }

                j += 4;
            }

            // i can equal edgeEnd only when every edge has been activated and ended, so the
            // polygon is done and the buffer is marked empty.
            if (i != edgeEnd) {
                sortByX(i, start);
                activeStart = i;
                activeEnd = start;
                end = i;
            } else {
                edgeEnd = 0;
                return false;
            }
        }

        // Consecutive x-sorted edges form one inside span, then both x values step by their slopes
        // for the next row.
        spanStartX = sortBuffer[end] >> 16;
        spanEndX = sortBuffer[end + 4] >> 16;
        sortBuffer[end] += sortBuffer[end + 2];
        sortBuffer[end + 4] += sortBuffer[end + 6];
        end += 8;
        spanIndex = end;
        return true;
    }

    /**
     * Quicksort by top y with the first record as pivot: slot i is kept as a hole, each smaller
     * record moves into it and the record displaced from the next slot takes the freed index, and
     * the pivot lands in the final hole.
     */
    private static final void sortByTopY(int lo, int hi) {
        if (hi <= lo + 4) {
            return;
        }

        int i = lo;
        int j = sortBuffer[i];
        int k = sortBuffer[i + 1];
        int l = sortBuffer[i + 2];
        int last = sortBuffer[i + 3];

        for (int index = lo + 4; index < hi; index += 4) {
            int topY = sortBuffer[index + 1];
            if (topY < k) {
                sortBuffer[i] = sortBuffer[index];
                sortBuffer[i + 1] = topY;
                sortBuffer[i + 2] = sortBuffer[index + 2];
                sortBuffer[i + 3] = sortBuffer[index + 3];
                i += 4;
                sortBuffer[index] = sortBuffer[i];
                sortBuffer[index + 1] = sortBuffer[i + 1];
                sortBuffer[index + 2] = sortBuffer[i + 2];
                sortBuffer[index + 3] = sortBuffer[i + 3];
            }
        }

        sortBuffer[i] = j;
        sortBuffer[i + 1] = k;
        sortBuffer[i + 2] = l;
        sortBuffer[i + 3] = last;

        sortByTopY(lo, i);
        sortByTopY(i + 4, hi);
    }

    private static final void clearEdges() {
        edgeEnd = 0;
    }

    /**
     * The buffer grows to two ints per input int, four per point, keeping existing records. The
     * first edge runs from the last point back to the first, closing the polygon; equal-y edges
     * are skipped since they cover no row. Points (0,0),(4,8) first yield record 0,0,4,8.
     */
    private static final void addEdges(int[] base, int offset, int size) {
        int i = edgeEnd + (size << 1);
        int prev;
        if (sortBuffer == null || sortBuffer.length < i) {
            int[] grown = new int[i];
            for (prev = 0; prev < edgeEnd; prev++) {
                grown[prev] = sortBuffer[prev];
            }

            sortBuffer = grown;
        }

        i = size + offset;

        prev = i - 2;

        for (int point = offset; point < i; point += 2) {
            int prevY = base[prev + 1];
            int y = base[point + 1];
            if (prevY < y) {
                sortBuffer[edgeEnd++] = base[prev];
                sortBuffer[edgeEnd++] = prevY;
                sortBuffer[edgeEnd++] = base[point];
                sortBuffer[edgeEnd++] = y;
            } else if (y < prevY) {
                sortBuffer[edgeEnd++] = base[point];
                sortBuffer[edgeEnd++] = y;
                sortBuffer[edgeEnd++] = base[prev];
                sortBuffer[edgeEnd++] = prevY;
            }

            prev = point;
        }

    }

    /**
     * With no edges scanY is parked one below Integer.MAX_VALUE, so nextSpan's first increment
     * reaches a value no bottom exceeds and it returns false at once.
     */
    private static final void startScan(int top) {
        if (edgeEnd == 0) {
            activeEnd = spanIndex = 0;
            activeStart = 0;
            scanY = 2147483647 - 1;
        } else {
            sortByTopY(0, edgeEnd);
            int y = sortBuffer[1];
            // Rows above top are skipped: each edge already started is advanced by slope * (y -
            // topY) below.
            if (y < top) {
                y = top;
            }

            int i;
            for (i = 0; i < edgeEnd; i += 4) {
                int topY = sortBuffer[i + 1];
                if (y < topY) {
                    break;
                }

                int topX = sortBuffer[i];
                int slope = (sortBuffer[i + 2] - topX << 16) / (sortBuffer[i + 3] - topY);
                sortBuffer[i] = (topX << 16) + 32768 + slope * (y - topY);
                sortBuffer[i + 2] = slope;
            }

            int j = i;

            activeStart = 0;
            activeEnd = spanIndex = j;
            // One row back because nextSpan increments before its first row.
            scanY = y - 1;

        }
    }

    static final void fillMaskedPolygon(NetPacket packet, int[] data, int colour, int[] maskStarts, int[] maskLengths) {
        fillSpans(packet, data, 0, data.length, colour, maskStarts, maskLengths);
    }

    /**
     * After packet.K(out), ints 1 and 3 of out serve as the first row and the exclusive last row,
     * and int 0 as an x offset for mask starts. A mask needs one entry per row or
     * IllegalStateException is thrown.
     */
    private static final void fillSpans(NetPacket packet, int[] data, int start, int length, int colour, int[] maskStarts, int[] maskLengths) {
        int[] out = new int[4];
        packet.K(out);

        if (maskStarts != null && out[3] - out[1] != maskStarts.length) {
            throw new IllegalStateException();
        }

        clearEdges();
        addEdges(data, start, length);
        startScan(out[1]);

        while (nextSpan(out[3])) {
            int startX = spanStartX;
            int endX = spanEndX;
            int y = scanY;
            if (maskStarts != null) {
                int item = y - out[1];
                // Clips to the row's [start, start + length) shifted by out[0]; with out[0] = 5,
                // start 2 and length 10 a span becomes at most [7, 17), and an empty result is
                // skipped.
                if (startX < maskStarts[item] + out[0]) {
                    startX = maskStarts[item] + out[0];
                }

                if (endX > maskStarts[item] + maskLengths[item] + out[0]) {
                    endX = maskStarts[item] + maskLengths[item] + out[0];
                }

                if (endX - startX <= 0) {
                    continue;
                }
            }

            packet.U(startX, y, endX - startX, colour, 1);
        }
    }
}
