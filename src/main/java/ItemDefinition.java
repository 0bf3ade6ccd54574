/** An item definition as a ground-item stack orders it: its value and whether it stacks (1). */
final class ItemDefinition {
	int baseValue;
	int stackMode;

	ItemDefinition(ByteReader in) {
		// File order: an int value, then a u8 stack flag.
		baseValue = in.readInt(0);
		stackMode = in.readUnsignedByte(0);
	}
}
