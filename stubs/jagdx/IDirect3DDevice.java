package jagdx;

import java.awt.Canvas;
import java.util.List;

/**
 * Plain stand-in for the host's Direct3D binding (a Windows/GPU library that is not here): the
 * device draws nothing. It makes resources in plain memory, and each state or draw call is kept in
 * {@link #calls} when a caller sets it.
 */
public class IDirect3DDevice {
	/** Result code of a call with wrong arguments. */
	static final int INVALID_CALL = 0x8876086c;
	/** Byte alignment of texture rows and of volume slices; a caller may change them. */
	public static int rowAlignment = 1;
	public static int sliceAlignment = 1;
	/** The calls made, as {name, arguments...}; null keeps none. */
	public static List<Object[]> calls;

	private static void call(Object... call) {
		if (calls != null) {
			calls.add(call);
		}
	}

	static int align(int size, int alignment) {
		return (size + alignment - 1) / alignment * alignment;
	}

	/** Bytes per texel of a format code: 1 for A8 (28) and L8 (50), 2 for A8L8 (51), else 4. */
	static int texelSize(int format) {
		// Other formats count 4 bytes here, though Direct3D also has 2-byte and block-compressed
		// ones.
		return format == 28 || format == 50 ? 1 : format == 51 ? 2 : 4;
	}

	public IDirect3DDevice(Canvas window) {
		call("create", window);
	}

	/** Creates a volume texture (width, height, depth, levels, usage, format, pool). */
	public IDirect3DVolumeTexture a(int width, int height, int depth, int levels, int usage,
			int format, int pool) {
		return new IDirect3DVolumeTexture(width, height, depth, format);
	}

	/**
	 * Levels, usage and pool are ignored: only level 0 exists, where Direct3D builds the asked mip
	 * chain.
	 */
	public IDirect3DTexture CreateTexture(int width, int height, int levels, int usage, int format,
			int pool) {
		return new IDirect3DTexture(width, height, format);
	}

	public IDirect3DVertexBuffer CreateVertexBuffer(int length, int usage, int fvf, int pool) {
		return new IDirect3DVertexBuffer(length);
	}

	public IDirect3DVertexDeclaration createVertexDeclaration(VertexElementCollection elements,
			IDirect3DVertexDeclaration unused) {
		return new IDirect3DVertexDeclaration(elements.elements.toArray(new int[0][]));
	}

	/** Whether textures of a format can be made; this device makes every one. */
	public int CheckDeviceFormat(int usage, int resourceType, int format) {
		return 0;
	}

	public int SetRenderState(int state, int value) {
		call("SetRenderState", state, value);
		return 0;
	}

	public int SetScissorRect(int left, int top, int right, int bottom) {
		call("SetScissorRect", left, top, right, bottom);
		return 0;
	}

	public int SetTexture(int stage, IDirect3DBaseTexture texture) {
		call("SetTexture", stage, texture);
		return 0;
	}

	public int SetTextureStageState(int stage, int type, int value) {
		call("SetTextureStageState", stage, type, value);
		return 0;
	}

	public int SetSamplerState(int sampler, int type, int value) {
		call("SetSamplerState", sampler, type, value);
		return 0;
	}

	public int SetTransform(int state, float[] matrix) {
		call("SetTransform", state, matrix.clone());
		return 0;
	}

	public int SetStreamSource(int stream, IDirect3DVertexBuffer buffer, int offset, int stride) {
		call("SetStreamSource", stream, buffer, offset, stride);
		return 0;
	}

	public int SetVertexDeclaration(IDirect3DVertexDeclaration declaration) {
		call("SetVertexDeclaration", declaration);
		return 0;
	}

	public int DrawPrimitive(int type, int startVertex, int primitiveCount) {
		call("DrawPrimitive", type, startVertex, primitiveCount);
		return 0;
	}

	/** Draws primitives from vertices given in the call. */
	public int DrawPrimitiveUP(int type, int primitiveCount, float[] vertices, int stride) {
		call("DrawPrimitiveUP", type, primitiveCount, vertices.clone(), stride);
		return 0;
	}

	public int Present() {
		call("Present");
		return 0;
	}
}
