/** The player's variables, which decide what morphing scenery shows as. One per variable id (u16), all zero at the start. */
final class PlayerVariables implements ValueConverter {
	/**
	 * Indexed directly by id, so ids must lie in 0..65535.
	 */
	final int[] values = new int[65536];

	public int lookupValue(int id, byte check) {
		return values[id];
	}

	public int lookupIndex(byte check, int id) {
		return values[id];
	}
}
