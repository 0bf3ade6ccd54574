/**
 * Holds tile-set data in package fields with no logic; the empty constructor leaves every field at
 * its default.
 */
final class TileSetData {
    short width;
    short count;
    byte mode;
    int[] tileCodes;
    short[] tileAttributes;
    int[] tileOrder;
    short[] tileOffsets;
    short[] tileHeights;
    short[] tileWidths;
    short[] tileFlags;
    short[] tileLinks;
    short[] tileSpans;
    short[] tileIndexHigh;
    short[] tileIndexLow;

    public TileSetData() {
    }
}
