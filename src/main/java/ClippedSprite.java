/**
 * Draws single-colour glyph masks into a RenderTarget2 pixel array. The constructor copies each
 * glyph's mask and offsets into arrays indexed by glyph number, next to the given widths and
 * heights. fa clips the glyph box to the target's clip rectangle. It then plots with
 * plotOpaqueRows when the colour's alpha byte is 0xff, or blends with plotTranslucentRows for any
 * other non-zero alpha; alpha 0 draws nothing. renderGlyph repeats that clipping and, given a
 * non-null source, further limits each row to a horizontal span from a SpanClip.
 */
final class ClippedSprite extends TextureBase {

    /**
     * Row-major mask per glyph, widths[c] bytes per row; a non-zero byte marks a pixel to paint.
     */
    private byte[][] pixelData;
    private int[] offsetX;
    private RenderTarget2 target;
    private int[] offsetY;
    private int[] widths;
    private int[] heights;

    /**
     * Paints colour wherever the mask byte is non-zero and skips the pixel otherwise, advancing
     * both positions by one per column either way. The counters run from negative values up to
     * zero. Each row is unrolled in groups of four plus a remainder, so width 10 gives quadCount
     * -2 and restCount -2. After each row, dstStep and srcStep move both positions to the next
     * row's first column.
     */
    private final void plotOpaqueRows(byte mask[], int pixels[], int colour, int srcPos, int dstPos, int width, int height, int dstStep, int srcStep) {
        int quadCount = -(width >> 2);
        int restCount = -(width & 0x3);
        int widthGot = 0;
        for (int rowsLeft = -height; rowsLeft < 0; rowsLeft++) {
            for (widthGot = quadCount; widthGot < 0; widthGot++) {
                if (mask[srcPos++] != 0) {
                    pixels[dstPos++] = colour;
                } else {
                    dstPos++;
                }
                if (mask[srcPos++] != 0) {
                    pixels[dstPos++] = colour;
                } else {
                    dstPos++;
                }
                if (mask[srcPos++] != 0) {
                    pixels[dstPos++] = colour;
                } else {
                    dstPos++;
                }
                if (mask[srcPos++] != 0) {
                    pixels[dstPos++] = colour;
                } else {
                    dstPos++;
                }
            }
            for (widthGot = restCount; widthGot < 0; widthGot++) {
                if (mask[srcPos++] != 0) {
                    pixels[dstPos++] = colour;
                } else {
                    dstPos++;
                }
            }
            dstPos += dstStep;
            srcPos += srcStep;
        }
    }

    /**
     * Like plotOpaqueRows, but each row paints only where it overlaps a span. source must be a
     * SpanClip, whose starts[i] and lengths[i] describe row sourceOffsetY + i beginning at column
     * sourceOffsetX + starts[i]. clipX and clipY are the glyph's already clipped left and top, and
     * spriteWidth is the mask's full row length.
     */
    private final void plotOpaqueClipped(byte mask[], int pixels[], int colour, int srcPos, int dstPos, int width, int height, int dstStep, int srcStep, int clipX, int clipY, int spriteWidth, RenderTarget source, int sourceOffsetX, int sourceOffsetY) {
        SpanClip spans = (SpanClip) source;
        int[] startX = spans.starts;
        int[] lengths = spans.lengths;
        int startY = clipY;
        // Glyph rows above the first span are skipped whole: by stride in the target and by
        // spriteWidth in the mask.
        if (sourceOffsetY > startY) {
            startY = sourceOffsetY;
            dstPos += (sourceOffsetY - clipY) * target.stride;
            srcPos += (sourceOffsetY - clipY) * spriteWidth;
        }
        // Stops at whichever ends first, the span table or the glyph. Spans from row 10 with 5
        // entries end at 15, and a glyph at 12 with height 8 ends at 20, so rows 12 to 14 are
        // drawn.
        int endY = (sourceOffsetY + startX.length < clipY + height) ? sourceOffsetY + startX.length : clipY + height;
        for (int y = startY; y < endY; y++) {
            int entryX = sourceOffsetX + startX[y - sourceOffsetY];
            int entryWidth = lengths[y - sourceOffsetY];
            int virtualWidth = width;
            // When the span starts left of the glyph, its length is cut by the overhang. When it
            // starts inside, both positions jump to its start and the remaining glyph width
            // shrinks. A span entirely outside the row's columns skips the full row.
            if (clipX > entryX) {
                int widthUncovered = clipX - entryX;
                if (widthUncovered >= entryWidth) {
                    srcPos += width + srcStep;
                    dstPos += width + dstStep;
                    continue;
                }
                entryWidth -= widthUncovered;
            } else {
                int widthUncovered = entryX - clipX;
                if (widthUncovered >= virtualWidth) {
                    srcPos += width + srcStep;
                    dstPos += width + dstStep;
                    continue;
                }
                srcPos += widthUncovered;
                virtualWidth -= widthUncovered;
                dstPos += widthUncovered;
            }
            // Paints the overlap of the span and the remaining glyph width; widthClipped then
            // skips the glyph columns right of the span. Example: width 10 and a span starting 3
            // columns in with length 4 paints 4 pixels, and 3 + 4 + 3 keeps each row's advance at
            // 10 plus the step.
            int widthClipped = 0;
            if (virtualWidth < entryWidth) {
                entryWidth = virtualWidth;
            } else {
                widthClipped = virtualWidth - entryWidth;
            }
            for (int c = 0; c < entryWidth; c++) {
                if (mask[srcPos++] != 0) {
                    pixels[dstPos++] = colour;
                } else {
                    dstPos++;
                }
            }
            srcPos += widthClipped + srcStep;
            dstPos += widthClipped + dstStep;
        }
    }

    /**
     * Blends colour over each masked pixel, using its top byte as opacity a, per channel roughly
     * (colour*a + old*(255 - a)) >> 8. At a = 128, a full channel over zero gives 0x7F.
     */
    private final void plotTranslucentRows(byte mask[], int pixels[], int colour, int srcPos, int dstPos, int width, int height, int dstStep, int srcStep) {
        int opacity = colour >>> 24;
        int opacity_inverse = 255 - opacity;
        int widthGot = 0;
        for (int rowsLeft = -height; rowsLeft < 0; rowsLeft++) {
            for (widthGot = -width; widthGot < 0; widthGot++) {
                if (mask[srcPos++] != 0) {
                    // red/blue and green are scaled separately so the channels do not overflow into each other
                    int fg = (colour & 0xff00ff) * opacity & 0xff00ff00 | (colour & 0xff00) * opacity & 0xff0000;
                    int bg = pixels[dstPos];
                    pixels[dstPos++] = (((bg & 0xff00ff) * opacity_inverse & 0xff00ff00 | (bg & 0xff00) * opacity_inverse & 0xff0000) >> 8) + (fg >> 8);
                    continue;
                }
                dstPos++;
            }
            dstPos += dstStep;
            srcPos += srcStep;
        }
    }

    /**
     * Keeps references to each glyph's mask and offsets in parallel arrays, so glyph c's data is
     * pixelData[c], offsetX[c], offsetY[c], widths[c] and heights[c].
     */
    ClippedSprite(RenderTarget2 target, FontMetrics metrics, GlyphData[] glyphs, int[] widths, int[] heights) {
        super(target, metrics);
        this.target = target;
        this.widths = widths;
        this.heights = heights;
        pixelData = new byte[glyphs.length][];
        offsetY = new int[glyphs.length];
        offsetX = new int[glyphs.length];
        for (int c = 0; c < glyphs.length; c++) {
            pixelData[c] = glyphs[c].pixelIndices;
            offsetY[c] = glyphs[c].offsetY;
            offsetX[c] = glyphs[c].offsetX;
        }
    }

    /**
     * The char c indexes the per-glyph arrays directly, so it must be below the glyph count. With
     * a null source this is just fa, and flag is only passed on to fa.
     */
    final void renderGlyph(char c, int x, int y, int colour, boolean flag, RenderTarget source, int sourceOffsetX, int sourceOffsetY) {
        if (source == null) {
            fa(c, x, y, colour, flag);
            return;
        }
        int left_x = x + offsetX[c];
        int top_y = y + this.offsetY[c];
        int width_ = widths[c];
        int height_ = heights[c];
        int stride = target.stride;
        int dstPos = left_x + top_y * stride;
        int dstStep = stride - width_;
        int srcSkip = 0;
        int srcPos = 0;
        // clip the glyph against the target's clip rectangle
        if (top_y < target.clipTop) {
            int yOffset = target.clipTop - top_y;
            height_ -= yOffset;
            top_y = target.clipTop;
            // Skips clipped rows using the glyph's full width, which is why top clipping runs
            // before horizontal clipping shrinks width_.
            srcPos += yOffset * width_;
            dstPos += yOffset * stride;
        }
        if (top_y + height_ > target.clipBottom) {
            height_ -= top_y + height_ - target.clipBottom;
        }
        if (left_x < target.clipLeft) {
            int xOffset = target.clipLeft - left_x;
            width_ -= xOffset;
            left_x = target.clipLeft;
            srcPos += xOffset;
            dstPos += xOffset;
            // Columns cut on either side are added to both row steps, so width plus step still
            // reaches the next row. Width 12 in a 640 stride, with 3 cut left and 2 right, gives
            // width 7, dstStep 633 and srcSkip 5.
            srcSkip += xOffset;
            dstStep += xOffset;
        }
        if (left_x + width_ > target.clipRight) {
            int xOffset = left_x + width_ - target.clipRight;
            width_ -= xOffset;
            srcSkip += xOffset;
            dstStep += xOffset;
        }
        // A glyph fully outside the clip rectangle leaves width or height non-positive, and
        // nothing is drawn.
        if (!(width_ <= 0 || height_ <= 0)) {
            int alphaBits = colour & 0xff000000;
            if (alphaBits == 0xff000000) {
                // Passes the clipped left and top as the span origin, and the unclipped widths[c]
                // as the mask row length for rows skipped inside the span plotter.
                plotOpaqueClipped(pixelData[c], target.pixels, colour, srcPos, dstPos, width_, height_, dstStep, srcSkip, left_x, top_y, widths[c], source, sourceOffsetX, sourceOffsetY);
            } else if (alphaBits != 0) {
                plotTranslucentClipped(pixelData[c], target.pixels, colour, srcPos, dstPos, width_, height_, dstStep, srcSkip, left_x, top_y, widths[c], source, sourceOffsetX, sourceOffsetY);
            }
        }
    }

    /**
     * Same span walk as plotOpaqueClipped, but each masked pixel is blended as in
     * plotTranslucentRows rather than overwritten.
     */
    private final void plotTranslucentClipped(byte mask[], int pixels[], int colour, int srcPos, int dstPos, int width, int height, int dstStep, int srcStep, int clipX, int clipY, int spriteWidth, RenderTarget source, int sourceOffsetX, int sourceOffsetY) {
        SpanClip spans = (SpanClip) source;
        int[] startX = spans.starts;
        int[] lengths = spans.lengths;
        int startY = clipY;
        if (sourceOffsetY > startY) {
            startY = sourceOffsetY;
            dstPos += (sourceOffsetY - clipY) * target.stride;
            srcPos += (sourceOffsetY - clipY) * spriteWidth;
        }
        int endY = (sourceOffsetY + startX.length < clipY + height) ? sourceOffsetY + startX.length : clipY + height;
        int opacity = colour >>> 24;
        int opacity_inverse = 255 - opacity;
        for (int y = startY; y < endY; y++) {
            int entryX = sourceOffsetX + startX[y - sourceOffsetY];
            int entryWidth = lengths[y - sourceOffsetY];
            int virtualWidth = width;
            if (clipX > entryX) {
                int widthUncovered = clipX - entryX;
                if (widthUncovered >= entryWidth) {
                    srcPos += width + srcStep;
                    dstPos += width + dstStep;
                    continue;
                }
                entryWidth -= widthUncovered;
            } else {
                int widthUncovered = entryX - clipX;
                if (widthUncovered >= virtualWidth) {
                    srcPos += width + srcStep;
                    dstPos += width + dstStep;
                    continue;
                }
                srcPos += widthUncovered;
                virtualWidth -= widthUncovered;
                dstPos += widthUncovered;
            }
            int widthClipped = 0;
            if (virtualWidth < entryWidth) {
                entryWidth = virtualWidth;
            } else {
                widthClipped = virtualWidth - entryWidth;
            }
            int width_ = -entryWidth;
            for (int c = width_; c < 0; c++) {
                if (mask[srcPos++] != 0) {
                    int fg = (colour & 0xff00ff) * opacity & 0xff00ff00 | (colour & 0xff00) * opacity & 0xff0000;
                    int bg = pixels[dstPos];
                    pixels[dstPos++] = (((bg & 0xff00ff) * opacity_inverse & 0xff00ff00 | (bg & 0xff00) * opacity_inverse & 0xff0000) >> 8) + (fg >> 8);
                    continue;
                }
                dstPos++;
            }
            srcPos += widthClipped + srcStep;
            dstPos += widthClipped + dstStep;
        }
    }

    /**
     * Draws glyph c at pen position x, y, clipped only to the target's rectangle, with the same
     * clipping steps and alpha dispatch as renderGlyph.
     */
    final void fa(char c, int x, int y, int colour, boolean flag) {
        int left_x = x + offsetX[c];
        int top_y = y + offsetY[c];
        int width_ = widths[c];
        int height_ = heights[c];
        int stride = target.stride;
        int dstPos = left_x + top_y * stride;
        int dstStep = stride - width_;
        int srcSkip = 0;
        int srcPos = 0;
        if (top_y < target.clipTop) {
            int yClip = target.clipTop - top_y;
            height_ -= yClip;
            top_y = target.clipTop;
            srcPos += yClip * width_;
            dstPos += yClip * stride;
        }
        if (top_y + height_ > target.clipBottom) {
            height_ -= top_y + height_ - target.clipBottom;
        }
        if (left_x < target.clipLeft) {
            int xClip = target.clipLeft - left_x;
            width_ -= xClip;
            left_x = target.clipLeft;
            srcPos += xClip;
            dstPos += xClip;
            srcSkip += xClip;
            dstStep += xClip;
        }
        if (left_x + width_ > target.clipRight) {
            int xOffset = left_x + width_ - target.clipRight;
            width_ -= xOffset;
            srcSkip += xOffset;
            dstStep += xOffset;
        }
        if (!(width_ <= 0 || height_ <= 0)) {
            int alphaBits = colour & 0xff000000;
            if (alphaBits == 0xff000000) {
                plotOpaqueRows(pixelData[c], target.pixels, colour, srcPos, dstPos, width_, height_, dstStep, srcSkip);
            } else if (alphaBits != 0) {
                plotTranslucentRows(pixelData[c], target.pixels, colour, srcPos, dstPos, width_, height_, dstStep, srcSkip);
            }
        }
    }
}
