/*
 * Wraps a jaclib Buffer taken from the context heap and copies byte arrays into it. A new buffer
 * is allocated only when none exists or the current one is smaller than the data.
 */
import jaclib.memory.Buffer;

class BufferHolder {

    Buffer buffer;
    private RenderContext context;

    final void upload(byte[] data, int length) {
        if (null == buffer || buffer.getSize() < length) {
            buffer = context.heap.a(length, false);
        }
        buffer.a(data, 0, 0, length);
    }

    BufferHolder(RenderContext context, byte[] data, int size) {
        this.context = context;
        buffer = context.heap.a(size, false);
        // A null data array leaves the freshly allocated buffer unfilled.
        if (data != null) {
            buffer.a(data, 0, 0, size);
        }
    }

    BufferHolder(RenderContext context, Buffer buffer) {
        this.context = context;
        this.buffer = buffer;
    }
}
