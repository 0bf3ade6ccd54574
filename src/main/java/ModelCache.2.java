final class ModelCache {
    int flags;
    int mode = -1;
    static ModelData data;
    int xOffset;
    int yOffset;
    int width;
    int height;
    static int loadCount;
    int depth;
    static int[] buffer;
    int frameIndex;
    int count;
    int slot;
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    static {
        data = new ModelData(38, 0);
    }

    static final Entity getModel(byte i, int modelID, NetPacket skin, int transpose, int storeId, int loginBuild, int dragheight) {
        try {
            loadCount = loadCount + 1;
            long packedId = (long) loginBuild;
            Entity cached = (Entity) EntityStore.cache.get(packedId, -87);
            if (i >= -103) {
                return null;
            }
            if (cached == null) {
                Mesh mesh = MeshLoader.load((byte) 106, loginBuild, Archives.models, 0);
                if (mesh == null) {
                    return null;
                }
                if (mesh.version < 13) {
                    mesh.upgrade(27451, 2);
                }
                cached = skin.createEntity(mesh, 2055, RenderConfig.modelFlags, 64, 768);
                EntityStore.cache.put(packedId, 16383, cached);
            }
            Entity copy = cached.copy((byte) 6, 2055, true);
            if (modelID != 0) {
                copy.rotateY(modelID);
            }
            if (transpose != 0) {
                copy.rotateX(transpose);
            }
            if (dragheight != 0) {
                copy.rotateZ(dragheight);
            }
            if (storeId != 0) {
                copy.translate(0, storeId, 0);
            }
            return copy;
        } catch (RuntimeException e) {
            String chainStr;
            StringBuffer sb = new StringBuffer(new StringBuffer(strings[2]).append(i).append(',').append(modelID).append(',').toString());
            if (skin != null) {
                chainStr = strings[1];
            } else {
                chainStr = strings[3];
            }
            sb = new StringBuffer(sb.append(chainStr).append(',').toString());
            sb = new StringBuffer(sb.append(transpose).append(',').toString());
            sb = new StringBuffer(sb.append(storeId).append(',').toString());
            sb = new StringBuffer(sb.append(loginBuild).append(',').toString());
            sb = new StringBuffer(sb.append(dragheight).append(')').toString());
            String chain = sb.toString();
            throw ErrorWrapper.wrap(e, chain);
        }
    }

    public static void reset(int dummy) {
        try {
            buffer = null;
            // throws when (37 - dummy) / 52 is zero
            int check = 120 % ((37 - dummy) / 52);
            data = null;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, new StringBuffer(new StringBuffer(strings[0]).append(dummy).toString()).append(')').toString());
        }
    }

    public ModelCache() {
    }

    private static char[] decodeChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char) (buf[0] ^ '\u0042');
        }
        return buf;
    }

    private static String decodeString(char[] buf) {
        int i = buf.length;
        int k = 0;
        char[] cs = buf;
        while (i > k) {
            int key;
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
