/**
 * Declares two byte-sending operations, one of which also takes a flag, and a test on an int.
 */
interface CommandSink {

    void send(boolean flag, byte value);

    void sendByte(byte value);

    boolean check(int value);
}
