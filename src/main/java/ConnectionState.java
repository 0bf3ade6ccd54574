/** Holds which stage the connection is in; RenderBuffer.applyState reads it. */
final class ConnectionState {
	static int stage;
}
