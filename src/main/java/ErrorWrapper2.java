/** Thrown when presenting a frame on the canvas fails. */
final class ErrorWrapper2 extends Exception {
}
