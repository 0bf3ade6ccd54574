/** The player's variables, which decide what morphing scenery shows as. All start at zero. */
final class PlayerVariables implements ValueConverter {
	final int[] values;

	PlayerVariables(int count) {
		values = new int[count];
	}

	public int lookupValue(int id, byte check) {
		return values[id];
	}

	public int lookupIndex(byte check, int id) {
		return values[id];
	}
}
