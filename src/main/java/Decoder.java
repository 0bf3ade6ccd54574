/**
 * Declares buffer filling, symbol and long reads, and index lookup.
 */
interface Decoder {

   void fillBuffer(int offset, byte flag, byte[] buffer, int length);

   int readSymbol(byte flag);

   long readLong(byte flag);

   int lookupIndex(int index);
}
