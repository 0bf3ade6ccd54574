import java.awt.Canvas;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/** Starts the program: {@code client <cache-folder> [software|native|opengl|directx]}. */
public final class client {
	static int controlFlag;
	static int branchFlag;
	static int guardFlag;
	static int overlayStyle;

	static final int WIDTH = 765;
	static final int HEIGHT = 503;

	static volatile boolean running = true;
	static volatile int framesPresented;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: client <cache-folder> [software|native|opengl|directx]");
			System.exit(2);
		}
		File cache = new File(args[0]);
		Frame frame = new Frame("client");
		Canvas canvas = new Canvas();
		canvas.setSize(WIDTH, HEIGHT);
		frame.add(canvas);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				running = false;
			}
		});
		frame.pack();
		frame.setVisible(true);
		PixelBuffer buffer = new PixelBuffer();
		buffer.initialize(canvas, 4, WIDTH, HEIGHT);
		new CursorController().showcursor(canvas, true);
		TimerBase clock = new TimeSource();
		long frameStart = clock.currentNanos(false);
		if (args.length < 2 || args[1].equals("software"))
			Graphics.toolkit = new RenderTarget2(buffer.pixels, WIDTH, HEIGHT);
		Engine engine = null;
		if (args.length > 1 && args[1].equals("native"))
			Graphics.toolkit = engine = new Engine(canvas, new TextureDefinitions(new Archive(new File(cache, "textures"))), WIDTH, HEIGHT);
		RenderContext gl = args.length > 1 && args[1].equals("opengl") ? new RenderContext(canvas, WIDTH, HEIGHT) : null;
		GraphicsDevice dx = args.length > 1 && args[1].equals("directx") ? new GraphicsDevice(canvas, WIDTH, HEIGHT) : null;
		if (gl != null || dx != null)
			Graphics.toolkit = gl != null ? gl : dx;
		while (running) {
			if (Graphics.toolkit != null)
				Graphics.toolkit.aa(0, 0, WIDTH, HEIGHT, 0, 0);
			java.awt.Graphics graphics = engine == null && gl == null && dx == null ? canvas.getGraphics() : null;
			if (gl != null || dx != null) {
				if (gl != null)
					gl.present();
				else
					dx.present();
				framesPresented++;
			}
			if (engine != null) {
				engine.moveCursor(0, 0);
				framesPresented++;
			}
			if (graphics != null) {
				buffer.draw(graphics, 0, -83, 0, WIDTH, 0, 0, HEIGHT);
				graphics.dispose();
				framesPresented++;
			}
			Thread.sleep(Math.max(1L, 20L - (clock.currentNanos(false) - frameStart) / 1000000L));
			frameStart = clock.currentNanos(false);
		}
		if (engine != null)
			engine.dispose();
		frame.dispose();
	}
}
