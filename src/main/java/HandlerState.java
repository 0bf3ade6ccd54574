/** A state that a handler hands to its host. */
final class HandlerState {
}
