/** A clip mask shape; each toolkit has its own form (SpanClip in software). */
abstract class RenderTarget {
}
