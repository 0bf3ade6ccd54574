/*
 * Opens a real window, so a display is needed. It checks that showcursor and setcustomcursor
 * switch the canvas cursor between a custom one and the default, and that null pixels restore the
 * default. It also checks that movemouse puts the screen pointer at (100, 120) once
 * Robot.waitForIdle has let pending events finish.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import org.junit.Test;

public class CursorControllerTest {
	@Test
	public void hidesShowsAndSetsTheCursorAndMovesThePointer() throws Exception {
		Frame frame = new Frame();
		Canvas canvas = new Canvas();
		canvas.setSize(200, 150);
		frame.add(canvas);
		frame.pack();
		frame.setVisible(true);
		try {
			CursorController cursor = new CursorController();
			cursor.showcursor(canvas, false);
			assertEquals(Cursor.CUSTOM_CURSOR, canvas.getCursor().getType());
			cursor.showcursor(canvas, true);
			assertEquals(Cursor.DEFAULT_CURSOR, canvas.getCursor().getType());

			int[] arrow = new int[16 * 16];
			java.util.Arrays.fill(arrow, 0xff00ff00);
			cursor.setcustomcursor(canvas, arrow, 16, 16, new Point(2, 3));
			assertEquals(Cursor.CUSTOM_CURSOR, canvas.getCursor().getType());
			cursor.setcustomcursor(canvas, null, 0, 0, null);
			assertEquals(Cursor.DEFAULT_CURSOR, canvas.getCursor().getType());

			cursor.movemouse(100, 120);
			new java.awt.Robot().waitForIdle();
			assertEquals(new Point(100, 120), MouseInfo.getPointerInfo().getLocation());
		} finally {
			frame.dispose();
		}
	}
}
