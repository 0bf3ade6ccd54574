/** The type of ByteArrayHolder.sharedLoader, which the files only clear. */
final class Loader {
}
