/**
 * Turns one int index into another; implementers define the mapping.
 */
interface IndexMapper {
	public int mapIndex(int index);
}
