/*
 * Drives the Java side of the native toolkit: the frame loop started through the client, drawing
 * while a canvas is attached, sprites, fonts and masks that carry native ids, models reading
 * transformed points back, the model cache, and batches, lights, ground shapes, surfaces and the
 * release queue. The static arrays Engine.stateBuffer and Engine.matrixScratch hold the numbers
 * passed between Java and the library. Tests therefore fill or read those arrays directly around
 * each call.
 */
import static org.junit.Assert.*;

import java.awt.Canvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The native toolkit through the stand-in library (built into target/native by the build). */
public class NativeToolkitTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 30000)
	public void startRunsTheNativeToolkitsFrameLoop() throws Exception {
		// The 30-second timeout fails the test if the native frame loop never lets start return.
		ClientTest.start(folder.getRoot().getPath(), "native");
	}

	@Test
	public void drawsOnItsCanvasUntilTheCanvasIsDetached() throws Exception {
		Canvas canvas = new Canvas();
		canvas.setSize(64, 48);
		Engine engine = new Engine(canvas, null, 64, 48);
		NetPacket toolkit = engine;
		// These draw calls are only checked for not throwing while the canvas is attached.
		toolkit.KA(0, 0, 32, 32);
		toolkit.U(0, 0, 10, -1, 0);
		toolkit.P(0, 0, 10, -1, 0);
		toolkit.aa(1, 1, 5, 5, -1, 0);
		toolkit.A(-1, toolkit.createMask(2, 2, new int[] { 0, 1 }, new int[] { 2, 1 }), 3, 3);
		engine.drawRectOutline(2, 2, 8, 8, -1, 0);
		int[] size = new int[2];
		engine.getSize(size);
		assertArrayEquals(new int[] { 64, 48 }, size);
		engine.present(0, 0);
		// The worker is tied to the calling thread: this thread has one, while a new thread sees
		// null.
		assertNotNull(engine.currentWorker());
		NativeRasterizer[] other = new NativeRasterizer[1];
		Thread thread = new Thread(() -> other[0] = engine.currentWorker());
		thread.start();
		thread.join();
		assertNull(other[0]);
		// Once detached, present throws IllegalStateException; a second detach and updates with a
		// canvas or with null must still not throw.
		engine.detachCanvas(canvas);
		try {
			engine.present(0, 0);
			fail();
		} catch (IllegalStateException expected) {
		}
		engine.detachCanvas(canvas);
		engine.updateCanvas(canvas, 32, 32);
		engine.updateCanvas(null, 0, 0);
		engine.dispose();
	}

	@Test
	public void spritesFontsAndMasksAreLibraryObjects() {
		Engine engine = new Engine(null, null, 0, 0);
		GlyphData glyph = glyph();
		// A non-zero nativeid shows that a library object was made for the sprite, and later for
		// the mask.
		RenderNode sprite = engine.createFromDescriptor(glyph, false);
		assertNotEquals(0L, ((NativeDrawer) sprite).nativeid);
		RenderTarget mask = engine.createMask(2, 2, new int[] { 0, 0 }, new int[] { 2, 2 });
		assertNotEquals(0L, ((NativeSynthVoice) mask).nativeid);
		sprite.drawAt(1, 1);
		sprite.drawCentered(5F, 5F, 4096, 8192);
		sprite.drawRotatedImageAt(5F, 5F, 4096, 0, mask, 0, 0);
		sprite.drawSprite(0, 0, mask, 0, 0);
		engine.createTextureSurface(new int[4], 0, 2, 2, 2, false).drawScaled(0, 0, 4, 4);
		engine.createDrawer(0, 0, 2, 2, true).drawAt(0, 0);
		TextureBase mono = engine.createFont(new FontMetrics(), new GlyphData[] { glyph }, true);
		TextureBase colour = engine.createFont(new FontMetrics(), new GlyphData[] { glyph }, false);
		assertTrue(mono instanceof NativeRasterizer2);
		assertTrue(colour instanceof NativeSampleVoice);
		colour.fa('a', 0, 0, -1, false);
		colour.renderGlyph('a', 0, 0, -1, false, mask, 0, 0);
		// With an alphaMask on the glyph, a mono font can no longer be built, and the call throws
		// IllegalArgumentException.
		glyph.alphaMask = new byte[4];
		try {
			engine.createFont(new FontMetrics(), new GlyphData[] { glyph }, true);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		engine.dispose();
	}

	@Test
	public void modelReadsBackTransformedPointsAndItsHitZone() throws IOException {
		Engine engine = new Engine(null, null, 0, 0);
		Mesh mesh = new Mesh(mesh(13));
		NativeModel model = (NativeModel) engine.createModel(mesh, 2055, 0, 64, 768);
		assertNotEquals(0L, model.nativeid);
		LocInfo linked = new LocInfo();
		model.getLocs()[1].linked = linked;
		// The slots hold 100 to 114, so each value read back shows its slot: the triangle takes
		// 100 to 108 (ax 100, by 104, cz 108), the first point 109 to 111, and the linked location
		// starts at 112.
		for (int i = 0; i < 15; i++)
			Engine.stateBuffer[i] = 100 + i;
		RenderBuffer state = engine.createState();
		model.loadState(state);
		ModelInfo triangle = model.getModels()[0];
		assertEquals(100, triangle.ax);
		assertEquals(104, triangle.by);
		assertEquals(108, triangle.cz);
		LocInfo point = model.getLocs()[0];
		assertEquals(109, point.x);
		assertEquals(111, point.z);
		assertEquals(112, linked.x);
		// A point with a linked LocInfo writes its position into that object, so its own x stays
		// 0.
		assertEquals(0, model.getLocs()[1].x);
		RenderBuffer saved = point.canvas;
		// The point's canvas is its own RenderBuffer, not the state passed in, and a second
		// loadState keeps that same object.
		assertNotSame(state, saved);
		model.loadState(state);
		assertSame(saved, point.canvas);

		SegmentHitZone zone = new SegmentHitZone();
		// The segment runs from (0, 0) to (100, 0) with radius 10, as the endX and radius asserts
		// confirm.
		System.arraycopy(new int[] { 0, 0, 100, 0, 10, 1 }, 0, Engine.matrixScratch, 0, 6);
		model.readState(state, zone, 0);
		assertEquals(100, zone.endX);
		assertEquals(10, zone.radius);
		assertFalse(zone.active);
		// While inactive, the zone reports no hit, even for a point on its segment.
		assertFalse(zone.touchesSegment(50, 5));
		zone.active = true;
		// Once active, (50, 5) is 5 from the segment, within radius 10, and (50, 15) is 15 away;
		// (-5, 0) and (105, 0) lie 5 past an end and hit, while (112, 0) lies 12 past the end and
		// misses.
		assertTrue(zone.touchesSegment(50, 5));
		assertFalse(zone.touchesSegment(50, 15));
		assertTrue(zone.touchesSegment(-5, 0));
		assertFalse(zone.touchesSegment(112, 0));
		assertTrue(zone.touchesSegment(105, 0));
		engine.dispose();
	}

	@Test
	public void modelCacheBuildsEachModelOnce() throws IOException {
		File models = folder.newFolder("models");
		new File(models, "7").mkdir();
		// File 7/0 of a folder-backed archive, made the models archive that the cache loads from.
		Files.write(new File(models, "7/0").toPath(), mesh(12));
		Archives.models = new Archive(models);
		Engine engine = new Engine(null, null, 0, 0);
		Entity model = ModelCache.getModel((byte) -104, 512, engine, 0, 16, 7, 0);
		assertTrue(model instanceof NativeModel);
		Object built = EntityStore.cache.get(7L, 0);
		assertNotNull(built);
		ModelCache.getModel((byte) -104, 0, engine, 0, 0, 7, 0);
		// A second request with other arguments leaves the same cached object under key 7.
		assertSame(built, EntityStore.cache.get(7L, 0));
		// A first argument of -103 instead of -104 gives null, and so does id 8, which has no
		// archive file.
		assertNull(ModelCache.getModel((byte) -103, 0, engine, 0, 0, 7, 0));
		assertNull(ModelCache.getModel((byte) -104, 0, engine, 0, 0, 8, 0));
		engine.dispose();
	}

	@Test
	public void batchesAndLightsReachTheLibraryAsFlatArrays() {
		Engine engine = new Engine(null, null, 0, 0);
		SceneBuffer batch = new SceneBuffer();
		for (int k = 0; k < 2; k++) {
			SceneNode node = new SceneNode();
			node.x = 10 * k + 1;
			node.y = 10 * k + 2;
			node.z = 10 * k + 3;
			batch.nodes.add(node, 0);
		}
		// submitBatch flattens the nodes into stateBuffer as x, y, z per node, in the order they
		// were added.
		engine.submitBatch(batch);
		assertArrayEquals(new int[] { 1, 2, 3, 11, 12, 13 }, Arrays.copyOf(Engine.stateBuffer, 6));
		// After the -1 fill, an empty batch leaves stateBuffer unchanged.
		Arrays.fill(Engine.stateBuffer, 0, 6, -1);
		engine.submitBatch(new SceneBuffer());
		assertEquals(-1, Engine.stateBuffer[0]);
		engine.setLights(2, new BufferEntry[] { engine.createLight(1, 2, 3, 4, 5, 0.5F),
				engine.createLight(6, 7, 8, 9, 10, 1F) });
		// Each light puts its five int arguments into stateBuffer, five slots per light; the float
		// argument is not among them.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, Arrays.copyOf(Engine.stateBuffer, 10));
		engine.dispose();
	}

	@Test
	public void groundShapesLinksTargetsAndStates() {
		Engine engine = new Engine(null, null, 0, 0);
		int[][] heights = { { 0, 0, 0 }, { 0, 8, 0 }, { 0, 0, 0 } };
		NativeShape ground = (NativeShape) engine.createShape(3, 3, heights, heights, 0, 0, 0);
		assertNotEquals(0L, ground.nativeid);
		ground.fillCellData(engine.createLight(1, 2, 3, 4, 5, 1F), new int[4]);
		ground.paintMaskWithLevel(0, 0, 2, new boolean[4][4], true, 1, 0);
		int[] one = { 0 };
		// The shape, link and surface calls here are only checked for not throwing.
		ground.buildTriangles(0, 0, new int[3], null, new int[3], null, one, one, one, null, one, one, one, 0, 0, 0, false);
		Reconfigurable link = engine.createRenderLink(engine.createFrame(8, 8), engine.createCoordinates(8, 8));
		link.configure(0, 0, 8, 8, 0, 0, false, false);
		engine.linkSurfaces(link);
		NativeSurface target = engine.newTarget(0);
		engine.setTargetSurface(target);
		assertNotEquals(0L, target.nativeid);
		engine.releaseSurfaces(0);
		RenderBuffer state = engine.createState();
		engine.setCurrentState(state);
		assertSame(state, engine.getCurrentState());
		NativeGlState copy = (NativeGlState) state.copyCanvas();
		// copyCanvas makes a state with its own native id.
		assertNotEquals(((NativeGlState) state).nativeid, copy.nativeid);
		engine.dispose();
		// A second dispose must not throw.
		engine.dispose();
	}

	@Test
	public void releaseQueueFreesPeersWhenCollected() {
		NativeRuntime.init(0);
		int[] released = new int[1];
		NativeRuntime.release(flag -> released[0]++, 0);
		assertEquals(0, released[0]);
		NativeRuntime.collect(0);
		NativeRuntime.collect(0);
		// Release does not free the peer straight away; a collect runs its callback, and the
		// second collect does not run it again.
		assertEquals(1, released[0]);
	}

	private static GlyphData glyph() {
		GlyphData glyph = new GlyphData();
		glyph.width = 2;
		glyph.height = 2;
		glyph.palette = new int[] { 0, 0xffffff };
		glyph.pixelIndices = new byte[] { 0, 1, 1, 0 };
		return glyph;
	}

	/** A mesh of three vertices, one face, one triangle read back and two points. */
	static byte[] mesh(int version) throws IOException {
		// Written big-endian: the version byte, a vertex count of 3, the ints 0 to 11, six zero
		// bytes, a face count of 1, then fixed face and point bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(version);
		out.writeShort(3);
		for (int i = 0; i < 12; i++)
			out.writeInt(i);
		out.write(new byte[6]);
		out.writeShort(1);
		out.write(new byte[] { 0, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		out.write(new byte[] { 1, 0, 0, 0, 1, 0, 2, 2, 0, 0, 0, 2, 0 });
		return bytes.toByteArray();
	}
}
