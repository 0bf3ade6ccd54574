/** An entry handed out by an {@code EntryLookup}. */
class IndexedEntry {
}
