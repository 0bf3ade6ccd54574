/**
 * Holds one palette-indexed frame placed inside a larger canvas, and the operations that reshape
 * it. decode parses a packed blob into frames that start out sharing one palette, and the loaders
 * fetch that blob from an Archive. Pixels are row-major bytes, width times height, read as
 * unsigned palette indices. The four margins place them so that the canvas is offsetX + width +
 * padRight by offsetY + height + padBottom. Flips, trims and expandToCanvas move pixelIndices,
 * alphaMask and the margins together and keep the canvas size, while rotate swaps it. The
 * outlining methods and toArgbPixels treat a palette value of 0 as transparent.
 */
final class GlyphData {
    /**
     * Empty columns to the left of the image within the canvas; flipHorizontal swaps it with
     * padRight.
     */
    int offsetX;
    int offsetY;
    int height;
    /**
     * Empty columns to the right of the image; decode derives it as canvas width minus width minus
     * offsetX.
     */
    int padRight;
    int width;
    /**
     * Empty rows below the image, derived the same way from the canvas height.
     */
    int padBottom;
    /**
     * Per-pixel alpha, parallel to pixelIndices; null means every pixel is opaque, and decode sets
     * it to null when every stored byte is 0xFF.
     */
    byte[] alphaMask;
    /**
     * Palette index per pixel, row-major, width * height entries, always read with & 255.
     */
    byte[] pixelIndices;
    /**
     * RGB colors; decode gives every frame of one blob the same array, and index 0 is left as 0.
     */
    int[] palette;

    /**
     * Draws a one-pixel outline in targetRgb around the opaque shape. The color's index is found
     * first: below 255 entries an exact match is reused or the color is appended, which replaces
     * palette with a longer copy for this frame only; otherwise the nearest entry by summed
     * channel differences is taken, the first one winning on ties. Each transparent pixel with an
     * opaque neighbour to the left, above, right or below then takes that index. Neighbours are
     * read from the old array while results go to a new one, so added outline pixels never widen
     * the outline further.
     */
    final void addColor(int targetRgb) {
        int targetIndex = -1;
        // The palette has at most 254 entries here, so an appended color gets an index of at most
        // 254, which survives the byte cast.
        if (palette.length < 255) {
            for (int i = 0; i < palette.length; i++) {
                if (palette[i] == targetRgb) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex == -1) {
                targetIndex = palette.length;
                int[] newPalette = new int[palette.length + 1];
                ArrayUtil.copyInts(palette, 0, newPalette, 0, palette.length);
                palette = newPalette;
                newPalette[targetIndex] = targetRgb;
            }
        } else {
            // Example: target 0x102030 against entry 0x0F2533 gives a distance of 1 + 5 + 3 = 9.
            int bestDistance = Integer.MAX_VALUE;
            int tr = targetRgb >> 16 & 255;
            int tg = targetRgb >> 8 & 255;
            int tb = targetRgb & 255;
            for (int i = 0; i < palette.length; i++) {
                int entry = palette[i];
                int entryRed = entry >> 16 & 255;
                int entryGreen = entry >> 8 & 255;
                int entryBlue = entry & 255;
                int dr = tr - entryRed;
                if (dr < 0) {
                    dr = -dr;
                }
                int dg = tg - entryGreen;
                if (dg < 0) {
                    dg = -dg;
                }
                int db = tb - entryBlue;
                if (db < 0) {
                    db = -db;
                }
                int distance = dr + dg + db;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    targetIndex = i;
                }
            }
        }
        int srcIndex = 0;
        byte[] newPixels = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int colorIdx = pixelIndices[srcIndex] & 255;
                if (palette[colorIdx] == 0) {
                    // Each neighbour test is bounds-guarded, so pixels on the edge test only
                    // neighbours that exist.
                    if (col > 0 && palette[pixelIndices[srcIndex - 1] & 255] != 0) {
                        colorIdx = targetIndex;
                    } else if (row > 0 && palette[pixelIndices[srcIndex - width] & 255] != 0) {
                        colorIdx = targetIndex;
                    } else if (col < width - 1 && palette[pixelIndices[srcIndex + 1] & 255] != 0) {
                        colorIdx = targetIndex;
                    } else if (row < height - 1 && palette[pixelIndices[srcIndex + width] & 255] != 0) {
                        colorIdx = targetIndex;
                    }
                }
                newPixels[srcIndex++] = (byte) colorIdx;
            }
        }
        pixelIndices = newPixels;
    }

    /**
     * Mirrors each row in place and swaps the left and right margins, so the image takes its
     * mirrored place in the canvas.
     */
    final void flipHorizontal() {
        byte[] pixels = pixelIndices;
        if (alphaMask == null) {
            for (int row = height - 1; row >= 0; row--) {
                int left = row * width;
                int right = (row + 1) * width;
                // Swaps inward from both ends; on an odd width the middle pixel is reached by both
                // indices and left alone.
                while (left < right) {
                    right--;
                    byte tmpPixel = pixels[left];
                    pixels[left] = pixels[right];
                    pixels[right] = tmpPixel;
                    left++;
                }
            }
        } else {
            byte[] alpha = alphaMask;
            for (int row = height - 1; row >= 0; row--) {
                int left = row * width;
                int right = (row + 1) * width;
                while (left < right) {
                    right--;
                    byte tmpPixel = pixels[left];
                    pixels[left] = pixels[right];
                    pixels[right] = tmpPixel;
                    byte tmpAlpha = alpha[left];
                    alpha[left] = alpha[right];
                    alpha[right] = tmpAlpha;
                    left++;
                }
            }
        }
        int tmpOffset = offsetX;
        offsetX = padRight;
        padRight = tmpOffset;
    }

    /**
     * Turns the frame into a canvas-sized image with no margins; pixels outside the old image
     * become index 0 and, with a mask, alpha 0.
     */
    final void expandToCanvas() {
        int totalW = getFullWidth();
        int totalH = getFullHeight();
        // Already canvas-sized, so there is nothing to copy.
        if (width == totalW && height == totalH) {
            return;
        }
        byte[] expandedPixels = new byte[totalW * totalH];
        if (alphaMask != null) {
            byte[] expandedAlpha = new byte[totalW * totalH];
            for (int row = 0; row < height; row++) {
                int srcOffset = row * width;
                // Example: width 3, offsetX 2 and padRight 1 give totalW 6; with offsetY 1, source
                // row 1 starts at (1 + 1) * 6 + 2 = 14.
                int dstOffset = (row + offsetY) * totalW + offsetX;
                for (int col = 0; col < width; col++) {
                    expandedPixels[dstOffset] = pixelIndices[srcOffset];
                    expandedAlpha[dstOffset++] = alphaMask[srcOffset++];
                }
            }
            alphaMask = expandedAlpha;
        } else {
            for (int row = 0; row < height; row++) {
                int srcOffset = row * width;
                int dstOffset = (row + offsetY) * totalW + offsetX;
                for (int col = 0; col < width; col++) {
                    expandedPixels[dstOffset++] = pixelIndices[srcOffset++];
                }
            }
        }
        padBottom = 0;
        offsetY = 0;
        padRight = 0;
        offsetX = 0;
        width = totalW;
        height = totalH;
        pixelIndices = expandedPixels;
    }

    /**
     * Rotates 90 degrees clockwise: output row c is source column c read from bottom to top, so
     * width and height trade places.
     */
    final void rotate() {
        byte[] newPixels = new byte[width * height];
        int dstIndex = 0;
        if (alphaMask == null) {
            for (int col = 0; col < width; col++) {
                for (int row = height - 1; row >= 0; row--) {
                    newPixels[dstIndex++] = pixelIndices[col + row * width];
                }
            }
            pixelIndices = newPixels;
        } else {
            byte[] newAlpha = new byte[width * height];
            for (int col = 0; col < width; col++) {
                for (int row = height - 1; row >= 0; row--) {
                    newPixels[dstIndex] = pixelIndices[col + row * width];
                    newAlpha[dstIndex++] = alphaMask[col + row * width];
                }
            }
            pixelIndices = newPixels;
            alphaMask = newAlpha;
        }
        // The margins turn with the image: the old bottom becomes the left, the old left becomes
        // the top, the old top becomes the right and the old right becomes the bottom.
        int tmpOffset = offsetY;
        offsetY = offsetX;
        offsetX = padBottom;
        padBottom = padRight;
        padRight = tmpOffset;
        int tmpDim = height;
        height = width;
        width = tmpDim;
    }

    // Frame bounds, canvas size and palette are stored at the end of the data, pixels at the start.
    private static final GlyphData[] decode(byte[] bytes) {
        ByteReader reader = new ByteReader(bytes);
        // The last two bytes hold the frame count.
        reader.position = bytes.length - 2;
        int count = reader.readUnsignedShort((byte) -4);
        GlyphData[] glyphs = new GlyphData[count];
        for (int i = 0; i < count; i++) {
            glyphs[i] = new GlyphData();
        }
        // The trailer is 7 + 8 * count bytes: canvas width and height, palette size minus one,
        // four arrays of count shorts, then the count. Example: 2 frames in a 100-byte blob put
        // its start at 100 - 7 - 16 = 77.
        reader.position = bytes.length - 7 - count * 8;
        int fullWidth = reader.readUnsignedShort((byte) 113);
        int fullHeight = reader.readUnsignedShort((byte) -19);
        // The stored byte is one less than the size, so 0 to 255 gives 1 to 256 entries, counting
        // the unstored index 0.
        int paletteSize = (reader.readUnsignedByte(-17416) & 255) + 1;
        for (int i = 0; i < count; i++) {
            glyphs[i].offsetX = reader.readUnsignedShort((byte) -12);
        }
        for (int i = 0; i < count; i++) {
            glyphs[i].offsetY = reader.readUnsignedShort((byte) 125);
        }
        for (int i = 0; i < count; i++) {
            glyphs[i].width = reader.readUnsignedShort((byte) -114);
        }
        for (int i = 0; i < count; i++) {
            glyphs[i].height = reader.readUnsignedShort((byte) 123);
        }
        // The right and bottom margins are whatever the canvas has left over beyond the image.
        for (int i = 0; i < count; i++) {
            GlyphData glyph = glyphs[i];
            glyph.padRight = fullWidth - glyph.width - glyph.offsetX;
            glyph.padBottom = fullHeight - glyph.height - glyph.offsetY;
        }
        // Three bytes per color lie just before the trailer, for indices 1 upward; index 0 stays
        // 0.
        reader.position = bytes.length - 7 - count * 8 - (paletteSize - 1) * 3;
        int[] sharedPalette = new int[paletteSize];
        for (int i = 1; i < paletteSize; i++) {
            sharedPalette[i] = reader.readMedium(128);
            // A stored color of 0 is raised to 1, so 0 stays the transparent value.
            if (sharedPalette[i] == 0) {
                sharedPalette[i] = 1;
            }
        }
        for (int i = 0; i < count; i++) {
            glyphs[i].palette = sharedPalette;
        }
        // Pixel data for each frame follows from the start of the blob in frame order, each frame
        // led by one encoding byte.
        reader.position = 0;
        for (int i = 0; i < count; i++) {
            GlyphData glyph = glyphs[i];
            int size = glyph.width * glyph.height;
            glyph.pixelIndices = new byte[size];
            int encoding = reader.readUnsignedByte(-17416);
            // Bit 1 means an alpha plane follows the pixels; bit 0 means both planes are stored
            // column by column instead of row by row.
            if ((encoding & 2) == 0) {
                if ((encoding & 1) == 0) {
                    for (int k = 0; k < size; k++) {
                        glyph.pixelIndices[k] = reader.readByte(-118);
                    }
                    continue;
                }
                for (int col = 0; col < glyph.width; col++) {
                    for (int row = 0; row < glyph.height; row++) {
                        glyph.pixelIndices[col + row * glyph.width] = reader.readByte(-21);
                    }
                }
            } else {
                int translucent = 0;
                glyph.alphaMask = new byte[size];
                if ((encoding & 1) == 0) {
                    for (int k = 0; k < size; k++) {
                        glyph.pixelIndices[k] = reader.readByte(-73);
                    }
                    for (int k = 0; k < size; k++) {
                        // Any byte other than -1 (0xFF) marks the frame as translucent.
                        translucent |= (glyph.alphaMask[k] = reader.readByte(-82)) == -1 ? 0 : 1;
                    }
                } else {
                    for (int col = 0; col < glyph.width; col++) {
                        for (int row = 0; row < glyph.height; row++) {
                            glyph.pixelIndices[col + row * glyph.width] = reader.readByte(-55);
                        }
                    }
                    for (int col = 0; col < glyph.width; col++) {
                        for (int row = 0; row < glyph.height; row++) {
                            translucent |= (glyph.alphaMask[col + row * glyph.width] = reader.readByte(-10)) == -1 ? 0 : 1;
                        }
                    }
                }
                // a fully opaque mask is dropped
                if (translucent == 0) {
                    glyph.alphaMask = null;
                }
            }
        }
        return glyphs;
    }

    /**
     * Grows the image by up to padding pixels on each side, limited by the margin on that side, so
     * the image never leaves the canvas. New pixels are index 0 with alpha 0, and the margins
     * shrink by what was added, so the canvas size is unchanged. Example: padding 2, offsetX 1,
     * width 5 and totalW 10 add 1 on the left and 2 on the right, giving newW 8.
     */
    final void trimBorders(int padding) {
        int totalW = getFullWidth();
        int totalH = getFullHeight();
        // With no margins there is nothing to grow into.
        if (width == totalW && height == totalH) {
            return;
        }
        int padLeft = padding;
        if (padLeft > offsetX) {
            padLeft = offsetX;
        }
        int padRightAdj = padding;
        if (padRightAdj + offsetX + width > totalW) {
            padRightAdj = totalW - offsetX - width;
        }
        int padTopAdj = padding;
        if (padTopAdj > offsetY) {
            padTopAdj = offsetY;
        }
        int padBottomAdj = padding;
        if (padBottomAdj + offsetY + height > totalH) {
            padBottomAdj = totalH - offsetY - height;
        }
        int newW = width + padLeft + padRightAdj;
        int newH = height + padTopAdj + padBottomAdj;
        byte[] newPixels = new byte[newW * newH];
        if (alphaMask == null) {
            for (int row = 0; row < height; row++) {
                int srcOffset = row * width;
                int dstOffset = (row + padTopAdj) * newW + padLeft;
                for (int col = 0; col < width; col++) {
                    newPixels[dstOffset++] = pixelIndices[srcOffset++];
                }
            }
        } else {
            byte[] newAlpha = new byte[newW * newH];
            for (int row = 0; row < height; row++) {
                int srcOffset = row * width;
                int dstOffset = (row + padTopAdj) * newW + padLeft;
                for (int col = 0; col < width; col++) {
                    newAlpha[dstOffset] = alphaMask[srcOffset];
                    newPixels[dstOffset++] = pixelIndices[srcOffset++];
                }
            }
            alphaMask = newAlpha;
        }
        offsetX -= padLeft;
        offsetY -= padTopAdj;
        padRight -= padRightAdj;
        padBottom -= padBottomAdj;
        width = newW;
        height = newH;
        pixelIndices = newPixels;
    }

    /**
     * Swaps row i with row height - 1 - i across the top half in place, leaving the middle row of
     * an odd height alone, then swaps the top and bottom margins.
     */
    final void flipVertical() {
        byte[] pixels = pixelIndices;
        if (alphaMask == null) {
            for (int row = (height >> 1) - 1; row >= 0; row--) {
                int topOffset = row * width;
                int bottomOffset = (height - row - 1) * width;
                for (int col = -width; col < 0; col++) {
                    byte tmpPixel = pixels[topOffset];
                    pixels[topOffset] = pixels[bottomOffset];
                    pixels[bottomOffset] = tmpPixel;
                    topOffset++;
                    bottomOffset++;
                }
            }
        } else {
            byte[] alpha = alphaMask;
            for (int row = (height >> 1) - 1; row >= 0; row--) {
                int topOffset = row * width;
                int bottomOffset = (height - row - 1) * width;
                for (int col = -width; col < 0; col++) {
                    byte tmpPixel = pixels[topOffset];
                    pixels[topOffset] = pixels[bottomOffset];
                    pixels[bottomOffset] = tmpPixel;
                    byte tmpAlpha = alpha[topOffset];
                    alpha[topOffset] = alpha[bottomOffset];
                    alpha[bottomOffset] = tmpAlpha;
                    topOffset++;
                    bottomOffset++;
                }
            }
        }
        int tmpOffset = offsetY;
        offsetY = padBottom;
        padBottom = tmpOffset;
    }

    /**
     * Canvas width: left margin plus image plus right margin.
     */
    final int getFullWidth() {
        return width + offsetX + padRight;
    }

    /**
     * Returns null when the archive has no bytes for the file, otherwise the first decoded frame.
     */
    static final GlyphData load(Archive packfile, int filenr) {
        byte[] bytes = packfile.getFile(filenr, -77);
        if (bytes == null) {
            return null;
        }
        GlyphData[] node = decode(bytes);
        return node[0];
    }

    /**
     * Adds a one-pixel shadow in targetRgb below and to the right of opaque pixels, choosing its
     * palette index the same way addColor does.
     */
    final void fillEdges(int targetRgb) {
        int targetIndex = -1;
        if (palette.length < 255) {
            for (int i = 0; i < palette.length; i++) {
                if (palette[i] == targetRgb) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex == -1) {
                targetIndex = palette.length;
                int[] newPalette = new int[palette.length + 1];
                ArrayUtil.copyInts(palette, 0, newPalette, 0, palette.length);
                palette = newPalette;
                newPalette[targetIndex] = targetRgb;
            }
        } else {
            int bestDistance = Integer.MAX_VALUE;
            int tr = targetRgb >> 16 & 255;
            int tg = targetRgb >> 8 & 255;
            int tb = targetRgb & 255;
            for (int i = 0; i < palette.length; i++) {
                int entry = palette[i];
                int entryRed = entry >> 16 & 255;
                int entryGreen = entry >> 8 & 255;
                int entryBlue = entry & 255;
                int dr = tr - entryRed;
                if (dr < 0) {
                    dr = -dr;
                }
                int dg = tg - entryGreen;
                if (dg < 0) {
                    dg = -dg;
                }
                int db = tb - entryBlue;
                if (db < 0) {
                    db = -db;
                }
                int distance = dr + dg + db;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    targetIndex = i;
                }
            }
        }
        // The loops stop above 0, so the up-left neighbour always exists and row 0 and column 0
        // never change. Scanning from the bottom right means each test reads a pixel not yet
        // changed, so the shadow stays one pixel wide instead of running on diagonally.
        for (int row = height - 1; row > 0; row--) {
            int rowBase = row * width;
            for (int col = width - 1; col > 0; col--) {
                if (palette[pixelIndices[col + rowBase] & 255] == 0 && palette[pixelIndices[col + rowBase - 1 - width] & 255] != 0) {
                    pixelIndices[col + rowBase] = (byte) targetIndex;
                }
            }
        }
    }

    /**
     * Like load, but returns every frame in the file.
     */
    static final GlyphData[] loadAll(Archive packfile, int filenr) {
        byte[] bytes = packfile.getFile(filenr, -84);
        if (bytes == null) {
            return null;
        }
        GlyphData[] result = decode(bytes);
        return result;
    }

    /**
     * Fetches one file from a group and returns its first frame, or null when there are no bytes.
     */
    static final GlyphData load(Archive packfile, int glyphname, int filenr) {
        byte[] bytes = packfile.getGroupFile(-43, filenr, glyphname);
        if (bytes == null) {
            return null;
        }
        GlyphData[] node = decode(bytes);
        return node[0];
    }

    public GlyphData() {
    }

    /**
     * Returns every frame of a group file, or null when there are no bytes.
     */
    static final GlyphData[] loadFrames(Archive packfile, int filenr, int gifname) {
        byte[] bytes = packfile.getGroupFile(-114, gifname, filenr);
        if (bytes == null) {
            return null;
        }
        GlyphData[] result = decode(bytes);
        return result;
    }

    final int getFullHeight() {
        return height + offsetY + padBottom;
    }

    /**
     * Renders the frame onto a canvas-sized ARGB array; the margins stay 0, which is fully
     * transparent.
     */
    final int[] toArgbPixels() {
        int totalW = getFullWidth();
        int totalH = getFullHeight();
        int[] argb = new int[totalW * totalH];
        if (alphaMask != null) {
            for (int row = 0; row < height; row++) {
                int srcOffset = row * width;
                int dstOffset = offsetX + (row + offsetY) * totalW;
                for (int col = 0; col < width; col++) {
                    // Shifting the signed byte by 24 leaves only its low 8 bits in the alpha
                    // position; for example, -1 gives 0xFF000000.
                    int a = alphaMask[srcOffset] << 24;
                    int rgb = palette[pixelIndices[srcOffset] & 255];
                    argb[dstOffset++] = a | rgb;
                    srcOffset++;
                }
            }
            return argb;
        }
        for (int row = 0; row < height; row++) {
            int srcOffset = row * width;
            int dstOffset = offsetX + (row + offsetY) * totalW;
            for (int col = 0; col < width; col++) {
                int rgb = palette[pixelIndices[srcOffset++] & 255];
                // Without a mask, any non-zero color becomes fully opaque and color 0 stays fully
                // transparent.
                if (rgb != 0) {
                    rgb |= -16777216;
                } else {
                    rgb = 0;
                }
                argb[dstOffset++] = rgb;
            }
        }
        return argb;
    }
}
