final class ModelCache {

    private static final String[] strings;

    static int callCount;
    static int lastIndex;
    static ModelData buffer;

    static {
        strings = (new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        });
        buffer = new ModelData(136, 12);
    }

    public static void release(int i) {
        try {
            buffer = null;
            if (i != 2) {
                release(31);
            }
        } catch (RuntimeException throwable) {
            throw ErrorWrapper.wrap(throwable, (new StringBuffer(strings[0])).append(i).append(')').toString());
        }
    }

    static final void select(int x, int y) {
        try {
            ++callCount;
            LocInfo info = LocInfo.lookup(-15830, x, y);
            info.refresh(92);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, (new StringBuffer(strings[1])).append(x)
                    .append(',').append(y).append(')').toString());
        }
    }

    // First stage of the string constant decoding: single-character strings get an extra XOR.
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 91);
        }

        return chars;
    }

    // Second stage: XOR with a key that cycles every five characters.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] output = chars;

        for (int index = 0; length > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 91;
                    break;
            }
            output[index] = (char) (output[index] ^ key);
        }

        return (new String(output)).intern();
    }
}
