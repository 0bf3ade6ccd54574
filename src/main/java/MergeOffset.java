/** The height offset handed to each lighting merge. */
final class MergeOffset {
	/**
	 * This is static, so one value serves every merge at a time.
	 */
	static int y;
}
