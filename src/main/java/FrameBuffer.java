import java.awt.Canvas;
import java.awt.Graphics;

abstract class FrameBuffer {
	int[] pixels;
	int width;
	int height;

	abstract void initialize(Canvas canvas, int i, int width, int height);

	abstract void draw(Graphics graphics, int x, int i, int offsetY, int width, int y, int offsetX, int height);
}
