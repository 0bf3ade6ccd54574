/** A value that the options save and load. */
abstract class SerializedState {
	/**
	 * readState takes the flag first and writeState second; reads must mirror writes byte for
	 * byte.
	 */
	abstract void writeState(ByteReader output, boolean flag);

	abstract void readState(boolean flag, ByteReader reader);
}
