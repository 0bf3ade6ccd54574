/**
 * Declares reads of a symbol, value and long, plus a block write.
 */
interface Codec {
    int readSymbol(byte terminator);

    void writeBlock(int size, int offset, byte[] data, int keyStart);

    int readValue(byte terminator);

    long readLong(int types);
}
