package jagdx;

import jaclib.memory.Buffer;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): it
 * draws nothing; a vertex buffer whose memory is a block of host memory.
 */
public class IDirect3DVertexBuffer {
	private final Buffer memory;

	IDirect3DVertexBuffer(int length) {
		memory = new Buffer(length);
	}

	public Buffer Lock(int flags) {
		return memory;
	}

	public int Unlock() {
		return 0;
	}
}
