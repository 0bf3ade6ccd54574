/** The archive group that holds a definition: 256 definitions a group. */
final class GroupMapper {
	static final int groupOf(int id, boolean dummy) {
		// id 0x1234 gives group 0x12; FileMapper gives file 0x34.
		return id >>> 8;
	}
}
