/**
 * Holds an id and count on a linkable node and reads length-prefixed text from a ByteReader.
 * readStringFrom proceeds only for tag -26114: it reads a length, caps it at max, decodes that
 * many bytes from the reader's data through TextCodecs.codec, moves the reader's position on by
 * the codec's return value and builds the string with StringDecoder. Runtime errors are rewrapped
 * by ErrorWrapper with one of the messages strings followed by the arguments.
 */
final class BufferedStringReader extends Linkable {

    int id;
    int count;
    /**
     * Incremented on every readStringFrom call, including calls rejected by the tag check.
     */
    static int depth = 0;
    static StyleSpec defaultStyle = new StyleSpec(15, 0, 1, 0);

    public static int activeCount = 0;
    static int lastIndex = -1;
    private final static String[] messages = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Clears defaultStyle. Any code other than 22921 also calls readStringFrom with tag 81, which
     * returns null at once and only bumps depth.
     */
    public static void resetState(int code) {
        try {
            defaultStyle = null;
            if (code == 22921) {
                return;
            }
            readStringFrom(81, null, -22);
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[4]).append(code).append(')').toString());
        }
    }

    static final String readStringFrom(int tag, ByteReader source, int max) {
        try {
            depth++;
            try {
                if (tag != -26114) {
                    return null;
                }
                // The only accepted tag is -26114 (0xFFFF99FE), so the XOR gives 0xFF and
                // readLength always receives 255.
                int length = source.readLength(tag ^ 0xffff9901);
                // Comparing complements reverses the test, so this is length > max: a length of
                // 300 with max 80 becomes 80.
                if (~length < ~max) {
                    length = max;
                }
                byte[] bytes = new byte[length];
                source.position += TextCodecs.codec.decode(bytes, source.position, length, source.data, 0, 0);
                return StringDecoder.decode(71, 0, length, bytes);
            } catch (Exception exception) {
                // Any exception while reading, including one from a null source, yields
                // messages[0] instead of propagating.
                return messages[0];
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[1]).append(tag).append(',').append(source != null ? messages[2] : messages[3]).append(',').append(max).append(')').toString());
        }
    }

    BufferedStringReader(int id, int count) {
        try {
            this.id = id;
            this.count = count;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[5]).append(id).append(',').append(count).append(')').toString());
        }
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x54;
                case 1 -> 0x2F;
                case 2 -> 0x49;
                case 3 -> 0x67;
                default -> 0x78;
            };
        }
        return new String(chars).intern();
    }
}
