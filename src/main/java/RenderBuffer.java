/**
 * Declares the abstract pixel and canvas operations that concrete buffers implement, and holds one
 * static helper. applyState stores value according to ConnectionState.stage, and each of its paths
 * that does not throw increments drawCount; failures are rethrown through ErrorWrapper with value
 * and guard appended.
 */
abstract class RenderBuffer {

    static int drawCount;
    private static final String text = decodeString(decodeChars(""));

    abstract RenderBuffer copyCanvas();

    static final void applyState(int value, int guard) {
        try {
            // throws ArithmeticException for guard from -84 to 12
            int check = -74 % ((-36 - guard) / 49);
            if (ConnectionState.stage == 1) {
                TileMap.state = value;
                ++drawCount;
            } else if (~ConnectionState.stage == -3) {
                FrameState.current = value;
                if (client.branchFlag != 0) {
                    TileMap.state = value;
                }
                ++drawCount;
            } else {
                ++drawCount;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, text + value + ',' + guard + ')');
        }
    }

    abstract void fillRect(int mode, int first, int second);

    abstract void blitRegion(int fail, int depthFail, int pass, int function, int reference, int mask);

    abstract void setClipTop(int value);

    abstract void setClipLeft(int size);

    abstract void flushCanvas();

    abstract void setStrokeWidth(int value);

    abstract void drawLine(int source, int destination, int equation);

    public RenderBuffer() {
    }

    abstract void setAlpha(int flag);

    abstract void drawPixels(int start, int count, int stride, int[] values);

    abstract void setClipBottom(int function);

    abstract void setPalette(int[] data);

    abstract void putPixels(int start, int count, int stride, int[] values);

    abstract void copyFrom(RenderBuffer imagePixelBuffer);

    abstract void blendPixels(int start, int count, int stride, int[] values);

    abstract void setClipRight(int face);

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by its position mod 5 and interns the result; decodeChars
     * first applies an extra XOR to one-char strings.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0; buffer.length > i; i++) {
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 50 : 115) : 81) : 9) : 120;
        }
        return new String(buffer).intern();
    }
}
