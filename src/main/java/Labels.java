/** The lines of the label being laid out. */
final class Labels {
	/**
	 * LineSplitter fills at most 16 lines here.
	 */
	static String[] lines = new String[16];
}
