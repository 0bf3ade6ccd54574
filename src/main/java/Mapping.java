/**
 * A mapping of type 0 (Vorbis I specification, section 4.2.4) for one channel, read from the shared
 * setup: the floor and residues that the blocks of its modes use.
 */
final class Mapping {
	int floorSlot;
	int[] floorIndices;
	int residueCount;
	int[] residueIndices;

	Mapping() {
		BlockDecoder.readBits(16);
		// A flag bit, then 4 bits plus one, gives 1 to 16 entries. Without the flag there is 1.
		residueCount = BlockDecoder.readBit() != 0 ? BlockDecoder.readBits(4) + 1 : 1;
		// Coupling steps name two channels in ilog(channels - 1) bits each, none for one channel.
		if (BlockDecoder.readBit() != 0)
			BlockDecoder.readBits(8);
		BlockDecoder.readBits(2);
		// The 4-bit field is present only with more than one entry. Otherwise floorSlot stays 0.
		if (residueCount > 1)
			floorSlot = BlockDecoder.readBits(4);
		floorIndices = new int[residueCount];
		residueIndices = new int[residueCount];
		// Each entry has 8 dropped bits, then a floor index and a residue index of 8 bits each.
		for (int i = 0; i < residueCount; i++) {
			BlockDecoder.readBits(8);
			floorIndices[i] = BlockDecoder.readBits(8);
			residueIndices[i] = BlockDecoder.readBits(8);
		}
	}
}
