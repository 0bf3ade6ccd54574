/*
 * Opens a 765x503 window and picks a drawing toolkit from the optional second argument. It loads
 * the cache folder's archives into static holders, then runs a frame loop until the window is
 * closed or running is cleared. Each frame clears the screen, draws the world map when one loaded,
 * advances the entity sets, presents through the chosen toolkit and feeds the sound channel.
 * running, framesPresented and sound are volatile because ClientTest's thread reads and changes
 * them while main loops. Any exception except a sound setup failure leaves main through the
 * finally block, which disposes the engine and the frame.
 */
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
	static volatile SoundChannel sound;

	public static void main(String[] args) throws Exception {
		// && binds tighter than ||, so the call is rejected when the folder is missing or when a
		// second argument is not one of the four exact lower-case names; "Software", for example,
		// exits with status 2.
		if (args.length < 1 || args.length > 1 && !java.util.List.of("software", "native", "opengl", "directx").contains(args[1])) {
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
		Engine engine = null;
		try {
			PixelBuffer buffer = new PixelBuffer();
			buffer.initialize(canvas, 4, WIDTH, HEIGHT);
			new CursorController().showcursor(canvas, true);
			TimerBase clock = new TimeSource();
			long frameStart = clock.currentNanos(false);
			// No second argument means the software target, which draws into the PixelBuffer's
			// pixels; the native, opengl and directx choices replace Graphics.toolkit further
			// down.
			if (args.length < 2 || args[1].equals("software"))
				Graphics.toolkit = new RenderTarget2(buffer.pixels, WIDTH, HEIGHT);
			Archives.models = new Archive(new File(cache, "models"));
			Archives.objectDefs = new Archive(new File(cache, "objectDefs"));
			ForceDefinitions.forces = new Archive(new File(cache, "forces"));
			ProjectileType.load(new Archive(new File(cache, "particles")));
			EffectorType.load(new Archive(new File(cache, "effectors")));
			TextureStore.provider = new TextureDefinitions(new Archive(new File(cache, "textures")));
			// An absent huffman file leaves TextCodecs.codec as it was.
			byte[] codeLengths = new Archive(new File(cache, "huffman")).getFile(0, 0, 0);
			if (codeLengths != null)
				TextCodecs.codec = new TextCodec(codeLengths);
			Sectors.entityDefinitions = new ItemLoader(new Archive(new File(cache, "items")));
			if (args.length > 1 && args[1].equals("native"))
				Graphics.toolkit = engine = new Engine(canvas, TextureStore.provider, WIDTH, HEIGHT);
			RenderContext gl = args.length > 1 && args[1].equals("opengl") ? new RenderContext(canvas, WIDTH, HEIGHT) : null;
			GraphicsDevice dx = args.length > 1 && args[1].equals("directx") ? new GraphicsDevice(canvas, WIDTH, HEIGHT) : null;
			if (gl != null || dx != null)
				Graphics.toolkit = gl != null ? gl : dx;
			// Sound is optional: any failure here is printed and sound stays null, so the loop
			// skips feeding it.
			try {
				SoundChannel channel = new ChannelWrapper(new DriverSource(), 0);
				channel.attachTo(canvas);
				channel.setLimit(8192);
				channel.sendCommand();
				sound = channel;
			} catch (Exception ex) {
				System.err.println("no sound: " + ex);
			}
			MapElements map = loadWorldMap(cache, TextureStore.provider, WIDTH, HEIGHT);
			while (running) {
				Graphics.toolkit.aa(0, 0, WIDTH, HEIGHT, 0, 0);
				if (map != null)
					drawWorldMap(map);
				for (SceneNode2 set = Events.entitySets.first(10); set != null; set = Events.entitySets.next(10)) {
					// advance gets the clock in milliseconds; the set's entities are drawn and
					// submitted only when it returns true and the native engine is in use.
					if (((EntitySet) set).advance(Graphics.toolkit, clock.currentNanos(false) / 1000000L) && engine != null) {
						((EntitySet) set).drawEntities(engine);
						engine.submitBatch(((EntitySet) set).getScene());
					}
				}
				// Only the software target takes the canvas graphics; a new one is fetched each
				// frame and disposed after the copy.
				java.awt.Graphics graphics = engine == null && gl == null && dx == null ? canvas.getGraphics() : null;
				if (gl != null || dx != null) {
					if (gl != null)
						gl.present();
					else
						dx.present();
					// framesPresented counts every presentation on any path; ClientTest waits on
					// it.
					framesPresented++;
				}
				if (engine != null) {
					engine.present(0, 0);
					framesPresented++;
				}
				if (graphics != null) {
					buffer.draw(graphics, 0, -83, 0, WIDTH, 0, 0, HEIGHT);
					graphics.dispose();
					framesPresented++;
				}
				if (sound != null)
					sound.feed(2048);
				// Sleeps out the rest of a 20 ms frame, at least 1 ms: work of 7 ms sleeps 13,
				// work of 25 ms sleeps 1. frameStart is taken after the sleep, so the next
				// difference measures only the next frame's work.
				Thread.sleep(Math.max(1L, 20L - (clock.currentNanos(false) - frameStart) / 1000000L));
				frameStart = clock.currentNanos(false);
			}
		} finally {
			// Runs after a normal close and after an exception alike, so the engine and the window
			// are released either way.
			if (engine != null)
				engine.dispose();
			frame.dispose();
		}
	}

	/** Loads the cache's first map area (none: null) and shows it whole on a width x height screen. */
	static MapElements loadWorldMap(File cache, RenderDevice textures, int width, int height) {
		// Uses the first id listed in group 0 of the worldmap archive; an empty list returns null
		// before any other archive is opened, and the frame loop then skips map drawing.
		Archive areas = new Archive(new File(cache, "worldmap"));
		int[] ids = areas.getFileIds(0, 0);
		if (ids.length == 0)
			return null;
		Archive sprites = new Archive(new File(cache, "sprites"));
		FontLoader.fonts = new Archive(new File(cache, "fonts"));
		SceneRenderer.init(areas, new Level(new Archive(new File(cache, "overlays"))), new OverlayLoader(new Archive(new File(cache, "underlays"))),
				new DefinitionLoader(new Archive(new File(cache, "objects"))), new ColourBlender(),
				new MapSceneLoader(new Archive(new File(cache, "mapscenes")), sprites), new PlayerVariables());
		SceneRenderer.selectObject(ids[0]);
		// Each region row contributes a corner at r[5], r[6] and extends by r[3] - r[1] and r[4] -
		// r[2]; the loop gathers the box around all of them. maxX and maxZ start at 0, so the box
		// never ends below 0.
		int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = 0, maxZ = 0;
		for (int[] r : SceneRenderer.focusObject.regions) {
			minX = Math.min(minX, r[5]);
			minZ = Math.min(minZ, r[6]);
			maxX = Math.max(maxX, r[5] + r[3] - r[1]);
			maxZ = Math.max(maxZ, r[6] + r[4] - r[2]);
		}
		// The box is widened to 64-unit boundaries: minX 130 gives x 128, and maxX 200 gives (200
		// | 63) + 1 = 256, so w = 128.
		int x = SceneRenderer.originX = minX & ~63;
		int y = SceneRenderer.regionOriginY = minZ & ~63;
		int w = SceneRenderer.regionWidth = (maxX | 63) + 1 - x;
		int h = SceneRenderer.regionHeight = (maxZ | 63) + 1 - y;
		SceneRenderer.heightMap = TileRasterizer.masks(SceneRenderer.renderScale = 16);
		SceneRenderer.allocateTileBuffers();
		SceneRenderer.decodeRegion(Graphics.toolkit, 0, 0);
		SceneRenderer.updateFloorColours(textures, 0, 0);
		// The top edge is passed as y + h and the bottom as y, spreading the area over the whole
		// width x height screen.
		SceneRenderer.setViewport(x, y + h, x + w, y, 0, 0, width, height);
		return new MapElements(new Archive(new File(cache, "mapelements")), sprites);
	}

	/** Draws the world map, its icons, polygons and labels; RenderQueue keeps this frame's boxes. */
	static void drawWorldMap(MapElements elements) {
		// The scene is drawn first, then the request queue is emptied, then each projected sprite
		// gets a name tag laid out from the map element at the sprite's index.
		SceneRenderer.drawScene(Graphics.toolkit);
		RenderQueue.requests.clear(0);
		LinkQueue icons = SceneRenderer.getProjectedSprites(Graphics.toolkit);
		for (Linkable icon = icons.first(0); icon != null; icon = icons.next(false))
			TileMap.layoutNameTag(0, elements.get(((EntityState) icon).index), (byte) -100, 0, (EntityState) icon, Graphics.toolkit);
	}
}
