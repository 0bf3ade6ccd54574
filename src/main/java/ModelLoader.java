/**
 * Loads meshes from an archive and keeps a static modelCache, a ModelData built with 138 and 4 at
 * class load, with modelCount starting at 0. load returns a Mesh over the archive's file bytes, or
 * null when getFile gives none. clearModelCache drops the cache, rethrowing any RuntimeException
 * through ErrorWrapper.wrap with decodedString and the flag.
 */
class ModelLoader extends Cacheable {

   static ModelData modelCache;
   static int modelCount;
   private static final String decodedString = toXorChars(xorDecode(""));

   static {
      modelCache = new ModelData(138, 4);
      modelCount = 0;
   }


   /** The model id's mesh from the archive (group id, file 0), or null when it is not there. */
   static Mesh load(byte dummy, int id, Archive archive, int file) {
      byte[] data = archive.getFile(0, id, file);
      return data == null ? null : new Mesh(data);
   }

   public static void clearModelCache(byte flag) {
      try {
         modelCache = null;
         // Either path leaves modelCache null; flag 23 only skips the second assignment.
         if(flag == 23)
            return;

         modelCache = null;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrap(ex, decodedString + flag + ')');
      }
   }

   private static char[] xorDecode(String rawString) {
      char[] chars = rawString.toCharArray();
      // Only a one-character string has its character XORed with 29; others pass to toXorChars
      // unchanged.
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 29);
      }
      return chars;
   }

   private static String toXorChars(char[] chars) {
      int xformMode = 5;
      int count = 0;
      for(int length = chars.length; count < length; ++count) {
         int slot = count % xformMode;
         if(slot == 0) {
            chars[count] = (char)(chars[count] ^ 6);
         } else if(slot == 1) {
            chars[count] = (char)(chars[count] ^ 34);
         } else if(slot == 2) {
            chars[count] = (char)(chars[count] ^ 67);
         } else if(slot == 3) {
            chars[count] = (char)(chars[count] ^ 66);
         } else {
            chars[count] = (char)(chars[count] ^ 29);
         }
      }
      return (new String(chars)).intern();
   }
}
