/*
 * Abstract int pixel buffer that subclasses set up on a Canvas and draw onto Graphics.
 */
import java.awt.Canvas;
import java.awt.Graphics;

abstract class FrameBuffer {
	int[] pixels;
	int width;
	int height;

	abstract void initialize(Canvas canvas, int guard, int width, int height);

	abstract void draw(Graphics graphics, int x, int guard, int offsetY, int width, int y, int offsetX, int height);
}
