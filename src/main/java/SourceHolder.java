/**
 * Cache node that holds one SourceData reference.
 */
final class SourceHolder extends CacheNode {

    SourceData source;
    static int count = 0;
    static int sequence = 0;
    static float scale = 0.0F;
    /**
     * Three interned strings from decodeString: messages[0] prefixes the constructor's error text,
     * then messages[2] or messages[1] marks the source as non-null or null.
     */
    private final static String[] messages = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    SourceHolder(SourceData source) {
        try {
            this.source = source;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[0]).append(source != null ? messages[2] : messages[1]).append(')').toString());
        }
    }

    /**
     * A one-character string is XORed with 0x26 here before decodeString applies its own
     * per-position key.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by its position modulo 5, then interns the resulting
     * string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x77;
                case 1 -> 0x69;
                case 2 -> 0x72;
                case 3 -> 0x63;
                default -> 0x26;
            };
        }
        return new String(chars).intern();
    }
}
