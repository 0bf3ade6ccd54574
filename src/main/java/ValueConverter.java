/**
 * Declares two int lookups, lookupValue and lookupIndex, each also given a byte.
 */
interface ValueConverter {

	public abstract int lookupValue(int value, byte check);

	public abstract int lookupIndex(byte check, int value);
}
