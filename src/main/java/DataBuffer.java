/** A slot type of LinkedNode; no member of it is read. */
final class DataBuffer {
}
