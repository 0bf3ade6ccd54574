/**
 * Shared static state: counter, timestamp and the grid array, plus reset, which clears grid and
 * sets timestamp to -120 only when magic is at most 8. A static initializer builds errorPrefix
 * once, passing the result of decodeChars to decodeString. reset uses that prefix to label any
 * RuntimeException it hands to ErrorWrapper.wrap, followed by the magic value and a closing
 * parenthesis.
 */
final class Globals {
    static int counter = 0;
    static long timestamp = 0L;
    private static final String errorPrefix;
    static int[][] grid;


    public static void reset(byte magic) {
        try {
            grid = null;
            if (magic > 8) {
                return;
            }
            timestamp = -120L;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, new StringBuffer(errorPrefix).append(magic).append(')').toString());
        }
    }

    static {
        errorPrefix = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // A single-character input is first XORed with 33; inputs of any other length reach
        // decodeString unchanged.
        if(chars.length == 1) {
            chars[0] ^= 33;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        int bound = chars.length;
        char[] buffer = chars;

        for(int index = 0; bound > index; ++index) {
            char[] _chars = buffer;
            int _index = index;
            char _char = buffer[index];
            char decodedChar;
            // Each character is XORed with one of five key characters, chosen by its index modulo
            // 5, so the key repeats every five characters.
            switch(index % 5) {
                case 0:
                    decodedChar = 'F';
                    break;
                case 1:
                    decodedChar = '~';
                    break;
                case 2:
                    decodedChar = '}';
                    break;
                case 3:
                    decodedChar = 'a';
                    break;
                default:
                    decodedChar = '!';
            }

            _chars[_index] = (char)(_char ^ decodedChar);
        }

        // The result is interned, so equal decoded strings share one instance.
        return (new String(buffer)).intern();
    }
}
