/** A layer a toolkit composes; the native toolkit makes none (its methods return null). */
final class DisplayBuffer {
}
