/**
 * Draws glyph tiles into the pixel array of a RenderTarget2. Each tile is a width-by-height array
 * of byte indices, and index 0 is transparent. A draw starts in renderGlyph or fa. These add the
 * tile's offset, cut the tile to the target's clip rectangle, and turn the result into a source
 * index, a destination index and per-row skips. fa passes these to blitSolid or blitPaletted.
 * renderGlyph with a filter passes them to blitClipped or blitClippedPalette, which also cut each
 * row to a SpanClip span. Mono draws put the caller's color at each opaque texel; other draws map
 * the index through one palette shared by all tiles.
 */
final class TileRenderer extends TextureBase
{

    /**
     * Destination surface; its pixels, stride and clip edges are read on every draw.
     */
    private RenderTarget2 target;
    /**
     * Per-tile width in texels, indexed by tile index; the constructor keeps the caller's array as
     * given.
     */
    private int[] tileWidth;
    /**
     * Per-tile horizontal offset, added to the draw position before clipping.
     */
    private int[] offsetX;
    /**
     * Per-tile height in texels, indexed by tile index; the constructor keeps the caller's array
     * as given.
     */
    private int[] tileHeight;
    /**
     * Per-tile index bytes, row-major with rows tileWidth entries long; a zero byte is
     * transparent.
     */
    private byte[][] tileData;
    /**
     * Per-tile vertical offset, added to the draw position before clipping.
     */
    private int[] offsetY;
    /**
     * Palette from the first glyph, used for every tile's non-mono draws.
     */
    private int[] sharedPalette;

    /**
     * The filter must be a SpanClip. Its entry r covers target row clipY + r; that span begins
     * at target column starts[r] + clipX and is lengths[r] wide.
     */
    private final void blitClipped(byte[] pixelIndices, int[] pixels, int color, int i, int dst, int width, int height, int destAdvance, int srcAdvance, int x, int y, int srcStride, RenderTarget clipBuffer, int clipX, int clipY)
    {
        // Takes a mono tile already cut to the target's clip rectangle. Whether a row is drawn,
        // cut or skipped, it moves the source by width + srcAdvance and the destination by width +
        // destAdvance, so the next row starts aligned.
        SpanClip clip = (SpanClip) clipBuffer;
        int[] starts = clip.starts;
        int[] lengths = clip.lengths;
        int startY = y > clipY ? y : clipY;
        // Tile rows above the span table are dropped by moving both indices whole rows. The source
        // moves by srcStride, the full tile width, since width + srcAdvance equals it.
        if (clipY > y)
        {
            dst += this.target.stride * (clipY - y);
            i += srcStride * (clipY - y);
        }
        // Stops at whichever ends first, the tile or the span table, so starts and lengths are
        // never read past their end.
        int endY = y + height < clipY + starts.length ? y + height : clipY + starts.length;

        for (int row = startY; row < endY; row++)
        {
            // clipX1 is the span's absolute first column and clipX2 its length; clipX2 is then cut
            // down to the part drawn.
            int clipX1 = starts[row - clipY] + clipX;
            int clipX2 = lengths[row - clipY];
            int lineWidth = width;
            int xEnd;
            // The tile starts inside or right of the span, so xEnd is its offset into the span; if
            // that reaches the span's end, the whole row is skipped.
            if (x > clipX1)
            {
                xEnd = x - clipX1;
                if (xEnd >= clipX2)
                {
                    i += width + srcAdvance;
                    dst += width + destAdvance;
                    continue;
                }

                clipX2 -= xEnd;
            }
            else
            {
                // The span starts inside or right of the tile, so the leading xEnd texels are
                // skipped. For example, a tile at x = 10 of width 8 with a span at 14 of length 3
                // skips 4, leaving lineWidth 4.
                xEnd = clipX1 - x;
                if (xEnd >= width)
                {
                    i += width + srcAdvance;
                    dst += width + destAdvance;
                    continue;
                }

                i += xEnd;
                lineWidth -= xEnd;
                dst += xEnd;
            }

            // xEnd now counts texels right of the span. In the example, lineWidth 4 against length
            // 3 draws 3 and leaves xEnd 1, so the row still totals 4 + 3 + 1 = 8.
            xEnd = 0;
            if (lineWidth < clipX2)
            {
                clipX2 = lineWidth;
            }
            else
            {
                xEnd = lineWidth - clipX2;
            }

            // Counts from minus the drawn length up to zero; an index of 0 leaves the destination
            // pixel untouched.
            for (int x2 = -clipX2; x2 < 0; x2++)
            {
                int index;
                if ((index = pixelIndices[i++]) != 0)
                {
                    pixels[dst++] = color;
                }
                else
                {
                    dst++;
                }
            }

            i += xEnd + srcAdvance;
            dst += xEnd + destAdvance;
        }

    }

    private final void blitClippedPalette(byte[] pixelIndices, int[] pixels, int[] palette, int color, int i, int dst, int width, int height, int destAdvance, int srcAdvance, int x, int y, int srcStride, RenderTarget filter, int clipX, int clipY)
    {
        // Cuts rows and spans step for step like blitClipped; only the per-texel write differs,
        // using palette[index & 255] instead of one color.
        SpanClip clip = (SpanClip) filter;
        int[] starts = clip.starts;
        int[] lengths = clip.lengths;
        int startY = y > clipY ? y : clipY;
        if (clipY > y)
        {
            dst += this.target.stride * (clipY - y);
            i += srcStride * (clipY - y);
        }
        int endY = y + height < clipY + starts.length ? y + height : clipY + starts.length;

        for (int row = startY; row < endY; row++)
        {
            int clipX1 = starts[row - clipY] + clipX;
            int clipX2 = lengths[row - clipY];
            int lineWidth = width;
            int xEnd;
            if (x > clipX1)
            {
                xEnd = x - clipX1;
                if (xEnd >= clipX2)
                {
                    i += width + srcAdvance;
                    dst += width + destAdvance;
                    continue;
                }

                clipX2 -= xEnd;
            }
            else
            {
                xEnd = clipX1 - x;
                if (xEnd >= width)
                {
                    i += width + srcAdvance;
                    dst += width + destAdvance;
                    continue;
                }

                i += xEnd;
                lineWidth -= xEnd;
                dst += xEnd;
            }

            xEnd = 0;
            if (lineWidth < clipX2)
            {
                clipX2 = lineWidth;
            }
            else
            {
                xEnd = lineWidth - clipX2;
            }

            // Masking with 255 turns the signed byte into an index from 1 to 255; since index 0 is
            // skipped, palette entry 0 is never read.
            for (int px = -clipX2; px < 0; px++)
            {
                byte pi;
                if ((pi = pixelIndices[i++]) != 0)
                {
                    pixels[dst++] = palette[pi & 255];
                }
                else
                {
                    dst++;
                }
            }

            i += srcAdvance + xEnd;
            dst += xEnd + destAdvance;
        }

    }

    /**
     * Copies each glyph's index array and offsets into parallel arrays indexed by tile index. A
     * draw of tile t reads widths[t] and heights[t] along with these, so all must cover t. glyphs
     * needs at least one entry, since the palette comes from glyphs[0].
     */
    TileRenderer(RenderTarget2 surface, FontMetrics font, GlyphData[] glyphs, int[] widths, int[] heights)
    {
        super(surface, font);
        this.target = surface;
        this.tileWidth = widths;
        this.tileHeight = heights;
        this.tileData = new byte[glyphs.length][];
        this.offsetY = new int[glyphs.length];
        this.offsetX = new int[glyphs.length];

        for (int idx = 0; idx < glyphs.length; idx++)
        {
            this.tileData[idx] = glyphs[idx].pixelIndices;
            this.offsetY[idx] = glyphs[idx].offsetY;
            this.offsetX[idx] = glyphs[idx].offsetX;
        }

        this.sharedPalette = glyphs[0].palette;
    }

    /**
     * Draws the clipped rectangle row by row. After each row of width texels, source and
     * destination skip srcAdvance and destAdvance, which the caller sets so a row totals one tile
     * width and one stride.
     */
    private final void blitPaletted(byte[] pixelIndices, int[] pixels, int[] palette, int i, int dst, int width, int height, int destAdvance, int srcAdvance)
    {
        // Both counts are negative and are raised to zero by the loops; for example, width 7 gives
        // one group of four and three single texels.
        int quadCount = -(width >> 2);
        int tailCount = -(width & 3);

        // Each row is unrolled four texels at a time, then the remaining 0 to 3 are drawn one by
        // one.
        for (int row = -height; row < 0; row++)
        {
            int col;
            for (col = quadCount; col < 0; col++)
            {
                byte pi;
                if ((pi = pixelIndices[i++]) != 0)
                {
                    pixels[dst++] = palette[pi & 255];
                }
                else
                {
                    dst++;
                }

                if ((pi = pixelIndices[i++]) != 0)
                {
                    pixels[dst++] = palette[pi & 255];
                }
                else
                {
                    dst++;
                }

                if ((pi = pixelIndices[i++]) != 0)
                {
                    pixels[dst++] = palette[pi & 255];
                }
                else
                {
                    dst++;
                }

                if ((pi = pixelIndices[i++]) != 0)
                {
                    pixels[dst++] = palette[pi & 255];
                }
                else
                {
                    dst++;
                }
            }

            for (col = tailCount; col < 0; col++)
            {
                byte pi;
                if ((pi = pixelIndices[i++]) != 0)
                {
                    pixels[dst++] = palette[pi & 255];
                }
                else
                {
                    dst++;
                }
            }

            dst += destAdvance;
            i += srcAdvance;
        }

    }

    /**
     * With no filter this is fa. Otherwise the tile is first cut to the target's clip
     * rectangle and then to the filter's per-row spans.
     */
    final void renderGlyph(char tileIndex, int x, int y, int color, boolean mono, RenderTarget filter, int clipX, int clipY)
    {
        if (filter == null)
        {
            this.fa(tileIndex, x, y, color, mono);
        }
        else
        {
            // The offsets move the tile's top-left corner. dst is that corner's row-major index in
            // target.pixels before clipping, and destAdvance starts at stride - width so that a
            // row plus its skip equals one stride.
            x += this.offsetX[tileIndex];
            y += this.offsetY[tileIndex];
            int width = this.tileWidth[tileIndex];
            int height = this.tileHeight[tileIndex];
            int stride = this.target.stride;
            int dst = x + y * stride;
            int destAdvance = stride - width;
            int srcAdvance = 0;
            int src = 0;
            int dy;
            // Rows above clipTop are cut: the source skips dy whole tile rows and the destination
            // skips dy strides.
            if (y < this.target.clipTop)
            {
                dy = this.target.clipTop - y;
                height -= dy;
                y = this.target.clipTop;
                src += dy * width;
                dst += dy * stride;
            }

            // Rows past clipBottom are dropped by shortening height alone, since drawing starts at
            // the top.
            if (y + height > this.target.clipBottom)
            {
                dy = y + height - this.target.clipBottom;
                height -= dy;
            }

            // The left cut moves both starts right by dy and adds dy to both skips, so rows stay
            // aligned. For example, width 10 at x = -3 with clipLeft 0 draws 7 texels from src 3,
            // with srcAdvance 3.
            if (x < this.target.clipLeft)
            {
                dy = this.target.clipLeft - x;
                width -= dy;
                x = this.target.clipLeft;
                src += dy;
                dst += dy;
                srcAdvance += dy;
                destAdvance += dy;
            }

            // The right cut shortens each row and adds the excess to both skips, leaving x and the
            // starts unchanged.
            if (x + width > this.target.clipRight)
            {
                dy = x + width - this.target.clipRight;
                width -= dy;
                srcAdvance += dy;
                destAdvance += dy;
            }

            // A tile wholly outside the clip rectangle ends with width or height of zero or less
            // and draws nothing.
            if (width > 0 && height > 0)
            {
                // When mono is true every visible texel takes color; when it is false the index
                // is looked up in the shared palette.
                if (mono)
                {
                    // x and y are now the clipped corner, which the span pass compares against
                    // span columns and clipY.
                    this.blitClipped(this.tileData[tileIndex], this.target.pixels, color, src, dst, width, height, destAdvance, srcAdvance, x, y, this.tileWidth[tileIndex], filter, clipX, clipY);
                }
                else
                {
                    this.blitClippedPalette(this.tileData[tileIndex], this.target.pixels, this.sharedPalette, color, src, dst, width, height, destAdvance, srcAdvance, x, y, this.tileWidth[tileIndex], filter, clipX, clipY);
                }

            }
        }
    }
    /**
     * Draws a tile limited only by the target's clip rectangle; its clipping steps are the same as
     * renderGlyph's and give the same src, dst and skip values.
     */
    final void fa(char tileIndex, int x, int y, int color, boolean mono)
    {
        x += this.offsetX[tileIndex];
        y += this.offsetY[tileIndex];
        int width = this.tileWidth[tileIndex];
        int height = this.tileHeight[tileIndex];
        int stride = this.target.stride;
        int dst = x + y * stride;
        int destAdvance = stride - width;
        int srcAdvance = 0;
        int src = 0;
        int dy;
        if (y < this.target.clipTop)
        {
            dy = this.target.clipTop - y;
            height -= dy;
            y = this.target.clipTop;
            src += dy * width;
            dst += dy * stride;
        }

        if (y + height > this.target.clipBottom)
        {
            dy = y + height - this.target.clipBottom;
            height -= dy;
        }

        if (x < this.target.clipLeft)
        {
            dy = this.target.clipLeft - x;
            width -= dy;
            x = this.target.clipLeft;
            src += dy;
            dst += dy;
            srcAdvance += dy;
            destAdvance += dy;
        }

        if (x + width > this.target.clipRight)
        {
            dy = x + width - this.target.clipRight;
            width -= dy;
            srcAdvance += dy;
            destAdvance += dy;
        }

        if (width > 0 && height > 0)
        {
            if (mono)
            {
                this.blitSolid(this.tileData[tileIndex], this.target.pixels, color, src, dst, width, height, destAdvance, srcAdvance);
            }
            else
            {
                this.blitPaletted(this.tileData[tileIndex], this.target.pixels, this.sharedPalette, src, dst, width, height, destAdvance, srcAdvance);
            }

        }
    }

    /**
     * Mono counterpart of blitPaletted: every nonzero index byte writes color, and index 0 leaves
     * the pixel unchanged. The loop layout and per-row skips are the same.
     */
    private final void blitSolid(byte[] indices, int[] pixels, int color, int i, int dst, int width, int height, int destAdvance, int srcAdvance)
    {
        int quadCount = -(width >> 2);
        int tailCount = -(width & 3);

        for (int row = -height; row < 0; row++)
        {
            int col;
            for (col = quadCount; col < 0; col++)
            {
                if (indices[i++] != 0)
                {
                    pixels[dst++] = color;
                }
                else
                {
                    dst++;
                }

                if (indices[i++] != 0)
                {
                    pixels[dst++] = color;
                }
                else
                {
                    dst++;
                }

                if (indices[i++] != 0)
                {
                    pixels[dst++] = color;
                }
                else
                {
                    dst++;
                }

                if (indices[i++] != 0)
                {
                    pixels[dst++] = color;
                }
                else
                {
                    dst++;
                }
            }

            for (col = tailCount; col < 0; col++)
            {
                if (indices[i++] != 0)
                {
                    pixels[dst++] = color;
                }
                else
                {
                    dst++;
                }
            }

            // The skips carry both indices past the clipped columns to the start of the next row.
            dst += destAdvance;
            i += srcAdvance;
        }

    }
}
