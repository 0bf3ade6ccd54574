/** Converts a sample's data, rate and loop offsets (see SampleData.serializeWith). */
interface Serializer {
	/**
	 * The dummy comes first here and in convertInt, but last in convertOffset.
	 */
	byte[] convertBytes(byte dummy, byte[] samples);

	int convertInt(int dummy, int rate);

	int convertOffset(int offset, byte dummy);
}
