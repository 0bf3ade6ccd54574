/*
 * A SocketOpener that opens its socket through the inherited connect call, after an arithmetic
 * guard on its argument.
 */
import java.io.IOException;
import java.net.Socket;

final class SocketConnector extends SocketOpener {

    final Socket openSocket(int dummy) throws IOException {
        try {
            // throws when (dummy + 2) / 40 is zero
            int check = -13 % ((-2 - dummy) / 40);
            return connect(-28591);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public SocketConnector() {
    }
}
