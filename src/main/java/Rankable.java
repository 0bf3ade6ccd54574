/**
 * Items that can be ordered against each other and that report a timestamp.
 */
interface Rankable {

    boolean precedes(int i, Rankable rankable);

    long getTimestamp(boolean bool);
}
