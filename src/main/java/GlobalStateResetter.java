/**
 * Zeroes four counters kept in other classes and counts each reset in resetCount; a runtime
 * failure is rewrapped with messagePrefix followed by the argument.
 */
final class GlobalStateResetter {

    static int counter = 0;

    static int resetCount = 0;
    private static final String messagePrefix = decodeString(decodeChars(""));

    static final void resetGlobalState(byte dummy) {
        try {
            // Counted before the reset, so a call that fails partway still increases resetCount.
            resetCount++;
            BzipState.count = 0;
            TickState.ticks = 0;
            FrameState.frames = 0;
            CycleState.cycles = 0;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messagePrefix).append(dummy).append(')').toString());
        }
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6D;
        }
        return chars;
    }

    /**
     * XORs each char with one of five constants chosen by its position modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x56;
                case 1 -> 0x46;
                case 2 -> 0x5B;
                case 3 -> 0x05;
                default -> 0x6D;
            };
        }
        return new String(chars).intern();
    }
}
