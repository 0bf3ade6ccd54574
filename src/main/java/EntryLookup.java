/**
 * Looks up an IndexedEntry by index and reports an int size for an index.
 */
interface EntryLookup {
    IndexedEntry getEntry(int i);

    int getSize(int i);
}
