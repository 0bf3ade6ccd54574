/**
 * Node with short timing fields, a kind byte, and links to buffers, queues and a chain of
 * EntityNode objects. unlinkAll unlinks every node from head onward, leaving head null. It then
 * may set expiry to -100 and increments the shared releaseCount.
 */
final class LinkedNode {

    short expiry;
    short slot;
    short delay;
    short flags;
    static int releaseCount = 0;
    static int sequence = 0;
    static boolean disabled = false;
    NodeOwner owner;
    DataBuffer buffer;
    DataBuffer spare;
    NodeEntry entry;
    NodeQueue queue;
    NodeQueue pending;
    LinkedNode next;
    EntityNode head;
    byte kind;
    private final static String[] messages = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    LinkedNode(int kind) {
        try {
            this.kind = (byte) kind;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[0]).append(kind).append(')').toString());
        }
    }

    final void unlinkAll(byte arg) {
        try {
            // release every node of the chain that starts at head
            boolean add = client.controlFlag == 0;
            // add toggles so that each iteration after a removal checks for an empty chain. When
            // client.controlFlag is non-zero, the first node is removed before any check, so head
            // must then be non-null.
            while (true) {
                if (add) {
                    if (head == null) {
                        break;
                    }
                    add = false;
                    continue;
                }
                // The successor is read before unlink so the walk continues from it, whatever
                // unlink does to the removed node's links.
                EntityNode next = head.next;
                head.unlink(-1);
                head = next;
                add = true;
            }
            // Only arguments below 11 reset expiry to -100.
            if (arg < 11) {
                expiry = -100;
            }
            ++releaseCount;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[1]).append(arg).append(')').toString());
        }
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x30;
                case 1 -> 0x4C;
                case 2 -> 0x15;
                case 3 -> 0x06;
                default -> 0x52;
            };
        }
        return new String(chars).intern();
    }
}
