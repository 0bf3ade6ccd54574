import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void anOptionValueIsReadAndWrittenBack() {
		StateSerializer value = new StateSerializer();
		value.readState(false, new ByteReader(new byte[] { 0, 0, 1, 42 }));
		ByteReader out = new ByteReader(new byte[4]);
		value.writeState(out, false);
		assertArrayEquals(new byte[] { 0, 0, 1, 42 }, out.data);
		assertEquals(4, out.position);
	}
}
