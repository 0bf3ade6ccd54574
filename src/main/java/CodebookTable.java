/**
 * Plain data holder: short and int arrays plus size, count and flag fields, with no methods.
 */
final class CodebookTable
{

  short[] codeLengths;
  
  short[] codewords;
  
  short size;
  
  int[] values;

  short[] pointers;
  
  short[] sizes;
  
  short[] bases;
  
  short[] thresholds;
  
  short count;
  
  byte flags;
  
  int[] offsets;

  public CodebookTable()
  {
  }
}
