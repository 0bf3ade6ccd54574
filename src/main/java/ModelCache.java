/**
 * Keeps shared static state and fetches model entities through a keyed cache: getModel builds an
 * entity from a loaded mesh on a cache miss, stores it, then applies optional rotations and a
 * vertical offset to the entity that lookup returns. The static methods bump call counters and
 * rethrow any RuntimeException through ErrorWrapper.wrap, with a message built from a string-table
 * entry plus the arguments. Two pairs of XOR decoders fill the string tables when the class loads.
 * Instances carry only plain int fields; mode starts at -1.
 */
final class ModelCache {

    /**
     * Filled by the static initializer below; release uses entry 0 and select uses entry 1 as
     * message prefixes.
     */
    private static final String[] strings;

    static int callCount;
    static int lastIndex;
    static ModelData buffer;

    static {
        strings = (new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        });
        // Created when the class loads; release sets it back to null.
        buffer = new ModelData(136, 12);
    }

    public static void release(int guard) {
        try {
            // The shared buffer is cleared before the guard is checked.
            buffer = null;
            if (guard != 2) {
                release(31);
            }
        } catch (RuntimeException throwable) {
            // The message is entry 0 followed by the guard value and a closing parenthesis.
            throw ErrorWrapper.wrap(throwable, (new StringBuffer(strings[0])).append(guard).append(')').toString());
        }
    }

    static final void select(int x, int y) {
        try {
            ++callCount;
            // The leading constant is passed through unchanged; a RuntimeException from lookup or
            // refresh, including one from a null result, is rewrapped with x and y in the message.
            LocInfo info = LocInfo.lookup(-15830, x, y);
            info.refresh(92);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrap(ex, (new StringBuffer(strings[1])).append(x)
                    .append(',').append(y).append(')').toString());
        }
    }

    // First stage of the string constant decoding: single-character strings get an extra XOR.
    private static char[] decodeChars(String encoded) {
        // toCharArray returns a new array, so the in-place XOR below never alters the input
        // string; an empty input gives an empty array and skips both XOR steps.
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
            // The key is chosen by index mod 5, so for example index 7 gives 7 % 5 = 2 and key 35.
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

        // Interning makes equal decoded results share one String instance.
        return (new String(output)).intern();
    }

    int flags;
    int mode = -1;
    static ModelData data;
    int xOffset;
    int yOffset;
    int width;
    int height;
    static int loadCount;
    int depth;
    static int[] intBuffer;
    int frameIndex;
    int count;
    int slot;
    /**
     * Entry 0 prefixes reset's message, entry 2 prefixes getModel's, and entries 1 and 3 stand in
     * for the toolkit argument depending on whether it is null.
     */
    private static final String[] strings2 = {decodeString2(decodeChars2("")), decodeString2(decodeChars2("")),
            decodeString2(decodeChars2("")), decodeString2(decodeChars2(""))};

    static {
        // Created at class load after strings2; reset clears it.
        data = new ModelData(38, 0);
    }

    static final Entity getModel(byte guard, int yaw, NetPacket toolkit, int pitch, int offsetY, int modelId, int roll) {
        try {
            loadCount = loadCount + 1;
            long packedId = (long) modelId;
            // The cache key is the model id widened to long, and the lookup and counter run before
            // the guard test, so a guard of -103 or higher still counts a load and reads the cache
            // before returning null.
            Entity cached = (Entity) EntityStore.cache.get(packedId, -87);
            if (guard >= -103) {
                return null;
            }
            if (cached == null) {
                Mesh mesh = ModelLoader.load((byte) 106, modelId, Archives.models, 0);
                // A null mesh returns null without caching anything, so a later call with the same
                // id tries to load again.
                if (mesh == null) {
                    return null;
                }
                // Meshes with a version below 13 are upgraded before the toolkit builds a model
                // from them.
                if (mesh.version < 13) {
                    mesh.upgrade(27451, 2);
                }
                cached = toolkit.createModel(mesh, 2055, RenderConfig.modelFlags, 64, 768);
                // Once stored, later calls with the same id skip loading and building.
                EntityStore.cache.put(packedId, 16383, cached);
            }
            Entity copy = cached.lookup((byte) 6, 2055, true);
            // Each transform runs only for a nonzero value; offsetY is passed as the middle of H's
            // three arguments with the other two 0.
            if (yaw != 0) {
                copy.k(yaw);
            }
            if (pitch != 0) {
                copy.C(pitch);
            }
            if (roll != 0) {
                copy.s(roll);
            }
            if (offsetY != 0) {
                copy.H(0, offsetY, 0);
            }
            return copy;
        } catch (RuntimeException e) {
            String chainStr;
            // Arguments appear in parameter order, with the toolkit shown as one of two table
            // entries by null-ness rather than by its value.
            StringBuffer sb = new StringBuffer(new StringBuffer(strings2[2]).append(guard).append(',').append(yaw).append(',').toString());
            if (toolkit != null) {
                chainStr = strings2[1];
            } else {
                chainStr = strings2[3];
            }
            sb = new StringBuffer(sb.append(chainStr).append(',').toString());
            sb = new StringBuffer(sb.append(pitch).append(',').toString());
            sb = new StringBuffer(sb.append(offsetY).append(',').toString());
            sb = new StringBuffer(sb.append(modelId).append(',').toString());
            sb = new StringBuffer(sb.append(roll).append(')').toString());
            String chain = sb.toString();
            throw ErrorWrapper.wrap(e, chain);
        }
    }

    public static void reset(int dummy) {
        try {
            intBuffer = null;
            // throws when (37 - dummy) / 52 is zero
            int check = 120 % ((37 - dummy) / 52);
            data = null;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, new StringBuffer(new StringBuffer(strings2[0]).append(dummy).toString()).append(')').toString());
        }
    }

    public ModelCache() {
    }

    private static char[] decodeChars2(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            // Single-character strings are XORed with 66 here before the cycling key.
            buf[0] = (char) (buf[0] ^ '\u0042');
        }
        return buf;
    }

    private static String decodeString2(char[] buf) {
        int i = buf.length;
        int k = 0;
        char[] cs = buf;
        while (i > k) {
            int key;
            // Same cycling scheme as decodeString with keys 46, 45, 4, 84, 66; index 3 gives 3 % 5
            // = 3 and key 84.
            switch (k % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 66;
                    break;
            }
            cs[k] = (char) (cs[k] ^ key);
            k++;
        }
        char[] cs2 = cs;
        return new String(cs2).intern();
    }
}
