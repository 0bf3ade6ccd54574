import java.io.IOException;
import java.net.Socket;

final class SocketConnector extends SocketOpener {

    final Socket openSocket(int i) throws IOException {
        try {
            // throws when (i + 2) / 40 is zero
            int check = -13 % ((-2 - i) / 40);
            return connect(-28591);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public SocketConnector() {
    }
}
