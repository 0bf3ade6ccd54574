/**
 * Mirrors a mesh held in native code, addressed by nativeid, as an Entity that can be rendered.
 * The main constructor flattens a Mesh and its plane entries into int arrays and passes everything
 * to native R, while the one-argument constructor only calls native oa. Hit tests, picking,
 * attachment and state reads are handed to engine.currentWorker(), and loadState then unpacks the
 * returned state buffer into the mesh's ModelInfo and LocInfo objects. When the engine has more
 * than one worker, acquire and release guard the inherited busy flag so that one thread at a time
 * holds the model. finalize passes a nonzero native handle to NativeRuntime.release.
 */
final class NativeModel extends Entity implements Renderable {

	private NativeSurface region;
	LocInfo[] locs;
	ModelInfo[] models;
	long nativeid;
	private Engine engine;

	private final native void D(long nativeId, int state, boolean flag);

	final LocInfo[] getLocs() {
		return locs;
	}

	final native void C(int value);

	final native void k(int value);

	final native int HA();

	/**
	 * With a zone, slot 5 of the shared Engine.matrixScratch is zeroed first, so zone.active stays
	 * false unless the worker sets it; slots 0 to 4 give the segment start, end and radius.
	 * Without a zone the worker gets null and nothing is copied.
	 */
	final void readState(RenderBuffer buffer, SegmentHitZone zone, int slot) {
		if (zone == null) {
			engine.currentWorker().hitTest(this, buffer, null, slot);
		} else {
			Engine.matrixScratch[5] = 0;
			engine.currentWorker().hitTest(this, buffer, Engine.matrixScratch, slot);
			zone.startX = Engine.matrixScratch[0];
			zone.startY = Engine.matrixScratch[1];
			zone.endX = Engine.matrixScratch[2];
			zone.endY = Engine.matrixScratch[3];
			zone.radius = Engine.matrixScratch[4];
			zone.active = Engine.matrixScratch[5] != 0;
		}
	}

	final ModelInfo[] getModels() {
		return models;
	}

	/**
	 * A zero nativeid means no native object is held, so nothing is released.
	 */
	protected final void finalize() {
		if (nativeid != 0L) {
			NativeRuntime.release(this, 0);
		}

	}

	final native int ua();

	final Entity lookup(byte kind, int index, boolean flag) {
		return engine.currentWorker().derive(this, kind, index, flag);
	}

	private final native void l(long nativeId, int frame, int[] values, int x, int y, int width, int height, boolean flag);

	final native void aa(short first, short second);

	final native void v();

	final boolean isReady() {
		return true;
	}

	final native boolean r();

	final native int fa();

	final native void H(int x, int y, int z);

	final void onResize(int x, int y, int width, int height) {}

	/**
	 * The level argument is not passed on; picking is left to the current worker.
	 */
	final boolean tryAction(int x, int y, RenderBuffer buffer, boolean flag, int level) {
		return engine.currentWorker().pick(this, x, y, buffer, flag);
	}

   public final native void w(boolean flag);

   private final native void oa(Engine engine);

	final native void s(int value);

	final native void O(int x, int y, int z);

	final native int RA();

	final boolean tryActionWithArg(int x, int y, RenderBuffer buffer, boolean flag, int level, int arg) {
		return engine.currentWorker().pickWithArg(this, x, y, buffer, flag, arg);
	}

	final native boolean F();

	final native void I(int id, int[] ints, int offset, int count, int stride, boolean flag, int extra, int[] extraInts);

   private final void readStateValues(int[] values, RenderBuffer buffer) {
		engine.currentWorker().readState(this, values, buffer);
	}

	final native int ma();

   final void onReset() {}

	final void attachTo(Entity entity, int x, int y, int z, boolean flag) {
		engine.currentWorker().attach(this, entity, x, y, z, flag);
	}

	final native int na();

	final native boolean NA();

	/**
	 * Has an effect only with several workers: it clears busy and wakes the threads waiting in
	 * acquire. With a single worker, both this method and acquire do nothing.
	 */
	final void release() {
		if (engine.workerCount > 1) {
			synchronized (this) {
				busy = false;
				notifyAll();
			}
		}
	}

	final native void FA(int value);

	final native void ZA(NativeModel other, NativeModel target, int x, boolean flag1, boolean flag2);

	final native int WA();

	final native Point ba(Point point);

	final native int da();

	/**
	 * Always throws RuntimeException, and setBytes does the same.
	 */
	final byte[] getBytes() {
		throw new RuntimeException();
	}

	final void updateFrame(int frame, int[] values, int x, int y, int width, int height, boolean flag) {
		l(nativeid, frame, values, x, y, width, height, flag);
	}

	final native int EA();

	final native void wa();

	final native int V();

	final void setBytes(byte kind, byte[] bytes) {
		throw new RuntimeException();
	}

	final native void a(int value);

	final native int G();

	/**
	 * Works like readState, but covers count slots starting at slot.
	 */
	final void readStateRange(RenderBuffer buffer, SegmentHitZone zone, int slot, int count) {
		if (zone == null) {
			engine.currentWorker().hitTestRange(this, buffer, null, slot, count);
		} else {
			Engine.matrixScratch[5] = 0;
			engine.currentWorker().hitTestRange(this, buffer, Engine.matrixScratch, slot, count);
			zone.startX = Engine.matrixScratch[0];
			zone.startY = Engine.matrixScratch[1];
			zone.endX = Engine.matrixScratch[2];
			zone.endY = Engine.matrixScratch[3];
			zone.radius = Engine.matrixScratch[4];
			zone.active = Engine.matrixScratch[5] != 0;
		}
	}

	final native void VA(int value);

	/**
	 * Waits on this object's monitor until busy is clear, then claims it. An interrupt is
	 * swallowed and the wait resumes, so only release lets another thread in.
	 */
	final void acquire() {
		if (engine.workerCount > 1) {
			synchronized (this) {
				while (busy) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				busy = true;
			}
		}
	}

	final native void ia(short first, short second);

	private final native void R(Engine engine, NativeSurface region, int version, int vertexCount, int[] vertexX, int[] vertexY, int[] vertexZ, int[] vertexLabels, short[] vertexSkins, int faceCount, short[] faceA, short[] faceB, short[] faceC, byte[] faceTypes, byte[] facePriorities, byte[] faceAlphas, byte[] faceTextureCoords, short[] faceColors, short[] faceTextures, int[] faceLabels, byte priority, short[] faceSkins, int textureCount, byte[] textureTypes, short[] textureVertexA, short[] textureVertexB, short[] textureVertexC, int[] textureScaleX, int[] textureScaleY, int[] textureScaleZ, byte[] textureRotations, byte[] textureDirections, int[] textureSpeeds, int[] textureUOffsets, int[] textureVOffsets, int[] values, int modelCount, int locCount, int baseX, int baseY, int baseZ, int rotation, int[] extra);

	final native void p(int x, int y, Shape from, Shape to, int offsetX, int offsetY, int offsetZ);

	NativeModel(Engine engine, NativeSurface region, Mesh mesh, int baseX, int baseY, int baseZ, int rotation) {
		this.engine = engine;
		this.region = region;
		models = mesh.models;
		locs = mesh.locs;
		// A null models or locs array counts as zero entries.
		int modelCount = mesh.models == null ? 0 : mesh.models.length;
		int locCount = mesh.locs == null ? 0 : mesh.locs.length;
		int valueIndex = 0;
		// three vertex indices per model, then one per loc
		int[] values = new int[modelCount * 3 + locCount];
		// Example: two models and one loc give seven values, with the loc's vertex at index 6.
		for (int modelIndex = 0; modelIndex < modelCount; modelIndex++) {
			values[valueIndex++] = models[modelIndex].vertexA;
			values[valueIndex++] = models[modelIndex].vertexB;
			values[valueIndex++] = models[modelIndex].vertexC;
		}
		for (int locIndex = 0; locIndex < locCount; locIndex++) {
			values[valueIndex++] = locs[locIndex].vertex;
		}
		int pointCount = mesh.planeEntries == null ? 0 : mesh.planeEntries.length;
		// seven values per entry, followed by one trailing value per entry
		int[] extra = new int[pointCount * 8];
		int extraIndex = 0;
		// Example: with two entries, indexes 0 to 13 hold their definition data in entry order and
		// indexes 14 and 15 hold their flags.
		for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
			PlaneEntry planeEntry = mesh.planeEntries[pointIndex];
			ObjectDef objectDef = ObjectDefLoader.get(planeEntry.definitionId, 115);
			extra[extraIndex++] = planeEntry.faceIndex;
			extra[extraIndex++] = objectDef.type;
			extra[extraIndex++] = objectDef.colour;
			extra[extraIndex++] = objectDef.alpha;
			extra[extraIndex++] = objectDef.size;
			extra[extraIndex++] = objectDef.speed;
			// inverted is sent as -1, and otherwise as 0.
			extra[extraIndex++] = objectDef.inverted ? -1 : 0;
		}
		for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
			PlaneEntry planeEntry = mesh.planeEntries[pointIndex];
			extra[extraIndex++] = planeEntry.flags;
		}
		// Every mesh array and both flattened arrays go to native R in one call.
		R(this.engine, this.region, mesh.version, mesh.vertexCount, mesh.vertexX, mesh.vertexY, mesh.vertexZ, mesh.vertexLabels, mesh.vertexSkins, mesh.faceCount, mesh.faceA, mesh.faceB, mesh.faceC, mesh.faceTypes, mesh.facePriorities, mesh.faceAlphas, mesh.faceTextureCoords, mesh.faceColors, mesh.faceTextures, mesh.faceLabels, mesh.priority, mesh.faceSkins, mesh.textureCount, mesh.textureTypes, mesh.textureVertexA, mesh.textureVertexB, mesh.textureVertexC, mesh.textureScaleX, mesh.textureScaleY, mesh.textureScaleZ, mesh.textureRotations, mesh.textureDirections, mesh.textureSpeeds, mesh.textureUOffsets, mesh.textureVOffsets, values, modelCount, locCount, baseX, baseY, baseZ, rotation, extra);
	}

	/**
	 * Reads in the same order the constructor packed: nine ints per model (points a, b and c),
	 * then three per loc. The state buffer must therefore hold models.length * 9 + locs.length * 3
	 * values; example: two models and one loc use 21.
	 */
	final void loadState(RenderBuffer buffer) {
		readStateValues(Engine.stateBuffer, buffer);
		int valueIndex = 0;
		if (models != null) {
			for (int modelIndex = 0; modelIndex < models.length; modelIndex++) {
				ModelInfo model = models[modelIndex];
				model.ax = Engine.stateBuffer[valueIndex++];
				model.ay = Engine.stateBuffer[valueIndex++];
				model.az = Engine.stateBuffer[valueIndex++];
				model.bx = Engine.stateBuffer[valueIndex++];
				model.by = Engine.stateBuffer[valueIndex++];
				model.bz = Engine.stateBuffer[valueIndex++];
				model.cx = Engine.stateBuffer[valueIndex++];
				model.cy = Engine.stateBuffer[valueIndex++];
				model.cz = Engine.stateBuffer[valueIndex++];
			}
		}
		if (locs != null) {
			for (int locIndex = 0; locIndex < locs.length; locIndex++) {
				LocInfo loc = locs[locIndex];
				LocInfo target = loc;
				// A loc with a linked entry has its position written to that entry instead, while
				// its own canvas is still updated.
				if (loc.linked != null) {
					target = loc.linked;
				}
				// The first load takes a copy of the buffer's canvas; later loads refill the
				// existing copy in place.
				if (loc.canvas != null) {
					loc.canvas.copyFrom(buffer);
				} else {
					loc.canvas = buffer.copyCanvas();
				}
				target.x = Engine.stateBuffer[valueIndex++];
				target.y = Engine.stateBuffer[valueIndex++];
				target.z = Engine.stateBuffer[valueIndex++];
			}
		}
	}

	final native void LA(int value);

	final native void P(int x, int y, int z, int w);

	/**
	 * Leaves region null and lets native oa set the model up from the engine alone.
	 */
	NativeModel(Engine engine) {
		this.engine = engine;
		region = null;
		oa(engine);
	}

	/**
	 * The buffer must be a NativeGlState; its nativeid is passed to native D together with the
	 * state.
	 */
	final void setNativeState(RenderBuffer buffer, int state, boolean flag) {
		D(((NativeGlState) buffer).nativeid, state, flag);
	}

}
