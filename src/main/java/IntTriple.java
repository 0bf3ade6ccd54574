/**
 * Mutable holder of three ints; the copy constructor duplicates all three.
 */
final class IntTriple {

    int first;
    int second;
    int third;

    public IntTriple() {
    }

    IntTriple(IntTriple other) {
        third = other.third;
        first = other.first;
        second = other.second;
    }
}
