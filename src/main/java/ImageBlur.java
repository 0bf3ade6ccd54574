/**
 * Holds a square ARGB pixel grid and, when the constructor is asked to, replaces it with a
 * wrap-around 3x3 box blur computed into a static scratch array. shift rotates the image
 * toroidally by dx and dy through the same scratch. Both then swap arrays, so the array handed to
 * the constructor can become the shared scratch buffer. clearScratch drops that buffer so the next
 * user reallocates it.
 */
final class ImageBlur extends Linkable {

    int offsetQ;
    private int width;
    private int[] pixels;
    int height;
    boolean flagP;
    private static int[] scratch;

    public static void clearScratch() {
        scratch = null;
    }

    final void shift(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }

        if (scratch == null || scratch.length != pixels.length) {
            scratch = new int[pixels.length];
        }

        int length = pixels.length;
        int shiftX = dx;
        // Masking with width-1 and length-1 wraps indices correctly only when width and the pixel
        // count are powers of two; with width 4 and dx 1, column 3 reads column (3+1)&3 = 0.
        int mask = width - 1;
        int rowShift = width * dy;
        int lengthMask = length - 1;

        int rowStart = 0;
        while (rowStart < length) {
            // Vertical wrap: with width 4 and length 16, dy -1 gives rowShift -4, so row 0 reads
            // from (0-4)&15 = 12, the last row.
            int idx = rowStart + rowShift & lengthMask;

            int col = 0;
            while (col < width) {
                scratch[rowStart + col] = pixels[idx + (col + shiftX & mask)];
                col++;
            }

            rowStart += width;
        }

        // The swap keeps the old pixel array as scratch for the next shift or blur instead of
        // allocating a new one.
        int[] tmp = pixels;
        pixels = scratch;
        scratch = tmp;
    }

    final int[] getPixels() {
        return pixels;
    }

    ImageBlur(int height, int width, int[] pixels, boolean blur) {
        this.height = height;
        this.width = width;
        this.pixels = pixels;

        // 3x3 box blur that wraps around at the edges
        if (blur) {
            int[] sumA = new int[this.width];
            int[] sumR = new int[this.width];
            int[] sumG = new int[this.width];
            int[] sumB = new int[this.width];

            if (scratch == null || scratch.length != this.pixels.length) {
                scratch = new int[this.pixels.length];
            }

            // Both dimensions are taken from width and height is not consulted, so pixels must
            // hold width*width entries.
            int w1 = this.width;
            int w2 = this.width;
            int maxX = w1 - 1;
            int maxY = w2 - 1;
            int area = w1 * w2;
            int inPos = w1;
            int outPos = w1;

            // Primes the per-column vertical sums with three rows read backwards: row 0 first,
            // then, after inPos wraps to area, the last row and the one above it. This centres the
            // window on the last row, which is output first.
            int ch = 2;
            while (ch >= 0) {
                int x = maxX;
                while (x >= 0) {
                    int px = pixels[--inPos];
                    sumA[x] += (px >> 24) & 0xFF;
                    sumR[x] += (px >> 16) & 0xFF;
                    sumG[x] += (px >> 8) & 0xFF;
                    sumB[x] += px & 0xFF;
                    x--;
                }

                if (inPos == 0) {
                    inPos = area;
                }
                ch--;
            }

            int outIdx = area;
            int y = maxY;
            while (y >= 0) {
                int leadIdx = 1;
                int trailIdx = 1;
                int runA = 0;
                int runR = 0;
                int runG = 0;
                int runB = 0;

                // Primes the horizontal window with columns 0, maxX and maxX-1 (leadIdx wraps from
                // 0 to w1), so the first output, column maxX, averages its wrapped neighbours.
                for (int t = 2; t >= 0; t--) {
                    leadIdx--;
                    runA += sumA[leadIdx];
                    runR += sumR[leadIdx];
                    runG += sumG[leadIdx];
                    runB += sumB[leadIdx];

                    if (leadIdx == 0) {
                        leadIdx = w1;
                    }
                }

                for (int t = maxX; t >= 0; t--) {
                    leadIdx--;
                    trailIdx--;

                    // Dividing by 9 averages the nine samples per channel; each running sum is at
                    // most 9*255 = 2295, so the result stays within 0..255.
                    int avgA = runA / 9;
                    int avgR = runR / 9;
                    int avgG = runG / 9;
                    int avgB = runB / 9;

                    scratch[--outIdx] = (avgA << 24) | (avgR << 16) | (avgG << 8) | avgB;

                    runA += sumA[leadIdx] - sumA[trailIdx];
                    runR += sumR[leadIdx] - sumR[trailIdx];
                    runG += sumG[leadIdx] - sumG[trailIdx];
                    runB += sumB[leadIdx] - sumB[trailIdx];

                    if (leadIdx == 0) {
                        leadIdx = w1;
                    }
                    if (trailIdx == 0) {
                        trailIdx = w1;
                    }
                }

                // Moves the vertical window up one row: it adds the row now entering above (inPos)
                // and subtracts the row leaving below (outPos, which starts at row 0 and then
                // wraps to the end).
                for (int t = maxX; t >= 0; t--) {
                    int px = pixels[--inPos];
                    int old = pixels[--outPos];

                    sumA[t] += ((px >> 24) & 0xFF) - ((old >> 24) & 0xFF);
                    sumR[t] += ((px >> 16) & 0xFF) - ((old >> 16) & 0xFF);
                    sumG[t] += ((px >> 8) & 0xFF) - ((old >> 8) & 0xFF);
                    sumB[t] += (px & 0xFF) - (old & 0xFF);
                }

                if (inPos == 0) {
                    inPos = area;
                }
                if (outPos == 0) {
                    outPos = area;
                }
                y--;
            }

            // As in shift, the unblurred input becomes the shared scratch buffer.
            int[] tmp = this.pixels;
            this.pixels = scratch;
            scratch = tmp;
        }
    }
}
