/**
 * Declares slot lookups, index mapping, a readiness check and two ways to store a NetPacket frame.
 */
interface SlotTable {

	public abstract int getIndex(byte check);

	public abstract void removeSlot(int slot);

	public abstract boolean isReady(byte check);

	public abstract int mapIndex(int index);

	public abstract void setFrame(NetPacket packet, boolean flag);

	public abstract void setFrameAt(NetPacket packet, int index);

	public abstract int getSlot(int index);
}
