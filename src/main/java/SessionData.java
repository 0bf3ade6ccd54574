/** The state of a session with the server; ServerInfo keeps one. */
final class SessionData {
}
