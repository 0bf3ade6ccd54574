import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The platform's file requests, in the folder named by the setting {@code client.home} (default: the
 * user's home). A request is done when it returns: refCount 1 with a FileHandle as value, or 2 if the
 * file could not be opened.
 */
final class Platform {
	/**
	 * Read once when the class loads, so the setting must be made before first use.
	 */
	static Platform instance = new Platform(new File(System.getProperty("client.home", System.getProperty("user.home"))));
	private final File folder;

	Platform(File folder) {
		this.folder = folder;
	}

	/** Opens the file {@code name + ".dat"} for writing. */
	final CacheNode request(boolean write, int dummy, String name) {
		CacheNode node = new CacheNode();
		try {
			node.value = new FileHandle(new FileOutputStream(new File(folder, name + ".dat")));
			node.refCount = 1;
		} catch (IOException e) {
			// The failure is reported only through refCount; value stays unset.
			node.refCount = 2;
		}
		return node;
	}
}
