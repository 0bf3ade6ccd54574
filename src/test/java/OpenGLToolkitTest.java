import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import jaclib.memory.Buffer;
import java.awt.Canvas;
import org.junit.Test;

public class OpenGLToolkitTest {
	private static byte[] read(Buffer buffer) {
		byte[] bytes = new byte[buffer.getSize()];
		buffer.get(0, bytes, 0, bytes.length);
		return bytes;
	}

	@Test
	public void bufferHolderStagesBytesGrowingOnlyWhenTooSmall() {
		RenderContext gl = new RenderContext(new Canvas(), 16, 16);
		BufferHolder holder = new BufferHolder(gl, new byte[] { 1, 2, 3 }, 3);
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(holder.buffer));
		holder.upload(new byte[] { 4, 5, 6, 7, 8 }, 5);
		Buffer grown = holder.buffer;
		assertArrayEquals(new byte[] { 4, 5, 6, 7, 8 }, read(grown));
		holder.upload(new byte[] { 9 }, 1);
		assertSame(grown, holder.buffer);
		assertArrayEquals(new byte[] { 9, 5, 6, 7, 8 }, read(grown));
	}
}
