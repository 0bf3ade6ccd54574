import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * An archive of the cache: a folder whose sub-folder g holds group g, and whose file g/f holds file f
 * of that group, as raw bytes. Named groups and files use the name's hash code as their id.
 */
final class Archive {
	private final File folder;

	Archive(File folder) {
		this.folder = folder;
	}

	/**
	 * Null when the file is missing or cannot be read; the dummy argument is ignored by every
	 * overload.
	 */
	final byte[] getFile(int dummy, int group, int file) {
		try {
			// The path is folder/group/file with both ids in decimal, so group 12, file 0 is read
			// from 12/0.
			return unpack(Files.readAllBytes(new File(folder, group + File.separator + file).toPath()));
		} catch (IOException ex) {
			return null;
		}
	}

	final byte[] getData(int dummy, int group, int file) {
		return getFile(dummy, group, file);
	}

	final byte[] getGroupFile(int dummy, int group, int file) {
		return getFile(dummy, group, file);
	}

	/**
	 * Names become ids through String.hashCode, so two names with the same hash reach the same
	 * entry.
	 */
	final byte[] getFile(byte dummy, String group, String file) {
		return getFile(dummy, group.hashCode(), file.hashCode());
	}

	/** A single-index entry: group {@code file}, file 0. */
	final byte[] getFile(int file, int dummy) {
		return getFile(dummy, file, 0);
	}

	final byte[] getEntry(int file, int dummy) {
		return getFile(file, dummy);
	}

	final int getGroupId(String name, byte dummy) {
		int id = name.hashCode();
		// -1 when no folder exists for the name's hash.
		return new File(folder, Integer.toString(id)).isDirectory() ? id : -1;
	}

	final int[] getFileIds(int dummy, int group) {
		return ids(new File(folder, Integer.toString(group)));
	}

	final int getSize(int dummy) {
		int[] groups = ids(folder);
		// One past the highest numeric group id, not the number of groups: groups 0, 3 and 7 give
		// 8.
		return groups.length == 0 ? 0 : groups[groups.length - 1] + 1;
	}

	/**
	 * Files are read from disk when asked for, so the request methods do nothing.
	 */
	final void request(byte dummy, int group) {
	}

	final void requestFile(byte dummy, int group, int file) {
	}

	final void requestEntry(int file, int dummy) {
	}

	/** A file beginning with {@code BZh1} is bzip2 data: it reads as the bytes it unpacks to. */
	private static byte[] unpack(byte[] data) {
		if (data.length < 4 || data[0] != 'B' || data[1] != 'Z' || data[2] != 'h' || data[3] != '1')
			return data;
		// Starts at four times the packed size plus 1024 and doubles; a result that fills the
		// whole buffer may be cut short, so only a shorter one is taken.
		for (int size = data.length * 4 + 1024;; size *= 2) {
			byte[] out = new byte[size];
			int length = Bzip2Decoder.decompress(out, size, data, data.length, 4);
			if (length < size)
				return Arrays.copyOf(out, length);
		}
	}

	private static int[] ids(File dir) {
		String[] names = dir.list();
		if (names == null)
			return new int[0];
		// Only names that are whole decimal integers, optionally negative, count; the result is in
		// ascending order.
		return Arrays.stream(names).filter(n -> n.matches("-?\\d+")).mapToInt(Integer::parseInt).sorted().toArray();
	}
}
