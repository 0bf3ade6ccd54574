/** Holds the text codec that packets write and read text fields with. */
final class TextCodecs {
	/**
	 * Null until assigned; nothing in this class builds it.
	 */
	static TextCodec codec;
}
