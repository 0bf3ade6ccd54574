/*
 * Checks that saving options writes the current values' bytes to ".dat" under the platform root,
 * and that a missing root folder leads to nothing being written. The shared Platform.instance and
 * Options.current are replaced in each test and put back afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Platform platform = Platform.instance;
	private final Options options = Options.current;

	@After
	public void restore() {
		Platform.instance = platform;
		Options.current = options;
	}

	@Test
	public void theOptionsAreSavedToTheRequestedFile() throws Exception {
		Platform.instance = new Platform(folder.getRoot());
		Options.current = new Options();
		// The four bytes loaded into the first value must come back unchanged in the saved file.
		Options.current.values[0].readState(false, new ByteReader(new byte[] { 0, 0, 1, 42 }));
		PacketBase.saveOptions(16);
		assertArrayEquals(new byte[] { 0, 0, 1, 42 }, Files.readAllBytes(new File(folder.getRoot(), ".dat").toPath()));
	}

	@Test
	public void aFileThatCannotBeOpenedSavesNothing() {
		File missing = new File(folder.getRoot(), "missing");
		Platform.instance = new Platform(missing);
		PacketBase.saveOptions(16);
		// Saving does not create the missing folder.
		assertFalse(missing.exists());
	}
}
