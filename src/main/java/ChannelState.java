/**
 * Holds one channel's parameters: four weights, four offsets and four envelopes, plus four level
 * shorts taken from weight0, weight2, envelope0 and envelope2 by a fixed-point right shift, and
 * four-slot short arrays for samples and outputs. A static step table is built when the class
 * loads, and clearTables sets it to null. The constructor and clearTables catch runtime failures
 * and rethrow them through ErrorWrapper, with a message made of a decoded prefix followed by their
 * arguments.
 */
final class ChannelState {

   static int[] stepTable;
   int[] envelopes;
   short[] prevSamples;
   static int position;
   short rightLevel;
   byte channel;
   int[] offsets;
   short leftLevel;
   short[] outputs;
   short highLevel;
   short lowLevel;
   int[] weights;
   short[] buffers;
   byte mode;
   private static final String[] strings = new String[] {decodeString(toXorChars("")), decodeString(toXorChars(""))};


   public static void clearTables(byte cookie) {
      try {
         // After this method returns, stepTable is null for every cookie value, because the branch
         // below also assigns null.
         stepTable = null;
         if(cookie != -70) {
            stepTable = null;
         }
      } catch (RuntimeException e) {
         // The cookie and a closing parenthesis go after the prefix, so the wrapped error records
         // the argument that was passed.
         throw ErrorWrapper.wrap(e, strings[0] + cookie + ')');
      }
   }

   static {
      // Only indices 0 to 11 are assigned below, so entry 12 keeps Java's default of 0.
      int[] steps = new int[13];
      steps[0] = 4;
      steps[1] = 2;
      steps[2] = 1;
      steps[3] = 1;
      steps[4] = 2;
      steps[5] = 2;
      steps[6] = 3;
      steps[7] = 1;
      steps[8] = 3;
      steps[9] = 3;
      steps[10] = 3;
      steps[11] = 2;

      stepTable = steps;
      // The static position starts at 0 when the class loads and is shared by every instance.
      position = 0;
   }

   ChannelState(int channel, int mode, int weight0, int weight1, int weight2, int weight3, int offset0, int offset1, int offset2, int offset3, int envelope0, int envelope1, int envelope2, int envelope3) {
      try {
         this.envelopes = new int[4];
         this.offsets = new int[4];
         this.channel = (byte)channel;
         this.mode = (byte)mode;
         this.weights = new int[4];
         this.weights[1] = weight1;
         this.weights[0] = weight0;
         this.weights[2] = weight2;
         this.weights[3] = weight3;
         this.offsets[1] = offset1;
         this.offsets[3] = offset3;
         this.offsets[0] = offset0;
         this.offsets[2] = offset2;
         this.envelopes[2] = envelope2;
         this.envelopes[1] = envelope1;
         // The level is the weight's integer part in fixed point, and the short cast keeps its low
         // 16 bits; if the shift were 8, a weight of 4608 would give 18.
         this.leftLevel = (short)(weight0 >> FixedPoint.shift);
         this.envelopes[0] = envelope0;
         this.envelopes[3] = envelope3;
         this.rightLevel = (short)(weight2 >> FixedPoint.shift);
         this.highLevel = (short)(envelope0 >> FixedPoint.shift);
         // The buffer, previous-sample and output arrays all start as four zeroed shorts.
         this.buffers = new short[4];
         this.prevSamples = new short[4];
         this.lowLevel = (short)(envelope2 >> FixedPoint.shift);
         this.outputs = new short[4];
      } catch (RuntimeException e) {
         // Every constructor argument is appended in declaration order, separated by commas, so
         // the failing parameter set can be rebuilt from the message.
         throw ErrorWrapper.wrap(e, strings[1] + channel + ',' + mode + ',' + weight0 + ',' + weight1 + ',' + weight2 + ',' + weight3 + ',' + offset0 + ',' + offset1 + ',' + offset2 + ',' + offset3 + ',' + envelope0 + ',' + envelope1 + ',' + envelope2 + ',' + envelope3 + ')');
      }
   }

   /** Flips bit 0x20 of the first character of strings shorter than two characters. */
   private static char[] toXorChars(String s) {
      char[] cs = s.toCharArray();
      if (cs.length == 1)
         cs[0] ^= 0x20;
      return cs;
   }

   /** Decodes a string XOR-encoded with a repeating five-value key. */
   private static String decodeString(char[] s) {
      for (int i = 0, n = s.length; i < n; i++) {
         char ch = s[i];
         switch (i % 5) {
            case 0:
               ch ^= 0x67;
               break;
            case 1:
               ch ^= 0x16;
               break;
            case 2:
               ch ^= 0x5F;
               break;
            case 3:
               ch ^= 0x3B;
               break;
            default:
               ch ^= 0x20;
         }
         s[i] = ch;
      }
      return new String(s).intern();
   }
}
