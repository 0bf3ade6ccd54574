/** The source a SourceHolder carries; no member of it is used yet. */
class SourceData {
}
