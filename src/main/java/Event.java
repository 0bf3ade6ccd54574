/** An event handed to listeners; {@code PacketBase.holder} keeps one. */
final class Event {
}
