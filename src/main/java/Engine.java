/*
 * Drives native drawing code from Java. The constructor loads the native library, starts the
 * native runtime, installs default and current state objects and attaches worker 0, then binds a
 * canvas if one is given. Canvases are wrapped in CanvasBinding objects cached by hash code, and
 * setCanvas passes the chosen binding to native code, which present and presentRegions require.
 * Scene batches are flattened by collectVertices into shared static scratch arrays and handed to
 * the NativeRasterizer whose thread is the caller's, so drawing must run on an attached worker
 * thread. Surfaces from newTarget are queued so releaseSurfaces and dispose can reach them, and
 * dispose tears everything down at most once.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;

final class Engine extends NetPacket implements Renderable {

    /**
     * Handle of the native peer; finalize releases it through NativeRuntime only when it is
     * nonzero, so 0 means there is no peer.
     */
    long   nativeid         = 0L;
    /**
     * Set as the last step of dispose, after shutdown, so a second dispose call returns at its
     * first check.
     */
    private boolean        disposed           = false;
    /**
     * Every NativeSurface made by newTarget is added here; dispose and releaseSurfaces walk it
     * from first, calling next until it returns null.
     */
    private LinkQueue      queue = new LinkQueue();
    /**
     * Shared int scratch array sized in the static block; vertexIndices, indexBuffer and
     * stateBuffer all refer to this same array.
     */
    private static int[] intScratch;
    private NativeSurface  currentTarget;
    private RenderBuffer   currentState;
    /**
     * Tile dimensions given to each NativeRasterizer by createWorkers; setTileSize always changes
     * both together.
     */
    private int            tileWidth          = 4096;
    private int            tileHeight         = 4096;
    /**
     * Binding that setCanvas last passed to native code; it is null until a canvas is set, and
     * present, presentRegions, getSize and rebindCanvas all depend on it.
     */
    private CanvasBinding  canvasBinding;
    /**
     * Holds one CanvasBinding per canvas, keyed by the canvas hash code widened to long.
     */
    private NodeCache              bindingCache       = new NodeCache(4);
    private static float[] floatScratch;
    private static int[] indexScratch;
    static int[] stateBuffer;
    private static float[] weights;
    static int[] matrixScratch;
    private static short[] shortBuffer;
    private static byte[] byteBuffer;
    private static int[] vertexIndices;
    private static int[] extraInts;
    private RenderBuffer   defaultState;
    private static int[] indexBuffer;
    /**
     * Number of entries in workers; currentWorker scans only this many.
     */
    int                    workerCount;
    private NativeRasterizer[]      workers;
    /**
     * True from the constructor's NativeRuntime.begin until dispose calls NativeRuntime.end, so
     * end runs at most once.
     */
    private boolean        needsFlush         = false;
    /**
     * Built once at class load by fromKeyedChars; the entries serve as exception messages, the
     * native library name, the reflective class and method names in bindCanvas, and the default
     * config bundle values.
     */
    private static final String[] strings = {
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars(""))
    };

    static {
        // Math.max picks 24573, which is exactly 3 times 8191, so the three coordinates of 8191
        // vertices fit, matching the 8191 entries in the per-vertex colour, kind and scale arrays.
        intScratch = new int[Math.max(Math.max(104, 20), 24573)];
        indexScratch = new int[8191];
        // Twenty floats, so setLights can take at most 20 lights before weights overflows.
        floatScratch = new float[20];
        // stateBuffer, vertexIndices and indexBuffer all share intScratch, and weights shares
        // floatScratch, so setLights and collectVertices overwrite each other's data.
        stateBuffer = intScratch;
        vertexIndices = intScratch;
        weights = floatScratch;
        extraInts = new int[8191];
        byteBuffer = new byte[8191];
        matrixScratch = new int[6];
        indexBuffer = intScratch;
        shortBuffer = new short[8191];
    }

    /**
     * The drawer receives the inverse of alpha as its last argument, so alpha true passes false.
     */
    final RenderNode createDrawer(int x, int y, int width, int height,
                                boolean alpha) {
        return new NativeDrawer(this, x, y, width, height, !alpha);
    }

    final native void X(int i);

    /**
     * Flattens the batch into the static scratch arrays and hands them to the worker whose thread
     * is the caller's; an empty batch returns before anything is written. The caller must be an
     * attached worker thread, because currentWorker returns null otherwise and the rasterize call
     * then throws NullPointerException.
     */
    final void submitBatch(SceneBuffer workVertexList) {
        try {
        if (workVertexList.nodes.size(false) == 0) return;
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
        collectVertices(workVertexList, false);
        currentWorker().rasterize(this, vertexIndices, extraInts, indexScratch,
                                  shortBuffer,
                                  workVertexList.nodes.size(false));
    }

    final native void HA(int i, int i_3_, int i_4_, int i_5_,
			     int[] is);

    final void onResizeArea(int x, int y, int width, int height) {
        /* empty */
    }

    final native void T(int left, int top, int right, int bottom);

    final void setSourceBuffer(DisplayBuffer state) {
        /* empty */
    }

    final boolean isReady() {
        return true;
    }

    final DisplayBuffer composeLayers(DisplayBuffer state,
                                   DisplayBuffer state_9_, float f,
                                   DisplayBuffer state_10_) {
        return null;
    }

    final boolean supportsAlpha() {
        return true;
    }

    final void setDithering(boolean flag) {
        /* empty */
    }

    final void flushPending() {
        /* empty */
    }

    final void setAmbient(float r, float g, float b) {
        /* empty */
    }

    /**
     * Throws IllegalStateException with strings[0] until setCanvas has bound a canvas; otherwise
     * the binding does the work.
     */
    final void presentRegions(Rectangle[] regions, int count, int x, int y)
            throws ErrorWrapper2 {
        if (canvasBinding == null)
            throw new IllegalStateException(strings[0]);
        canvasBinding.presentRegions(regions, count, x, y);
    }

    final native int i();

    final RenderNode createTextureSurface(int[] pixels, int offset, int scanWidth,
                                        int width, int height, boolean alpha) {
       return new NativeDrawer(this, pixels, offset, scanWidth, width, height, false);
    }

    final boolean hasDepth() {
        return true;
    }

    final boolean isCompressed() {
        return false;
    }

    final boolean canScroll() {
        return true;
    }

    final native void ra(int x, int y, int width, int height);

    private final native void MA(RenderDevice d, int driverType, int instance);

    final native void A(int color, RenderTarget mask, int x,
                                    int y);

    /**
     * Wraps the light parameters in a BufferEntry that setLights later unpacks through its
     * getters.
     */
    final BufferEntry createLight(int x, int y, int z, int range,
                                        int colour, float intensity) {
        return new BufferEntry(x, y, z, range, colour, intensity);
    }

    /**
     * The casts throw ClassCastException unless marker is a NativeDrawer and tunable is a
     * NativeHandle; linkSurfaces later reads the native ids of both from the result.
     */
    final Reconfigurable createRenderLink(Marker marker, Tunable tunable) {
        return new NativeRenderer(this, (NativeDrawer) marker,
                                        (NativeHandle) tunable);
    }

    /**
     * Bitwise OR, so 0b0101 and 0b0011 give 0b0111.
     */
    final int combineFlags(int i, int i_24_) {
        return i | i_24_;
    }

    private final native void n(long param1, long param2);

    final int getChannelCount() {
        return 4;
    }

    private final native void CA
        (short glyphIndex, int[] pixels, short width, int type, byte paddingLeft, byte info1,
         int info2, boolean separateBuffer, byte paddingBottom, byte paddingRight, byte paddingTop,
         byte xOffset, boolean hasSeparate, boolean hasFlag, boolean b1, boolean b2, boolean b3,
         byte glyphRotation, boolean flipX, boolean rgbAligned, int rgbAlignment);

    /**
     * Holds the device lock for the whole load, so no other block synchronized on device runs
     * between the checks and the CA call. Returns false when the glyph is not enabled or no
     * resource opens. Otherwise type 2 gets a mask array and every other type gets a sample array,
     * and CA receives those pixels along with the resource fields.
     */
    private final boolean tryLoadGlyph(short glyphIndex) {
        synchronized (device) {
            if (!device.isEnabled(false, glyphIndex))
                return false;
            Resource metrics = device.openResource(glyphIndex, (byte) 48);
            if (metrics == null)
                return false;
            int[] pixels;
            if (metrics.type != 2)
                pixels = (device.createSampleArray
                          (glyphIndex, (byte) 66, 0.7F, 128, 128, true));
            else
                pixels = (device.createMaskArray(128, 8380, glyphIndex, 128, true, 0.7F));
            CA(glyphIndex, pixels, metrics.color, metrics.type, metrics.scaleX,
                        metrics.scaleY, metrics.alpha, metrics.repeat, metrics.speedU,
                        metrics.speedV, metrics.blendMode, metrics.effect, metrics.opaque,
                        metrics.smooth, metrics.mipmapped, metrics.clampU, metrics.clampV, metrics.effectParam,
                        metrics.lit, metrics.animated, metrics.combineMode);
            return true;
        }
    }

    final native void L(int i, int i_25_, int i_26_);

    private final native void d(int param);

    /**
     * Linear search over the first workerCount workers for the one whose thread is the calling
     * thread; returns null when none matches.
     */
    final NativeRasterizer currentWorker() {
        for (int i = 0; i < workerCount; i++) {
            if (workers[i].thread == Thread.currentThread())
                return workers[i];
        }
        return null;
    }

    final boolean isAvailable() {
        return true;
    }

    private final native void ma(long nativeStateId);

    final void setLoggingEnabled(boolean flag) {
        /* empty */
    }

    private final Object createHolder() {
        return new NativeResource(this);
    }

    /**
     * Tears down in a fixed order: drop the Java references and cached bindings, call ga on every
     * queued surface, clear the queue, then run FA and end the native runtime while it is still
     * up. Only after that does it force collection and shut the runtime down. A repeated call
     * returns at the first check.
     */
    final void dispose() {
        try {
        if (disposed) return;
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
        workers = null;
        canvasBinding = null;
        currentTarget = null;
        defaultState = null;
        bindingCache.removeAll((byte) -90);
        for (NativeSurface surface = (NativeSurface) queue.first(7);
             surface != null;
             surface = (NativeSurface) queue.next(false)) {
            surface.ga();
        }
        queue.clear(-107);
        try {
        FA();
        if (needsFlush) {
            NativeRuntime.end(0, false, true);
            needsFlush = false;
        }
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
        // forceGc runs before shutdown, so any finalization it triggers happens while the runtime
        // is still initialized.
        forceGc();
        NativeRuntime.shutdown((byte) -128);
        disposed = true;
    }

    /**
     * Works like submitBatch but has no empty check, so an empty batch still reaches rasterize
     * with a count of 0.
     */
    final void submitBatchAt(SceneBuffer workVertexList, int i) {
        collectVertices(workVertexList, false);
        currentWorker().rasterize(this, vertexIndices, extraInts, indexScratch,
                                  shortBuffer,
                                  workVertexList.nodes.size(false));
    }

    final boolean isPaused() {
        return false;
    }

    final ConfigBundle createDefaultConfigBundle() {
        return new ConfigBundle(0, strings[5], 1, strings[4], 0L);
    }

    /**
     * Each new surface is queued so releaseSurfaces and dispose reach it later; it becomes current
     * only when passed to setTargetSurface.
     */
    final NativeSurface newTarget(int format) {
        NativeSurface surface = new NativeSurface(this, format);
        queue.add(surface, 34);
        return surface;
    }

    final native void b(int i, int i_27_, int i_28_, int i_29_,
                                    double d);

    final native void da(int i, int i_30_, int i_31_,
                                         int[] is);

    private final native void AA(short tileIndex, short width, int type, byte paddingLeft,
                                           byte paddingTop, int paddingBottom, boolean paddingRight, byte xShift, byte yShift,
                                           byte flags, byte info, boolean separateBuffer, boolean sharedBuffer, boolean hasAlpha,
                                           boolean hasExternal, boolean isLateInit, byte bufferId, boolean dirty, boolean hasReference, int refVersion);

    final native void EA(int x, int y, int radius, int color);

    final void setClipRect(int x, int y, int width, int height, int i_38_,
                         int i_39_) {
        wa(x, y, width, height, i_38_, i_39_);
    }

    final native int E();

    final native void K(int[] clip);

    final void clearStream
        (int i, int i_45_, int i_46_, int i_47_, int i_48_, int i_49_,
         RenderTarget target, int i_51_, int i_52_, int i_53_, int i_54_,
         int i_55_) {
        /* empty */
    }

    final void drawDashedLine
        (int x0, int y0, int x1, int y1, int color, int mode,
         int dash, int gap, int offset) {
        /* empty */
    }

    /**
     * Has the same canvas precondition as presentRegions.
     */
    final void present(int x, int y) throws ErrorWrapper2 {
        if (canvasBinding == null)
            throw new IllegalStateException(strings[0]);
        canvasBinding.present(x, y);
    }

    final native void ZA
        (int i, float f, float f_65_, float f_66_, float f_67_, float f_68_);

    final RenderBuffer getDefaultState() {
        return defaultState;
    }

    final native void ya();

    final native void U(int x, int y, int length, int color,
				 int mode);

    final native void f(int i, int i_73_);

    /**
     * If the canvas being detached is the current one, it is unset first, so native code drops the
     * binding before the binding is detached and closed. A null canvas throws NullPointerException
     * at hashCode, and a canvas with no cached binding only gets the first check.
     */
    final void detachCanvas(Canvas canvas) {
        try {
        if (canvasBinding != null && canvasBinding.canvas == canvas)
            setCanvas(null);
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
        CanvasBinding manager = (CanvasBinding) bindingCache.get
                              ((long) canvas.hashCode(), 0);
        try {
        if (manager != null) {
            manager.detach((byte) 86);
            manager.close();
        }
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
    }

    final RenderNode createSimpleSurface(int width, int height, boolean bool) {
        return new NativeDrawer(this, width, height);
    }

    final Tunable createCoordinates(int horizontal, int vertical) {
        return new NativeHandle(horizontal, vertical);
    }

    final boolean isBuffered() {
        return false;
    }

    /**
     * Requests Java garbage collection and finalization, then calls NativeRuntime.collect with the
     * same argument releaseSurfaces uses.
     */
    private final void forceGc() {
        System.gc();
        System.runFinalization();
        NativeRuntime.collect(6884);
    }

    final void createSurface(int i, int i_78_, int i_79_, int i_80_, int i_81_,
                           int i_82_, int i_83_, int i_84_, int i_85_,
                           int i_86_, int i_87_, int i_88_, int i_89_) {
        /* empty */
    }

    final native void Q
	(int i, int i_90_, int i_91_, int i_92_, int i_93_, int i_94_,
	 byte[] is, int i_96_, int i_97_);

    /**
     * A null canvas is ignored. A cached binding is resized, and if the canvas is the current one
     * setCanvas runs again so native code receives the binding after the resize.
     */
    final void updateCanvas(Canvas canvas, int width, int height) {
        try {
        if (canvas == null)
            return;
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
        CanvasBinding manager = (CanvasBinding) bindingCache.get
                              ((long) canvas.hashCode(), 0);
        if (manager != null)
            manager.resize(canvas, width, height);
        try {
        if (canvasBinding != null && canvas == canvasBinding.canvas)
            setCanvas(canvas);
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
    }

    final boolean isClosed() {
        return false;
    }

    final void onResize() {
        /* empty */
    }

    /**
     * The two U calls cover rows y and y+height-1 and the two P calls cover height-2 entries from
     * y+1 at columns x and x+width-1, so each corner is written once. For x=10, y=20, width 5 and
     * height 4, the U calls cover rows 20 and 23 across x 10 to 14, and the P calls cover rows 21
     * and 22 at x 10 and 14.
     */
    final void drawRectOutline(int x, int y, int width, int height,
			 int color, int mode) {
        U(x, y, width, color, mode);
        U(x, y + height - 1, width, color, mode);
        P(x, y + 1, height - 2, color, mode);
        P(x + width - 1, y + 1, height - 2, color, mode);
    }

    final void stopWorker(int workerIndex) {
        workers[workerIndex].detachThread();
    }

    public final native void w(boolean param);

    /**
     * Unlike tryLoadGlyph, this locks the engine rather than the device and has no enabled check;
     * it returns false only when no resource opens, and otherwise passes the resource fields
     * straight to AA.
     */
    private final boolean tryLoadTile(short tileIndex) {
        synchronized (this) {
            Resource metrics
                = device.openResource(tileIndex, (byte) -97);
            if (metrics == null)
                return false;
            AA(tileIndex, metrics.color, metrics.type, metrics.scaleX,
                       metrics.scaleY, metrics.alpha, metrics.repeat, metrics.speedU,
                       metrics.speedV, metrics.blendMode, metrics.effect, metrics.opaque,
                       metrics.smooth, metrics.mipmapped, metrics.clampU, metrics.clampV,
                       metrics.effectParam, metrics.lit, metrics.animated, metrics.combineMode);
            return true;
        }
    }

    final native void pa();

    final native void aa
        (int x, int y, int width, int height, int color, int mode);

    final void flushAll() {
        /* empty */
    }

    /**
     * Like createFont, createShape and createModel, this hands over whatever currentTarget
     * setTargetSurface last set, which is null until one is set.
     */
    final RenderTarget createMask(int width, int height, int[] starts,
                                   int[] lengths) {
       return new NativeSynthVoice(this, currentTarget, width, height, starts, lengths);
    }

    private final native void N(int indexCount, int[] indices, float[] weights);

    final RenderBuffer getCurrentState() {
        return currentState;
    }

    /**
     * Passes the native ids of the renderer's drawer and surface to n; anything that is not a
     * NativeRenderer fails the cast with ClassCastException.
     */
    final void linkSurfaces(Reconfigurable renderer) {
        NativeRenderer nativeRenderer
            = (NativeRenderer) renderer;
        n(nativeRenderer.drawer.nativeid, nativeRenderer.surface.nativeid);
    }

    final native int XA();

    /**
     * If any glyph has an alpha mask, IllegalArgumentException with strings[6] is thrown in either
     * mode. Otherwise mono selects a NativeRasterizer2 and non-mono a NativeSampleVoice, both
     * bound to the current target. An empty glyph array passes the scan.
     */
    final TextureBase createFont
	(FontMetrics fontMetrics, GlyphData[] glyphData, boolean mono) {
        int[] widths = new int[glyphData.length];
        int[] heights = new int[glyphData.length];
        boolean hasAlphaMask = false;
        for (int i = 0; i < glyphData.length; i++) {
            widths[i] = glyphData[i].width;
            heights[i] = glyphData[i].height;
            if (glyphData[i].alphaMask != null)
                hasAlphaMask = true;
        }
        if (mono) {
            try {
            if (hasAlphaMask) {
                throw new IllegalArgumentException(strings[6]);
            }
            } catch (IllegalArgumentException iae) {
                throw (iae);

            }
            return (new NativeRasterizer2
                    (this, currentTarget, fontMetrics, glyphData, null));
        }
        try {
        if (hasAlphaMask) {
            throw new IllegalArgumentException(strings[6]);
        }
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
        return (new NativeSampleVoice(this, currentTarget, fontMetrics, glyphData,
                                          null));
    }

    final boolean isHeadless() {
        return false;
    }

    /**
     * The first time a canvas hash code is seen, a reflective call is tried (method strings[2] on
     * class strings[3], with true), any failure is ignored, and a new binding is created and
     * cached. For a cached binding, a resize happens only when the width or height differs. This
     * does not make the canvas current; setCanvas does that.
     */
    final void bindCanvas(Canvas canvas, int width, int height) {
        CanvasBinding manager
            = (CanvasBinding) bindingCache.get((long) canvas.hashCode(), 0);
        if (manager == null) {
            try {
                /* Optional reflective call on the canvas; any failure is ignored. */
                Class.forName(strings[3]).getMethod(strings[2],
                        boolean.class).invoke(canvas, Boolean.valueOf(true));
            } catch (Exception e) { }
            manager = new CanvasBinding(this, canvas, width, height);
            bindingCache.put(-94, manager, canvas.hashCode());
        } else if (manager.width != width || manager.height != height)
            manager.resize(canvas, width, height);
    }

    final native void P(int x, int y, int length,
                                      int color, int mode);

    /**
     * Order matters: the library must load before NativeRuntime.init and MA, begin sets needsFlush
     * so dispose will end it, and the workers exist before worker 0 is attached. With a null
     * canvas the engine is left with no binding. Any Throwable, including a failed library load,
     * releases the device and is rethrown as a plain RuntimeException without the original cause.
     */
    public Engine
	(Canvas canvas, RenderDevice renderDevice, int width, int height) {
        super(renderDevice);
        try {
            if (!NativeLoader.load(-112, strings[1]))
                throw new RuntimeException("");
            NativeRuntime.init(-24163);
            MA(device, 0, 0);
            NativeRuntime.begin(false, false, true);
            needsFlush = true;
            // Two separate state objects: defaultState is kept for getDefaultState, while the
            // other becomes current and its id is passed to native code by setCurrentState.
            defaultState = new NativeGlState();
            setCurrentState(new NativeGlState());
            createWorkers(1);
            startWorker(0);
            try {
            if (canvas == null)
                return;
            } catch (IllegalArgumentException iae) {
                throw (iae);

            }
            bindCanvas(canvas, width, height);
            setCanvas(canvas);
        } catch (Throwable throwable) {
            releaseDevice(-1);
            throw new RuntimeException();
        }
    }

    final RenderBuffer createState() {
        return new NativeGlState();
    }

    final DisplayBuffer createDisplayBuffer(int i, int i_109_, int i_110_,
                                        int i_111_, int i_112_, int i_113_) {
        return null;
    }

    /**
     * Builds the drawer from the glyph's palette, pixel indices and alpha mask, with offset 0 and
     * the glyph width passed twice, then applies its offsets and right and bottom padding as
     * insets.
     */
    final RenderNode createFromDescriptor
        (GlyphData glyphData, boolean alpha) {
        RenderNode sprite = new NativeDrawer
                                         (this, glyphData.palette,
                                          glyphData.pixelIndices, glyphData.alphaMask,
                                          0, glyphData.width,
                                          glyphData.width, glyphData.height);
        sprite.setInsets(glyphData.offsetX, glyphData.offsetY,
                                          glyphData.padRight, glyphData.padBottom);
        return sprite;
    }

    /**
     * Both tile dimensions are set before the check, so with more than one worker the
     * IllegalStateException still leaves the new size for the next createWorkers. Otherwise the
     * workers are rebuilt with the new tile size and worker 0 is reattached.
     */
    final void setTileSize(int size) {
        try {
        tileWidth = size;
        tileHeight = size;
        if (workerCount > 1)
            throw new IllegalStateException(strings[7]);
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
        createWorkers(workerCount);
        startWorker(0);
    }

    final void submitStream
	(int i, int i_114_, int i_115_, int i_116_, int i_117_, int i_118_,
	 RenderTarget target, int i_120_, int i_121_) {
        Z(i, i_114_, i_115_, i_116_, i_117_, i_118_,
                     (target), i_120_, i_121_);
    }

    final native void C(boolean param);

    final boolean supportsResize() {
        return true;
    }

    private final native void va(NativeSurface target);

    final void rejectOperation(int i) {
        throw new IllegalStateException();
    }

    /**
     * Copies the current canvas's width and height into dimensions[0] and dimensions[1]; this
     * needs a bound canvas and an array of at least two entries.
     */
    final void getSize(int[] dimensions) {
        Dimension canvasSize = canvasBinding.canvas.getSize();
        dimensions[0] = canvasSize.width;
        dimensions[1] = canvasSize.height;
    }

    final void onPause() {
        /* empty */
    }

    final boolean isReadyToDraw() {
        return true;
    }

    final native void la();

    final native void F(int param, int param2);

    /**
     * Only a NativeGlState is accepted; its nativeid is passed to ma so native code uses the same
     * state this field records.
     */
    final void setCurrentState(RenderBuffer state) {
        currentState = state;
        ma(((NativeGlState) state).nativeid);
    }

    /**
     * Runs the native collector and d(i) first, then calls r on every queued surface in queue
     * order.
     */
    final void releaseSurfaces(int i) {
        NativeRuntime.collect(6884);
        d(i);
        for (NativeSurface surface = (NativeSurface) queue.first(7);
             surface != null;
             surface = (NativeSurface) queue.next(false))
            surface.r();
    }

    final native int r(int param1, int param2, int param3,
                                     int param4, int param5, int param6,
                                     int param7);

    final native void xa(float param);

    final void startWorker(int workerIndex) {
        workers[workerIndex].attachThread();
    }

    final native void DA(int param1, int param2, int param3,
                                     int param4);

    private final native void FA();

    final native void za
        (int x0, int y0, int x1, int y1, int color);

    final Shape createShape
        (int sizeX, int sizeY, int[][] ranges, int[][] vertexLists, int groupCount,
         int i_126_, int i_127_) {
        return new NativeShape(this, currentTarget, sizeX, sizeY, ranges, vertexLists,
                         groupCount, i_126_, i_127_);
    }

    final native int JA(int param1, int param2, int param3,
				   int param4, int param5, int param6);

    private final native void Z
	(int param, int param1, int param2, int param3, int param4, int param5,
	 RenderTarget target, int param7, int param8);

    final native int[] Y();

    final boolean isAccelerated() {
        return true;
    }

    /**
     * Replaces the whole worker array; each new worker receives tileHeight then tileWidth, and
     * none is attached until startWorker runs.
     */
    final void createWorkers(int count) {
        workerCount = count;
        workers = new NativeRasterizer[workerCount];
        for (int i = 0; i < workerCount; i++)
            workers[i]
                = new NativeRasterizer(this, tileHeight, tileWidth);
    }

    /**
     * Releases the device and then, when a native peer id is set, the peer itself; being
     * synchronized, it cannot interleave with other synchronized code on this engine such as
     * tryLoadTile.
     */
    protected final synchronized void finalize() {
        try {
        releaseDevice(-1);
        if (nativeid != 0L)
            NativeRuntime.release(this, 0);
        } catch (IllegalArgumentException iae) {
            throw (iae);

        }
    }

    /**
     * Looks up the binding cached by bindCanvas. For a canvas that was never bound the lookup
     * gives null, and native code then receives null just as it does for an explicit null canvas.
     */
    final void setCanvas(Canvas canvas) {
        if (canvas != null) {
            canvasBinding = ((CanvasBinding)
                                         bindingCache.get
                                         ((long) canvas.hashCode(), 0));
            t(canvasBinding);
        } else {
            canvasBinding = null;
            t(null);
        }
    }

    private final native void wa
        (int param3, int param4, int param5, int param6, int param9,
         int param8);

    final native void KA
	(int left, int top, int right, int bottom);

    /**
     * Records the surface for the factories that read currentTarget and passes it to va.
     */
    final void setTargetSurface(NativeSurface target) {
        currentTarget = target;
        va(target);
    }

    /**
     * Sends the current canvas's cached binding again; throws NullPointerException when no canvas
     * is set.
     */
    final void rebindCanvas() {
        setCanvas(canvasBinding.canvas);
    }

    final Entity createModel
	(Mesh mesh, int a, int b, int c, int d) {
        return new NativeModel(this, currentTarget, mesh, a, b,
                                         c, d);
    }

    final native void GA(int i);

    /**
     * Runs on the worker whose thread is the calling thread and passes workerIndex through as an
     * argument; it has the same calling-thread rule as submitBatch.
     */
    final void dispatchWorker
        (int workerIndex, int srcX, int srcY, int dstX, int dstY, int width,
         int height) {
        currentWorker().renderTile
            (this, workerIndex, srcX, srcY, dstX, dstY, width, height);
    }

    final native int M();

    /**
     * Packs five ints per light into indexBuffer in the order x, y, z, range, colour, and keeps
     * intensity apart in weights[i]; two lights fill indexBuffer[0..9] and weights[0..1]. Because
     * indexBuffer is the same array as vertexIndices, this overwrites collected vertex
     * coordinates.
     */
    final void setLights(int count, BufferEntry[] entries) {
        int index = 0;
        for (int i = 0; i < count; i++) {
            indexBuffer[index++] = (entries[i]).getX(-85);
            indexBuffer[index++] = (entries[i]).getY((byte) -52);
            indexBuffer[index++] = (entries[i]).getZ(255);
            indexBuffer[index++] = (entries[i]).getRange(511);
            weights[i] = (entries[i]).getIntensity(126);
            indexBuffer[index++] = (entries[i]).getColor(-1);
        }
        N(count, indexBuffer, weights);
    }

    final native void H(int i, int i_143_, int i_144_,
				       int[] is);

    final native int I();

    final native int[] na
        (int param10, int param11, int param12, int param13);

    final void onRestore() {
        /* empty */
    }

    /**
     * Both values are masked to their low 20 bits, then b ^ (a & b) keeps the bits set in the
     * second value and clear in the first. For example 0b1100 and 0b1010 give 0b1010 ^ 0b1000 =
     * 0b0010.
     */
    final int maskPair(int i, int i_145_) {
        i &= 1048575;
        i_145_ &= 1048575;
        return i_145_ ^ i & i_145_;
    }

    final Marker createFrame(int width, int height) {
        return createSimpleSurface(width, height, false);
    }

    final boolean isRetained() {
        return true;
    }

    /**
     * Walks the batch from first until next returns null. For each node it writes three
     * coordinates to vertexIndices, so node n fills entries 3n to 3n+2, and one entry each to
     * extraInts, shortBuffer and indexScratch, narrowing scale to short. The arrays hold 8191
     * nodes, and an 8192nd throws ArrayIndexOutOfBoundsException. The counts are not returned;
     * callers pass the list size to rasterize instead.
     */
    private final void collectVertices
        (SceneBuffer workVertexList, boolean withFlags) {
        int vertexCount = 0;
        int colorCount = 0;
        int indexCount = 0;
        int scaleCount = 0;
        int byteCount = 0;
        SceneNode2 vertex = (SceneNode2) workVertexList.nodes.first(7);
        while (vertex != null) {
            try {
            vertexIndices[vertexCount++] = vertex.x;
            vertexIndices[vertexCount++] = vertex.y;
            vertexIndices[vertexCount++] = vertex.z;
            extraInts[colorCount++] = vertex.color;
            shortBuffer[scaleCount++] = (short) vertex.scale;
            indexScratch[indexCount++] = vertex.kind;
            if (withFlags)
                byteBuffer[byteCount++] = vertex.flags;
            } catch (IllegalArgumentException iae) {
                throw (iae);

            }
            vertex = (SceneNode2) workVertexList.nodes
                                              .next(false);
        }
    }

    private final native void t(CanvasBinding canvasManager);

    /**
     * Converts the string to a char array and XORs its single char with '\'' only when the length
     * is exactly one; longer arrays pass through unchanged.
     */
    private static char[] toKeyedChars(String str) {
        char[] chs = str.toCharArray();
        if (chs.length == 1) chs[0] ^= '\'';
        return chs;
    }

    /**
     * XORs each char in place with a five-char key chosen by index modulo 5, so index 5 reuses the
     * key char of index 0, then interns the result so equal strings share one instance.
     */
    private static String fromKeyedChars(char[] chs) {
        for (int i = 0, length = chs.length; length > i; ++i)
            chs[i] ^= switch (i % 5) {
            case 0 -> 'K';
            case 1 -> '\021';
            case 2 -> '\"';
            case 3 -> 'V';
            default -> '\'';
            };
        return new String(chs).intern();
    }
}
