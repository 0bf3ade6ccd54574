/*
 * Declares operations to allocate, fill from a jaclib Source, lock into a Buffer, unlock and reset
 * a native buffer, on top of IndexMapper.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Source;

interface NativeBufferChannel extends IndexMapper {

	public abstract boolean allocate(byte flag, int offset, int length);

	public abstract void reset(byte flag);

	public abstract boolean transfer(byte flag, int offset, Source source, int length);

	public abstract Buffer lock(boolean flag, byte check);

	public abstract boolean unlock(byte check);
}
