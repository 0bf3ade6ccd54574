/**
 * Accepts single byte, boolean and integer values, one per call.
 */
interface ValueSink
{

    void putByte(byte value);

    void putBoolean(boolean value);

    void putVarint(int value);

    void putInt(int value);

    void putShort(int value);

    void putRawByte(byte value);
}
