import java.nio.ByteBuffer;

final class DirectByteStore extends ByteStore {
	private ByteBuffer  buffer;

	final byte[] readBytes(int i, int i_9_, int code) {
            try {
                if (code != 14)
                    return (byte[]) null;
		byte[] is = new byte[i];
		buffer.position(i_9_);
		buffer.get(is, 0, i);
		return is;
            } catch (RuntimeException threw) {
                throw threw;
            }
	}

	final void writeBytes(byte[] is, byte chartoCheck) {
            try {
		if (chartoCheck < 32)
		    return;
		buffer = ByteBuffer.allocateDirect(is.length);
		buffer.position(0);
		buffer.put(is);
            } catch (RuntimeException threw) {
                throw threw;
            }
	}

	final byte[] readAll(byte byteowrite) {
            try {
		byte[] is = new byte[buffer.capacity()];
		try {
		    if (byteowrite <= 24)
			readBytes(109, 0, -111);
		} catch (RuntimeException runtimeexception) {
		    throw runtimeexception;
		}
		buffer.position(0);
		buffer.get(is);
		return is;
            } catch (RuntimeException threw) {
                throw threw;
            }
	}
}
