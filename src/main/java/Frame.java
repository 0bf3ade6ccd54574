/** One frame of a surface's contents. */
final class Frame {
}
