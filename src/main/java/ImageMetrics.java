/**
 * Byte-keyed index and timestamp queries, plus width, height and glyph by index.
 */
interface ImageMetrics {
    int getIndex(byte key);
    long getTimestamp(byte key);
    int getWidth(int index);
    int getHeight(int index);
    char getGlyph(int index);
}
