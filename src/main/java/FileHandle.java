import java.io.FileOutputStream;
import java.io.IOException;

/** A file opened by the platform for writing. */
final class FileHandle {
	private final FileOutputStream out;

	FileHandle(FileOutputStream out) {
		this.out = out;
	}

	/**
	 * length comes before offset here, the reverse of FileOutputStream.write's order.
	 */
	final void write(byte[] data, boolean flag, int length, int offset) throws IOException {
		out.write(data, offset, length);
	}

	final void close(byte dummy) throws IOException {
		out.close();
	}
}
