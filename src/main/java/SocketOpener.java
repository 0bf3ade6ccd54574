import java.io.IOException;
import java.net.Socket;

/** Opens the TCP connection to the server's port on the host named by the setting {@code client.host}. */
abstract class SocketOpener {
	/**
	 * Read per instance; localhost when the property is unset.
	 */
	String host = System.getProperty("client.host", "localhost");
	ServerInfo server;

	final Socket connect(int dummy) throws IOException {
		// server must be assigned before this is called.
		return new Socket(host, server.port);
	}

	abstract Socket openSocket(int dummy) throws IOException;
}
