/*
 * Wraps an int pixel array in a BufferedImage and paints a clipped part of it onto a Graphics.
 * initialize must run first. It allocates width × height ints and builds the raster over that same
 * array, so writes to pixels show in the image without a copy step. draw clips to a rectangle,
 * draws the image offset into it and then restores the caller's clip.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

final class PixelBuffer extends FrameBuffer {

	final void initialize(Canvas canvas, int guard, int width, int height) {
		try {
			this.canvas = canvas;
			bounds = new Rectangle();
			this.width = width;
			this.height = height;
			pixels = new int[this.width * this.height];
			DataBufferInt dataBuffer = (new DataBufferInt(pixels, pixels.length));
			// The masks take red, green and blue from bits 16–23, 8–15 and 0–7 of each int; with
			// no alpha mask the top byte is ignored.
			ColorModel cm = (new DirectColorModel(32, 16711680, 65280,
					255));
			WritableRaster raster
					= Raster.createWritableRaster(cm.createCompatibleSampleModel(this.width, this.height),
							dataBuffer, null);
			// Only guard 4 goes on to build the image; any other value leaves image unset.
			if (guard != 4)
				return;
			image = (new BufferedImage(cm, raster, false,
					new Hashtable<Object, Object>()));
		} catch (RuntimeException exception) {
			throw exception;
		}
	}

	final void draw(Graphics graphics, int x, int guard, int offsetY,
					int width, int y, int offsetX, int height) {
		try {
			// The caller's clip is kept so it can be put back once the image is drawn.
			savedClip = graphics.getClip();
			bounds.width = width;
			bounds.y = y;
			if (guard > -83)
				return;
			bounds.height = height;
			bounds.x = x;
			graphics.setClip(bounds);
			// Drawing at (x - offsetX, y - offsetY) puts image pixel (offsetX, offsetY) at (x, y).
			// For example, x 30 with offsetX 10 starts the image at 20, and the clip shows only
			// the width × height area from (x, y).
			graphics.drawImage(image, x + -offsetX,
					-offsetY + y, canvas);
			graphics.setClip(savedClip);
		} catch (RuntimeException exception) {
			throw exception;
		}
	}

	private Canvas canvas;

	private Image image;

	private Shape savedClip;

	private Rectangle bounds;
}
