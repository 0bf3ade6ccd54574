/**
 * Holds one int mode, starting at -1, that writeState writes to a ByteReader and readState
 * replaces with a value read from one, each method bumping a static counter. The flag argument
 * adds a follow-up step: after writing, mode becomes 26; after reading, the method calls itself
 * once with false and a null reader. Failures are rethrown through ErrorWrapper.wrap with the
 * arguments in the message.
 */
final class StateSerializer extends SerializedState {

    static int writeCount;
    static int readCount;
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    private int mode = -1;

    final void writeState(ByteReader output, boolean flag) {
        try {
            // The current mode is written before any change, so with flag true the old value goes
            // out and 26 applies to the next write.
            output.writeValue(-128, mode);
            ++writeCount;
            if (!flag) {
                return;
            }

            mode = 26;
        } catch (RuntimeException ex) {
            // The message shows only whether output was null, by choosing one of two table
            // entries.
            throw ErrorWrapper.wrap(ex, (new StringBuffer(strings[1]))
                    .append((output != null) ? strings[0]
                            : strings[2]).append(',').append(flag).append(')')
                    .toString());
        }
    }

    final void readState(boolean flag, ByteReader reader) {
        try {
            mode = reader.readValue((byte) 112);
            // Counted only after a successful read.
            ++readCount;
            if (!flag) {
                return;
            }

            readState(false , null);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, (new StringBuffer(strings[3]))
                    .append(flag).append(',').append((reader != null)
                            ? strings[0] : strings[2])
                    .append(')').toString());
        }
    }

    // First stage of the string constant decoding: single-character strings get an extra XOR.
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            // Single-character strings are XORed with 12 before the cycling key.
            chars[0] = (char) (chars[0] ^ 12);
        }

        return chars;
    }

    // Second stage: XOR with a key that cycles every five characters.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] output = chars;

        for (int index = 0; length > index; ++index) {
            int key;
            // Keys 123, 56, 24, 20, 12 repeat every five characters; index 9 gives 9 % 5 = 4 and
            // key 12.
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 12;
                    break;
            }
            output[index] = (char) (output[index] ^ key);
        }

        return (new String(output)).intern();
    }
}
