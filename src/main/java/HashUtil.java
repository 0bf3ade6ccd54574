/**
 * Computes digests of byte arrays or of segments copied from them.
 */
final class HashUtil {
   static short maxShort = 32767;
   static int callCount;
   private static final String[] decodedStrings = new String[] {toXorChars(xorDecode("")), toXorChars(xorDecode("")), toXorChars(xorDecode(""))};

   /**
    * Returns a 64-byte digest of the given data.
    *
    * @param data     The data for which to compute the hash.
    * @param keyStart The index from which bytes are copied when a segment is hashed.
    * @param keyEnd   A segment is copied only when this is less than keyStart.
    * @param keyLen   The number of bytes to hash.
    */
   static final byte[] hashSegment(byte[] data, int keyStart, int keyEnd, int keyLen) {
      try {
         // Count invocations
         ++HashUtil.callCount;

         // Copy keyLen bytes starting at keyStart, or hash the array itself
         byte[] key;
         if(keyEnd < keyStart) {
            key = new byte[keyLen];

            for(int index = 0; ~index > ~keyLen; ++index) {
               key[index] = data[index + keyStart];
            }
         } else {
            key = data;
         }

         // Compute the digest
         Md5Digest hasher = new Md5Digest();
         hasher.reset((byte) 119);
         hasher.add((byte) -68, key, keyLen * 8);
         byte[] digest = new byte[64];
         hasher.finish(1393950128, 0, digest);
         return digest;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, decodedStrings[1] + (data != null?decodedStrings[2]:decodedStrings[0]) + ',' + keyStart + ',' + keyEnd + ',' + keyLen + ')');
      }
   }

   private static char[] xorDecode(String rawString) {
      char[] chars = rawString.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 59);
      }
      return chars;
   }

   private static String toXorChars(char[] chars) {
      int xformMode = 5;
      int count = 0;
      for(int length = chars.length; count < length; ++count) {
         int slot = count % xformMode;
         if(slot == 0) {
            chars[count] = (char)(chars[count] ^ 41);
         } else if(slot == 1) {
            chars[count] = (char)(chars[count] ^ 38);
         } else if(slot == 2) {
            chars[count] = (char)(chars[count] ^ 88);
         } else if(slot == 3) {
            chars[count] = (char)(chars[count] ^ 10);
         } else {
            chars[count] = (char)(chars[count] ^ 59);
         }
      }
      return (new String(chars)).intern();
   }

}
