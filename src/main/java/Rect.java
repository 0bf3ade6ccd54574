/**
 * Mutable rectangle of four int edges; the copy constructor duplicates another rectangle's edges.
 */
final class Rect {

    public Rect() {
    }

    Rect(Rect other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    int top;
    int left;
    int bottom;
    int right;
}
