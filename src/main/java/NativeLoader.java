/** Loads the native toolkit's JNI library by the name it is given, from java.library.path. */
final class NativeLoader {
	static boolean load(int dummy, String name) {
		try {
			System.loadLibrary(name);
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}
}
