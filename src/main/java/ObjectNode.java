/**
 * A Linkable whose instance fields no method here reads or writes, plus a static NodeCache built
 * with 10 at class load. resetState drops that pool and rethrows any RuntimeException through
 * ErrorWrapper.wrap with decodedString and the flag.
 */
final class ObjectNode extends Linkable {

   boolean active;
   static NodeCache pool;
   int head;
   int tail;
   static int instanceCount;
   int size;
   int capacity;
   int offset;
   Object[] elements;
   int index;
   String label;
   Linkable first;
   Linkable last;
   private static final String decodedString = toXorChars(xorDecode(""));

   static {
      pool = new NodeCache(10);
   }


   public static void resetState(byte flag) {
      try {
         pool = null;
         // pool is nulled first, so it stays null even when this division throws: for flag -23
         // through 45, (11 - flag) / 35 is 0, and the resulting ArithmeticException is wrapped by
         // the catch.
         int probe = -109 / ((11 - flag) / 35);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, decodedString + flag + ')');
      }
   }

   public ObjectNode() {
   }

   private static char[] xorDecode(String rawString) {
      char[] chars = rawString.toCharArray();
      if(chars.length == 1) {
         // Only a one-character string has its character XORed with 32.
         chars[0] = (char)(chars[0] ^ 32);
      }
      return chars;
   }

   private static String toXorChars(char[] chars) {
      int xformMode = 5;
      int count = 0;
      for(int length = chars.length; count < length; ++count) {
         int slot = count % xformMode;
         if(slot == 0) {
            chars[count] = (char)(chars[count] ^ 88);
         } else if(slot == 1) {
            chars[count] = (char)(chars[count] ^ 7);
         } else if(slot == 2) {
            chars[count] = (char)(chars[count] ^ 109);
         } else if(slot == 3) {
            chars[count] = (char)(chars[count] ^ 26);
         } else {
            chars[count] = (char)(chars[count] ^ 32);
         }
      }
      return (new String(chars)).intern();
   }
}
