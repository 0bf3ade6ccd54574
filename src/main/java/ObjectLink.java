/**
 * Linkable node that pairs a Renderable target with a CanvasTarget object and has no behaviour of
 * its own.
 */
final class ObjectLink extends Linkable {
    Renderable target;
    CanvasTarget object;
}
