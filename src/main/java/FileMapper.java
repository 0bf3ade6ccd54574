/** The file within its group that holds a definition. */
final class FileMapper {
	/**
	 * The low 8 bits; with GroupMapper, id 0x1234 is group 0x12, file 0x34.
	 */
	static final int fileOf(int id, byte dummy) {
		return id & 0xff;
	}
}
