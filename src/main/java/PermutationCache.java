/*
 * Builds and caches 512-byte shuffled tables keyed by seed, stored in CacheRegistry.permutations
 * as ByteArrayHolder objects. getPermutation returns the stored table's data when present and
 * otherwise builds one from a java.util.Random seeded with seed; clearCache drops the static cache
 * array. Runtime failures are rethrown through ErrorWrapper with the arguments in the message.
 */
import java.util.Random;

final class PermutationCache {

    static int hitCount;
    static RenderNode[] cache;
    static int lastCode = 0;
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public static void clearCache(int guard) {
        try {
            cache = null;
            if (guard == 30557) {
                return;
            }
            clearCache(-11);
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[1] + guard + ')');
        }
    }

    static final byte[] getPermutation(int guard, int seed) {
        int branchFlag = client.branchFlag;
        try {
            hitCount++;
            ByteArrayHolder wrapper = (ByteArrayHolder) CacheRegistry.permutations.get(seed, guard - 45194);
            if (wrapper == null) {
                // The lower 256 bytes start as 0 to 255 in order; the upper 256 are filled only by
                // the mirror writes in the shuffle.
                byte[] buffer = new byte[512];
                Random random = new Random(seed);
                for (int idx = 0; branchFlag != 0 || ~idx > -257; ++idx) {
                    buffer[idx] = (byte) idx;
                }
                int slot = 0;
                // Walks curSlot from 255 down to 0, swapping it with a slot from
                // RandomUtils.nextInt and copying the value left at curSlot to curSlot + 256; slot
                // 0 writes index 511 and slot 255 writes index 256.
                while (branchFlag != 0 || slot < 256) {
                    int curSlot = 255 - slot;
                    int newSlot = RandomUtils.nextInt(curSlot, random, (byte) -49);

                    byte tmp = buffer[newSlot];
                    buffer[newSlot] = buffer[curSlot];
                    buffer[-slot + 511] = tmp;
                    buffer[curSlot] = tmp;

                    slot++;
                }

                wrapper = new ByteArrayHolder(buffer);
                CacheRegistry.permutations.put(seed, 16383, wrapper);
            }
            if (guard != 20507) {
                lastCode = 119;
            }
            return wrapper.data;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, strings[0] + guard + ',' + seed + ')');
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 86;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        char[] buffer = chars;
        for (int i = 0; buffer.length > i; i++) {
            buffer[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 86 : 53) : 66) : 106) : 43;
        }
        return new String(buffer).intern();
    }
}
