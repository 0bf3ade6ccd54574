/*
 * Checks that SocketConnector.openSocket reaches the host named by the client.host property on the
 * ServerInfo port. It uses a loopback server on a free port and passes one byte through.
 */
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class SocketConnectorTest {
	@Test(timeout = 10000)
	public void opensAConnectionToTheServerOnTheConfiguredHost() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		System.setProperty("client.host", loopback.getHostAddress());
		try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
			SocketConnector connector = new SocketConnector();
			connector.server = new ServerInfo("", "", "", server.getLocalPort());
			try (Socket socket = connector.openSocket(40); Socket accepted = server.accept()) {
				socket.getOutputStream().write(42);
				assertEquals(42, accepted.getInputStream().read());
			}
		} finally {
			// Clearing the property even on failure keeps the host out of later tests.
			System.clearProperty("client.host");
		}
	}
}
