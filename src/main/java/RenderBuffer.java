abstract class RenderBuffer {

    static int drawCount;
    private static final String text = decodeString(decodeChars(""));

    abstract RenderBuffer copyCanvas();

    static final void applyState(int value, int i) {
        try {
            // throws ArithmeticException for i from -84 to 12
            int check = -74 % ((-36 - i) / 49);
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
            throw ErrorWrapper.wrap(runtimeexception, text + value + ',' + i + ')');
        }
    }

    abstract void fillRect(int i, int j, int k);

    abstract void blitRegion(int i, int j, int k, int l, int m, int n);

    abstract void setClipTop(int i);

    abstract void setClipLeft(int i);

    abstract void flushCanvas();

    abstract void setStrokeWidth(int i);

    abstract void drawLine(int i, int j, int k);

    public RenderBuffer() {
    }

    abstract void setAlpha(int i);

    abstract void drawPixels(int i, int j, int k, int[] is);

    abstract void setClipBottom(int i);

    abstract void setPalette(int[] is);

    abstract void putPixels(int i, int j, int k, int[] is);

    abstract void copyFrom(RenderBuffer imagePixelBuffer);

    abstract void blendPixels(int i, int j, int k, int[] is);

    abstract void setClipRight(int i);

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0; buffer.length > i; i++) {
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 50 : 115) : 81) : 9) : 120;
        }
        return new String(buffer).intern();
    }
}
