/** Base of the texture generator's operations: a colour one keeps its output rows in colorCache, a monochrome one in rowCache. */
abstract class TextureOperation {
	RowCache colorCache;
	RowCache rowCache;

	/**
	 * Exactly one cache is made; the other stays null.
	 */
	TextureOperation(int childCount, boolean monochrome) {
		if (monochrome)
			rowCache = new RowCache();
		else
			colorCache = new RowCache();
	}
}
