/**
 * Render target that owns one TextureHandle built in its constructor from a byte array. Its static
 * refillPool replaces every EntryPool.entries slot with a fresh PoolEntry and zeroes the matching
 * EntryCounters.counts. Failures in either are rethrown through ErrorWrapper with the arguments in
 * the message.
 */
final class TextureLoader extends RenderTarget {

    static int loadCountF;
    static int loadCountE = 0;
    TextureHandle texture;
    static int loadCountG;
    private static final String[] strings = new String[] {decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")) };

    static final void refillPool(byte marker) {
        // controlFlag is read once before the try, so the loop and the check after it see the same
        // value.
        int controlFlag = client.controlFlag;

        try {
            PoolEntry[] pool = EntryPool.entries;
            int i;
            synchronized (pool) {
                i = 0;
                // Whatever flag starts as, it becomes true after the first length check, so a
                // non-empty pool has every slot refilled; EntryCounters.counts must be at least as
                // long as entries. The lock on the array keeps other code synchronized on it from
                // seeing a half-refilled pool.
                boolean flag = controlFlag != 0;

                while (true) {
                    if (flag) {
                        EntryPool.entries[i] = new PoolEntry();
                        EntryCounters.counts[i] = 0;
                        ++i;
                    }

                    if (EntryPool.entries.length <= i) {
                        break;
                    }
                    flag = true;
                }
            }

            // only taken when the control flag is set; always ends in an IllegalMonitorStateException
            if (controlFlag != 0) {
                try {
                    while (++i < EntryPool.entries.length) {
                        EntryPool.entries[i] = new PoolEntry();
                        EntryCounters.counts[i] = 0;
                    }
                } catch (Throwable throwable) {
                    throw new IllegalMonitorStateException();
                }
                throw new IllegalMonitorStateException();
            }

            loadCountF++;
            if (marker < 38) {
                refillPool((byte) -54);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, strings[0] + marker + ')');
        }
    }

    TextureLoader(RenderContext context, int width, int height, byte[] data) {
        try {
            // The byte array and sizes go to TextureFactory.create with fixed constants, and one
            // parameter is then set on the returned handle; a failure in either is wrapped below.
            texture = TextureFactory.create(6406, 6406, height, 34037, data, width, false, context);

            this.texture.setParameter(false, 10242, false);
        } catch (RuntimeException runtimeexception) {
            // A null context or data array is reported as strings[2] and a non-null one as
            // strings[3], so toString is never called on them.
            throw ErrorWrapper.wrap(runtimeexception, strings[1] + (null != context ? strings[3] : strings[2]) + ',' + width + ',' + height + ',' + (null != data ? strings[3] : strings[2]) + ')');
        }
    }

    private static char[] stringToChars(String input) {
        char[] chars = input.toCharArray();

        // Only single-character inputs are XORed here; longer ones reach decodeString unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }

        return chars;
    }

    private static String decodeString(char[] input) {
        int processed = input.length;
        for (int i = 0; processed > i; i++) {
            // Each char is XORed with a value picked by its index mod 5, and the result is
            // interned.
            input[i] ^= (char) (switch (i % 5) {
                case 0 -> 124;
                case 1 -> 41;
                case 2 -> 124;
                case 3 -> 91;
                default -> 97;
            });
        }

        return new String(input).intern();
    }
}
