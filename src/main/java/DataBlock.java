/**
 * Holds a position with index, length and offset arrays, which the constructor stores by reference
 * without copying. A static ArrayPool created with 10 at class load can be dropped by
 * releaseBuffers. A RuntimeException in either method is rethrown through ErrorWrapper.wrap with a
 * message built from decodedStrings and the arguments.
 */
final class DataBlock {

   static ArrayPool bufferPool;
   short[] offsets;
   long position;
   static int count;
   short[] lengths;
   int[] indexes;
   /**
    * Built once at class load; entries 0 and 1 mark an argument as null or non-null in error
    * messages, while 2 and 3 start the constructor's and releaseBuffers' messages.
    */
   private static final String[] decodedStrings = new String[] {toXorChars(xorDecode("")), toXorChars(xorDecode("")), toXorChars(xorDecode("")), toXorChars(xorDecode(""))};

   static {
      bufferPool = new ArrayPool(10);
   }


   public static void releaseBuffers(byte flag) {
      try {
         bufferPool = null;
         // Both paths leave bufferPool null; flag -33 only returns before the second assignment.
         if(flag == -33)
            return;

         bufferPool = null;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, decodedStrings[3] + flag + ')');
      }
   }

   DataBlock(long position, int[] indexes, short[] lengths, short[] offsets) {
      try {
         this.indexes = indexes;
         this.position = position;
         this.offsets = offsets;
         this.lengths = lengths;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, decodedStrings[2] + position + ',' + (indexes != null?decodedStrings[1]:decodedStrings[0]) + ',' + (lengths != null?decodedStrings[1]:decodedStrings[0]) + ',' + (offsets != null?decodedStrings[1]:decodedStrings[0]) + ')');
      }
   }

   protected DataBlock() {}

   private static char[] xorDecode(String rawString) {
      char[] chars = rawString.toCharArray();
      // Only a one-character string has its character XORed with 85 here; longer ones pass on
      // unchanged to toXorChars.
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 85);
      }
      return chars;
   }

   // Undoes the XOR obfuscation of the string table, cycling through five keys.
   private static String toXorChars(char[] chars) {
      int xformMode = 5;
      int count = 0;
      for(int length = chars.length; count < length; ++count) {
         int slot = count % xformMode;
         if(slot == 0) {
            chars[count] = (char)(chars[count] ^ 82);
         } else if(slot == 1) {
            chars[count] = (char)(chars[count] ^ 105);
         } else if(slot == 2) {
            chars[count] = (char)(chars[count] ^ 31);
         } else if(slot == 3) {
            chars[count] = (char)(chars[count] ^ 42);
         } else {
            chars[count] = (char)(chars[count] ^ 85);
         }
      }
      return (new String(chars)).intern();
   }

}
