/**
 * Handler whose methods each bump their own static call counter. They then either forward to the
 * owner (update, select, or setOption with 256) or set the shared static stateK, depending on a
 * marker argument. Each instance method and resetCache rethrows a RuntimeException through
 * ErrorWrapper with a message built from a strings entry plus the arguments. The strings are built
 * at class load by stringToChars and decodeString.
 */
final class StatusHandler extends HandlerBase {

    static int callCountC;
    static int callCountL;
    static int callCountQ;
    static int stateK;
    static int callCountM;
    static int callCountO;
    static int callCountP;
    static ArrayPool cache = new ArrayPool(70);
    private static final String[] strings = new String[] {decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))};

    final void applyState(HandlerState state, byte marker, int value) {
        try {
            callCountP++;
            // (marker + 47) / 53 is zero for marker -99 to 5, so those markers throw
            // ArithmeticException here, and the owner is never updated before the catch wraps it.
            int guard = -33 % ((marker - -47) / 53);
            owner.update(false, state);
            owner.select(value, (byte) -3);
        } catch (RuntimeException runtimeexception) {
            // A null state is reported as strings[2] and a non-null one as strings[3], so toString
            // is never called on it.
            throw ErrorWrapper.wrap(runtimeexception, strings[4] + (null != state ? strings[3] : strings[2]) + ',' + marker + ',' + value + ')');
        }
    }

    final boolean checkByte(byte marker) {
        try {
            callCountM++;
            // (77 - marker) / 46 is zero for marker 32 to 122, which throws; other markers return
            // true. The -66 used by handleToggle gives 143 / 46 = 3 and passes.
            int guard = 78 % ((77 - marker) / 46);
            return true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[6] + marker + ')');
        }
    }

    StatusHandler(HandlerHost host) {
        super(host);
    }

    final void handleTriple(int first, int second, int marker) {
        try {
            callCountO++;
            // Any marker other than 14631 overwrites the shared stateK; 14631 only counts the
            // call.
            if (marker != 14631) {
                stateK = 39;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[1] + first + ',' + second + ',' + marker + ')');
        }
    }

    final void handleFlag(boolean flag, int marker) {
        try {
            callCountQ++;
            if (marker != 2) {
                stateK = 69;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[5] + flag + ',' + marker + ')');
        }
    }

    final void handleToggle(int marker, boolean flag) {
        try {
            callCountL++;
            // setOption always receives true here, whatever flag is passed.
            owner.setOption(true, 256);
            if (marker != -2) {
                checkByte((byte) -66);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[0] + marker + ',' + flag + ')');
        }
    }

    public static void resetCache(int marker) {
        try {
            // Clears the shared pool for every caller, since cache is static; marker 70 returns
            // right after clearing.
            cache = null;
            if (marker != 70) {
                resetCache(8);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[7] + marker + ')');
        }
    }

    final void setEnabled(boolean enabled) {
        try {
            owner.setOption(enabled, 256);
            callCountC++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[8] + enabled + ')');
        }
    }

    private static char[] stringToChars(String input) {
        char[] chars = input.toCharArray();

        // Only single-character inputs are XORed here; longer ones pass through unchanged to
        // decodeString.
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }

        return chars;
    }

    private static String decodeString(char[] input) {
        int processed = input.length;
        for (int i = 0; processed > i; i++) {
            // Each char is XORed with a value picked by its index mod 5; interning makes equal
            // results share one String instance.
            input[i] ^= (char) (switch (i % 5) {
                case 0 -> 34;
                case 1 -> 44;
                case 2 -> 98;
                case 3 -> 62;
                default -> 82;
            });
        }

        return new String(input).intern();
    }
}
