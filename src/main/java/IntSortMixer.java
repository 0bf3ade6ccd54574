final class IntSortMixer {

    private static int spanEndX;
    private static int scanY;
    private static int tempA;
    private static int tempB;
    private static int tempH;
    private static int tempE;
    private static int spanStartX;
    private static int[] sortBuffer;

    static final void fillPolygon(NetPacket packet, int[] data, int colour) {
        mixRange(packet, data, 0, data.length, colour, null, null);
    }

    public static void resetBuffer() {
        sortBuffer = null;
    }

    private static final void quickSortPairs(int lo, int hi) {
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

    private static final boolean advanceMix(int endTime) {
        int start = tempE;
        int end = tempH;
        int time = scanY;
        while (end >= start) {
            ++time;
            scanY = time;
            if (time >= endTime) {
                return false;
            }

            int i = tempB;
            while (start < tempA && sortBuffer[start + 1] <= time) {
                int volume = sortBuffer[start];
                int frequency = (sortBuffer[start + 2] - volume << 16) / (sortBuffer[start + 3] - sortBuffer[start + 1]);
                sortBuffer[start] = (volume << 16) + 32768;
                sortBuffer[start + 2] = frequency;
                start += 4;
            }

            int j = i;

            while (j < start) {
                int k = sortBuffer[j + 3];
                if (time >= k) {
                    sortBuffer[j] = sortBuffer[i];
                    sortBuffer[j + 1] = sortBuffer[i + 1];
                    sortBuffer[j + 2] = sortBuffer[i + 2];
                    sortBuffer[j + 3] = sortBuffer[i + 3];
                    i += 4;
                }

                j += 4;
            }

            if (i != tempA) {
                quickSortPairs(i, start);
                tempB = i;
                tempE = start;
                end = i;
            } else {
                tempA = 0;
                return false;
            }
        }

        spanStartX = sortBuffer[end] >> 16;
        spanEndX = sortBuffer[end + 4] >> 16;
        sortBuffer[end] += sortBuffer[end + 2];
        sortBuffer[end + 4] += sortBuffer[end + 6];
        end += 8;
        tempH = end;
        return true;
    }

    private static final void sortSegment(int lo, int hi) {
        if (hi <= lo + 4) {
            return;
        }

        int i = lo;
        int j = sortBuffer[i];
        int k = sortBuffer[i + 1];
        int l = sortBuffer[i + 2];
        int last = sortBuffer[i + 3];

        for (int currentTime = lo + 4; currentTime < hi; currentTime += 4) {
            int volume = sortBuffer[currentTime + 1];
            if (volume < k) {
                sortBuffer[i] = sortBuffer[currentTime];
                sortBuffer[i + 1] = volume;
                sortBuffer[i + 2] = sortBuffer[currentTime + 2];
                sortBuffer[i + 3] = sortBuffer[currentTime + 3];
                i += 4;
                sortBuffer[currentTime] = sortBuffer[i];
                sortBuffer[currentTime + 1] = sortBuffer[i + 1];
                sortBuffer[currentTime + 2] = sortBuffer[i + 2];
                sortBuffer[currentTime + 3] = sortBuffer[i + 3];
            }
        }

        sortBuffer[i] = j;
        sortBuffer[i + 1] = k;
        sortBuffer[i + 2] = l;
        sortBuffer[i + 3] = last;

        sortSegment(lo, i);
        sortSegment(i + 4, hi);
    }

    private static final void clearCount() {
        tempA = 0;
    }

    private static final void growBuffer(int[] base, int offset, int size) {
        int i = tempA + (size << 1);
        int currentTime;
        if (sortBuffer == null || sortBuffer.length < i) {
            int[] grown = new int[i];
            for (currentTime = 0; currentTime < tempA; currentTime++) {
                grown[currentTime] = sortBuffer[currentTime];
            }

            sortBuffer = grown;
        }

        i = size + offset;

        currentTime = i - 2;

        for (int endTime = offset; endTime < i; endTime += 2) {
            int currentTime2 = base[currentTime + 1];
            int prevTime2 = base[endTime + 1];
            if (currentTime2 < prevTime2) {
                sortBuffer[tempA++] = base[currentTime];
                sortBuffer[tempA++] = currentTime2;
                sortBuffer[tempA++] = base[endTime];
                sortBuffer[tempA++] = prevTime2;
            } else if (prevTime2 < currentTime2) {
                sortBuffer[tempA++] = base[endTime];
                sortBuffer[tempA++] = prevTime2;
                sortBuffer[tempA++] = base[currentTime];
                sortBuffer[tempA++] = currentTime2;
            }

            currentTime = endTime;
        }

    }

    private static final void initMix(int startTime) {
        if (tempA == 0) {
            tempE = tempH = 0;
            tempB = 0;
            scanY = 2147483647 - 1;
        } else {
            sortSegment(0, tempA);
            int time = sortBuffer[1];
            if (time < startTime) {
                time = startTime;
            }

            int i;
            for (i = 0; i < tempA; i += 4) {
                int volume = sortBuffer[i + 1];
                if (time < volume) {
                    break;
                }

                int velocity = sortBuffer[i];
                int frequency = (sortBuffer[i + 2] - velocity << 16) / (sortBuffer[i + 3] - volume);
                sortBuffer[i] = (velocity << 16) + 32768 + frequency * (time - volume);
                sortBuffer[i + 2] = frequency;
            }

            int j = i;

            tempB = 0;
            tempE = tempH = j;
            scanY = time - 1;

        }
    }

    static final void fillMaskedPolygon(NetPacket packet, int[] data, int colour, int[] offsets, int[] rates) {
        mixRange(packet, data, 0, data.length, colour, offsets, rates);
    }

    private static final void mixRange(NetPacket packet, int[] data, int start, int length, int colour, int[] offsets, int[] rates) {
        int[] out = new int[4];
        packet.K(out);

        if (offsets != null && out[3] - out[1] != offsets.length) {
            throw new IllegalStateException();
        }

        clearCount();
        growBuffer(data, start, length);
        initMix(out[1]);

        while (advanceMix(out[3])) {
            int startX = spanStartX;
            int endX = spanEndX;
            int time = scanY;
            if (offsets != null) {
                int item = time - out[1];
                if (startX < offsets[item] + out[0]) {
                    startX = offsets[item] + out[0];
                }

                if (endX > offsets[item] + rates[item] + out[0]) {
                    endX = offsets[item] + rates[item] + out[0];
                }

                if (endX - startX <= 0) {
                    continue;
                }
            }

            packet.U(startX, time, endX - startX, colour, 1);
        }
    }
}
