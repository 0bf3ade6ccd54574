/** The metrics of a font, handed to its glyph renderer. */
class FontMetrics {
}
