/**
 * Abstract image node drawn as a transformed parallelogram onto a RenderTarget2 surface. The image
 * is width by height with optional insets on each side; getWidth and getHeight include the insets,
 * while getOriginX and getOriginY return the inner size. drawTexturedQuad and drawImageRegion
 * first call clipQuad, which computes the clipped bounding box and fixed-point texture steps into
 * static fields, then pass control to abstract draw methods that read those fields. Because that
 * state is static, each draw uses whatever the most recent clipQuad call on any instance left
 * there. drawTiled repeats drawRectangle over an area while the surface clip is narrowed, then
 * restores it.
 */
abstract class RasterNode extends RenderNode {

    int width;
    int height;
    int widthLeft;
    int widthRight;
    int heightTop;
    int heightBottom;
    RenderTarget2 surface;
    /**
     * This block of statics is written by clipQuad; the texture derivatives use 12 fractional bits
     * (scale 4096).
     */
    static int bufferOffset;
    static int stride;
    static int dvdx;
    static int dudx;
    static int dudy;
    static int dvdy;
    static int texStartU;
    static int texStartV;
    private static int originX;
    private static int originY;
    private static int minX;
    static int spanW;
    private static int minY;
    static int spanH;
    static int stepU;
    static int stepV;
    /**
     * Colour statics are set by drawTexturedQuad for the draw call that follows it.
     */
    static int alpha;
    static int color;
    static int red;
    static int blue;
    static int invAlpha;
    private static int srcAlpha;
    private static int invSrcAlpha;
    /**
     * Reused four-int buffer that drawTiled fills with the surface's saved clip state.
     */
    private int[] insets;
    static int green;
    static int blendColor = 0;

    abstract void drawIndexed(int[] spanStarts, int[] spanLengths, int offsetX, int offsetY);

    abstract void drawMapped(int offset, int count, int u, int v, int du, int dv, int colorOp, int mode, int unused);

    abstract void drawFlipped(int offset, int count, int u, int v, int du, int dv, int first, int length, int colorOpMode);

    abstract void drawRectangle(int x, int y, int colorOp, int argb, int mode);

    abstract void drawSprite(int x, int y, RenderTarget mask, int maskX, int maskY);

    abstract void setFlip(int colorOp, int mode);

    abstract void drawQuad(int x, int y, int w, int h, int colorOp, int argb, int mode, int wrap);

    final int getWidth() {
        // For example width 32 with left inset 2 and right inset 3 gives 37.
        return widthLeft + width + widthRight;
    }

    final int getOriginX() {
        return width;
    }

    final void drawTexturedQuad(float cx, float cy, float bx, float by, float ax, float ay, int blendMode, int intensity, int flipMode, int packed) {
        // A locked surface throws IllegalStateException; an empty clipped area returns without
        // drawing.
        if (surface.isLocked()) {
            throw new java.lang.IllegalStateException();
        }
        if (!clipQuad(cx, cy, bx, by, ax, ay)) {
            return;
        }
        color = intensity;
        if (blendMode != 1) {
            // Blend mode 1 skips colour unpacking; 0 splits the colour into red, green and blue,
            // and 2 precomputes blendColor.
            alpha = intensity >>> 24;
            invAlpha = 256 - alpha;
            if (blendMode == 0) {
                red = (intensity & 16711680) >> 16;
                green = (intensity & 65280) >> 8;
                blue = intensity & 255;
            } else {
                if (blendMode == 2) {
                    srcAlpha = intensity >>> 24;
                    invSrcAlpha = 256 - srcAlpha;
                    // Scales red and blue together and green separately by invSrcAlpha, then
                    // shifts down 8 bits; for intensity 0x80FF0000, srcAlpha and invSrcAlpha are
                    // 128, 0xFF0000 * 128 masked gives 0x7F000000, and the shift leaves 0x7F0000.
                    blendColor = (((intensity & 16711935) * invSrcAlpha & -16711936
                            | ((intensity & 65280) * invSrcAlpha & 16711680)) >>> 8);
                }
            }
        }
        // Blend modes 0 to 3 with flip modes 0 to 2 pass straight to setFlip(blendMode, flipMode);
        // any other blend or flip value draws nothing.
        if (blendMode == 1) {
            if (flipMode == 0) {
                setFlip(1, 0);
                return;
            }
            if (flipMode == 1) {
                setFlip(1, 1);
                return;
            }
            if (flipMode == 2) {
                setFlip(1, 2);
                return;
            }
            return;
        }
        if (blendMode == 0) {
            if (flipMode == 0) {
                setFlip(0, 0);
                return;
            }
            if (flipMode == 1) {
                setFlip(0, 1);
                return;
            }
            if (flipMode == 2) {
                setFlip(0, 2);
                return;
            }
            return;
        }
        if (blendMode == 3) {
            if (flipMode == 0) {
                setFlip(3, 0);
                return;
            }
            else if (flipMode == 1) {
                setFlip(3, 1);
                return;
            }
            else if (flipMode == 2) {
                setFlip(3, 2);
                return;
            }
            return;
        }
        if (blendMode != 2) {
            return;
        }
        if (flipMode == 0) {
            setFlip(2, 0);
            return;
        }
        else if (flipMode == 1) {
            setFlip(2, 1);
            return;
        }
        else if (flipMode == 2) {
            setFlip(2, 2);
            return;
        }
        return;
    }

    final void drawImageRegion(float x1, float y1, float x2, float y2, float x3, float y3, int alpha, RenderTarget mask, int maskX, int maskY) {
        if (this.surface.isLocked()) {
            throw new java.lang.IllegalStateException();
        }
        if (!clipQuad(x1, y1, x2, y2, x3, y3)) {
            return;
        }
        // The mask must be a SpanClip, otherwise the cast throws ClassCastException; its span
        // arrays are drawn with offsets taken from the clip statics.
        SpanClip spans = (SpanClip) mask;
        drawIndexed(spans.starts, spans.lengths, minX - maskX, -maskY - (spanH - minY));
    }

    final int getHeight() {
        return heightTop + height + heightBottom;
    }

    final int getOriginY() {
        return height;
    }

    /**
     * Stored in left, top, right, bottom order, the same order getInsets writes back.
     */
    final void setInsets(int left, int top, int right, int bottom) {
        widthLeft = left;
        heightTop = top;
        widthRight = right;
        heightBottom = bottom;
    }

    // Expands the quad by the insets, clips its bounds to the surface and sets up the texture stepping.
    private final boolean clipQuad(float widthScale, float heightScale, float horizontalOffset, float verticalOffset, float adaptiveScale, float adaptiveOffset) {
        // The three corners frame the full inset size; when any inset is nonzero, each corner is
        // moved along the edge steps so that only the inner width by height maps onto the quad.
        // For example inner width 10, left inset 2, corner x 0 and 12 give a column step of 1, so
        // the first corner moves to 2 and the second stays at 12.
        int boundedWidth = widthLeft + this.width + this.widthRight;
        int boundedHeight = this.heightTop + this.height + this.heightBottom;
        if (boundedWidth != this.width || boundedHeight != this.height) {
            float columnStepX = (horizontalOffset - widthScale) / boundedWidth;
            float columnStepY = (verticalOffset - heightScale) / boundedWidth;
            float rowStepX = (adaptiveScale - widthScale) / boundedHeight;
            float rowStepY = (adaptiveOffset - heightScale) / boundedHeight;
            float dvdyTile = this.heightTop * rowStepY;
            float heightScaleY = this.heightTop * rowStepX;
            float widthScaleX = this.widthLeft * columnStepX;
            float widthScaleY = this.widthLeft * columnStepY;
            float deltaX = -columnStepX * this.widthRight;
            float deltaY = -columnStepY * this.widthRight;
            float heightDeltaX = -rowStepX * this.heightBottom;
            float heightDeltaY = -rowStepY * this.heightBottom;
            widthScale += widthScaleX + heightScaleY;
            heightScale += widthScaleY + dvdyTile;
            horizontalOffset += deltaX + heightScaleY;
            verticalOffset += deltaY + dvdyTile;
            adaptiveScale += widthScaleX + heightDeltaX;
            adaptiveOffset += widthScaleY + heightDeltaY;
        }

        // Fourth corner of the parallelogram, second plus third minus first.
        float minX01 = adaptiveScale + (horizontalOffset - widthScale);
        float minY01 = verticalOffset + (adaptiveOffset - heightScale);
        float minX;
        float maxX;
        // The bounding box is the min and max over all four corners.
        if (widthScale < horizontalOffset) {
            minX = widthScale;
            maxX = horizontalOffset;
        } else {
            minX = horizontalOffset;
            maxX = widthScale;
        }

        if (adaptiveScale < minX) {
            minX = adaptiveScale;
        }

        if (minX01 < minX) {
            minX = minX01;
        }

        if (adaptiveScale > maxX) {
            maxX = adaptiveScale;
        }

        if (minX01 > maxX) {
            maxX = minX01;
        }

        float minY0;
        float maxY0;
        if (heightScale < verticalOffset) {
            minY0 = heightScale;
            maxY0 = verticalOffset;
        } else {
            minY0 = verticalOffset;
            maxY0 = heightScale;
        }

        if (adaptiveOffset < minY0) {
            minY0 = adaptiveOffset;
        }

        if (minY01 < minY0) {
            minY0 = minY01;
        }

        if (adaptiveOffset > maxY0) {
            maxY0 = adaptiveOffset;
        }

        if (minY01 > maxY0) {
            maxY0 = minY01;
        }

        // Clamped to the surface clip rectangle.
        if (minX < surface.clipLeft) {
            minX = surface.clipLeft;
        }

        if (maxX > surface.clipRight) {
            maxX = surface.clipRight;
        }

        if (minY0 < surface.clipTop) {
            minY0 = surface.clipTop;
        }

        if (maxY0 > surface.clipBottom) {
            maxY0 = surface.clipBottom;
        }

        // spanX is minus the width, so zero or positive means nothing is visible; spanW and spanH
        // keep this negated form.
        float spanX = minX - maxX;
        if (spanX >= 0.0F) {
            return false;
        }
        float spanY = minY0 - maxY0;
        if (spanY >= 0.0F) {
            return false;
        }
        stride = surface.stride;
        // Row-major index of the top-left pixel, e.g. top 3, stride 640 and left 5 give 1925.
        bufferOffset = (int) ((int) minY0 * stride + minX);
        // crossB equals minus crossA; both are the cross product of the two edge vectors, used to
        // invert the screen-to-texture mapping.
        float crossA = (horizontalOffset - widthScale) * (adaptiveOffset - heightScale) - (verticalOffset - heightScale) * (adaptiveScale - widthScale);
        float crossB = (adaptiveScale - widthScale) * (verticalOffset - heightScale) - (adaptiveOffset - heightScale) * (horizontalOffset - widthScale);
        // Texel steps per screen pixel for the inner image size, in 12-bit fixed point.
        dudx = (int) ((adaptiveOffset - heightScale) * 4096.0F * this.width / crossA);
        dvdy = (int) ((verticalOffset - heightScale) * 4096.0F * this.height / crossB);
        dudy = (int) ((adaptiveScale - widthScale) * 4096.0F * this.width / crossB);
        dvdx = (int) ((horizontalOffset - widthScale) * 4096.0F * this.height / crossA);
        // Offset in 1/16 pixel from the centre of the first clipped pixel (the +8 is half a pixel)
        // to the average of the four corners.
        originX = (int) (minX * 16.0F + 8.0F - (widthScale + horizontalOffset + adaptiveScale + minX01) / 4.0F * 16.0F);
        originY = (int) (minY0 * 16.0F + 8.0F - (heightScale + verticalOffset + adaptiveOffset + minY01) / 4.0F * 16.0F);
        // Texture coordinates start at the image centre (half size shifted into 12-bit fixed
        // point); the >> 4 removes the 1/16 scaling of the origin.
        texStartU = (this.width >> 1 << 12) + (originY * dudy >> 4);
        texStartV = (this.height >> 1 << 12) + (originY * dvdx >> 4);
        stepU = (originX * dudx >> 4);
        stepV = (originX * dvdy >> 4);
        // Qualified because the local minX shadows the static field.
        RasterNode.minX = (int) minX;
        spanW = (int) spanX;
        minY = (int) minY0;
        spanH = (int) spanY;
        return true;
    }

    final void drawTiled(int startX, int startY, int endX, int endY, int packedA, int packedB, int tileAlpha) {
        if (this.surface.isLocked()) {
            throw new java.lang.IllegalStateException();
        }
        if (this.insets == null) {
            this.insets = new int[4];
        }

        // Saves the current clip into the buffer, then narrows it to end at startX + endX and
        // startY + endY while keeping its left and top.
        this.surface.K(this.insets);
        this.surface.T(this.surface.clipLeft, this.surface.clipTop, startX + endX, startY + endY);
        int tileW = this.getWidth();
        int tileH = this.getHeight();
        // Ceiling division, so endX 100 with tile width 37 gives (100 + 36) / 37 = 3 columns, the
        // last one cut by the clip.
        int columnCount = (endX + tileW - 1) / tileW;
        int rowCount = (endY + tileH - 1) / tileH;

        for (int row = 0; row < rowCount; ++row) {
            int offY = row * tileH;

            for (int col = 0; col < columnCount; ++col) {
                drawRectangle(startX + col * tileW, startY + offY, packedA, packedB, tileAlpha);
            }
        }

        // Restores the clip saved before tiling.
        surface.KA(this.insets[0], this.insets[1], this.insets[2], this.insets[3]);
    }

    final void getInsets(int[] insets) {
        insets[0] = widthLeft;
        insets[1] = heightTop;
        insets[2] = widthRight;
        insets[3] = heightBottom;
    }

    RasterNode(RenderTarget2 bitmap, int width, int height) {
        // Insets start at zero, so getWidth equals width until setInsets is called.
        surface = bitmap;
        this.width = width;
        this.height = height;
    }
}
