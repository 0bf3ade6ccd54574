/*
 * Abstract base whose constructor reads an unsigned short level from a ByteReader, with static
 * helpers around it. saveOptions writes the current options through a platform file request. reset
 * clears the static modulus and holder, which the static initializer builds. saveOptions, reset,
 * check and the constructor wrap any RuntimeException with ErrorWrapper and a message made from
 * one entry of strings plus the argument.
 */
import java.math.BigInteger;

abstract class PacketBase {
    /**
     * Counts check calls that return.
     */
    static int checkCount;
    int level;
    /**
     * Counts calls to saveOptions.
     */
    static int updateCount;
    static BigInteger modulus;
    static Event holder;
    static int pending;
    static int enabled;
    /**
     * Message prefixes for the error wrapping below, built when the class loads.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    static {
        // Parsed as a base-16 number.
        modulus = new BigInteger("0" + decodeString(decodeChars("")), 16);
        holder = new Event();
        enabled = 1;
    }

    static final void saveOptions(int guard) {
        int guardFlag = client.guardFlag;
        try {
            updateCount = updateCount + 1;
            FileHandle file = null;
            try {
                CacheNode node = Platform.instance.request(true, 4507, "");
                // A non-zero guardFlag makes the first pass sleep before it looks at the request.
                boolean ready = guardFlag == 0;
                // waits while the request is pending, then writes the buffer if it succeeded
                while (true) {
                    if (ready) {
                        // Any refCount other than 0 or 1 ends the loop without writing.
                        if (node.refCount == 0) {
                            ready = false;
                            continue;
                        }
                        if (node.refCount == 1) {
                            file = (FileHandle) node.value;
                            ByteReader options = Options.current.toBuffer(25);
                            file.write(options.data, false, options.position, 0);
                        }
                        break;
                    }
                    Timing.sleep(1L, 74);
                    ready = true;
                }
            } catch (Exception e) {
            }
            // Closing is tried on its own, so a handle obtained before a failed write is still
            // closed; failures in either step are ignored.
            try {
                if (file != null) {
                    file.close((byte) -29);
                }
            } catch (Exception e) {
            }
            if (guard != 16) {
                saveOptions(-90);
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, new StringBuffer(new StringBuffer(strings[4]).append(guard).toString()).append(')').toString());
        }
    }

    boolean check(byte dummy) {
        try {
            // Integer division throws ArithmeticException for any dummy from -20 to 84, and that
            // exception is wrapped like any other RuntimeException.
            int c = 52 / ((dummy - 32) / 53);
            checkCount = checkCount + 1;
            return true;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, new StringBuffer(new StringBuffer(strings[3]).append(dummy).toString()).append(')').toString());
        }
    }

    abstract void update(byte flag);

    public static void reset(int guard) {
        try {
            modulus = null;
            holder = null;
            if (guard != -5978) {
                reset(4);
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, new StringBuffer(new StringBuffer(strings[5]).append(guard).toString()).append(')').toString());
        }
    }

    PacketBase(ByteReader stream) {
        try {
            this.level = stream.readUnsignedShort((byte) -121);
        } catch (RuntimeException e) {
            String str;
            StringBuffer sb = new StringBuffer(strings[0]);
            // The message part chosen depends on whether stream was null.
            if (stream != null) {
                str = strings[2];
            } else {
                str = strings[1];
            }
            StringBuffer sb2 = new StringBuffer(sb.append(str).toString());
            String chain = sb2.append(')').toString();
            throw ErrorWrapper.wrap(e, chain);
        }
    }

    /**
     * Only a one-character string is changed here, by XOR with 'L'; longer or empty ones pass
     * through as they are.
     */
    private static char[] decodeChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char) (buf[0] ^ 'L');
        }
        return buf;
    }

    /**
     * XORs every char in place with a key chosen by its position modulo 5, then returns the
     * interned result.
     */
    private static String decodeString(char[] buf) {
        int i = buf.length;
        int k = 0;
        char[] cs = buf;
        while (i > k) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 76;
                    break;
            }
            cs[k] = (char) (cs[k] ^ key);
            k++;
        }
        char[] cs2 = cs;
        return new String(cs2).intern();
    }
}
