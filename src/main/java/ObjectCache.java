/**
 * Holds shared static state, a grid, tile slots, a rotation value and a call counter, plus
 * per-instance labels and a dirty flag. resetCache drops both static arrays; fillCacheEntry
 * fetches a SoundSlot for the flag and type and clears its ids to -1 and counts to 0. Both rethrow
 * runtime failures through ErrorWrapper with the call's arguments appended to a message built at
 * class load.
 */
final class ObjectCache {

    static int[][] cacheGrid;
    static int callCount;
    byte dirtyFlag;
    String labelA;
    String labelB;
    static int rotation = 0;
    String labelC;
    String labelD;
    static RenderNode[] tileSlots;
    int index;
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public static void resetCache(int guard) {
        try {
            cacheGrid = null;
            tileSlots = null;
            if (guard >= -34) {
                rotation = 123;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[1] + guard + ')');
        }
    }

    static final void fillCacheEntry(boolean flag, int type, int id) {
        int branchFlag = client.branchFlag;
        try {
            callCount++;
            SoundSlot entry = SlotAllocator.getSlot(-124, flag, type);

            // A null slot leaves nothing to reset; callCount has already been incremented.
            if (entry == null) {
                return;
            }
            // throws ArithmeticException for ids from -41 to 75
            int check = 52 / ((id - 17) / 59);
            for (int slot = 0; branchFlag != 0 || slot < entry.ids.length; slot++) {
                entry.ids[slot] = -1;
                entry.counts[slot] = 0;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[0] + flag + ',' + type + ',' + id + ')');
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by its position mod 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0; buffer.length > i; i++) {
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 112 : 68) : 92) : 94) : 29;
        }
        return new String(buffer).intern();
    }

    public ObjectCache() {
    }
}
