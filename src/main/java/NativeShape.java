/**
 * Terrain-like Shape whose geometry lives in native code: the constructor hands the height data to
 * native ga, and finalize releases the native side through NativeRuntime when nativeid is nonzero.
 * buildTriangles turns indexed faces into flat per-corner arrays for native U. fillCellData queues
 * a BufferEntry in links and sends its values to native V; both paint-mask methods first collect
 * one intensity per queued entry for native q, then paint every masked cell that lies inside the
 * grid through the engine's current worker. The detailLevel field set by those methods decides
 * which worker call paintCell uses.
 */
final class NativeShape extends Shape implements Renderable {

    /**
     * Used only to reach the current worker for cell and mask drawing.
     */
    private Engine engine;
    long nativeid;
    /**
     * Entries added by fillCellData; the paint methods walk it to build the float array handed to
     * q.
     */
    private LinkQueue links = new LinkQueue();
    /**
     * A negative value makes paintCell use drawCell, a value of zero or more makes it use
     * drawCellAtLevel with that level.
     */
    private int detailLevel = -1;

    final native void YA();

    final native Point fa(int x, int y, Point point);

    protected final void finalize() {
        // A zero nativeid skips release.
        if (nativeid != 0L) {
            NativeRuntime.release(this , 0);
        }
    }

    NativeShape(Engine engine, NativeSurface surface, int sizeX, int sizeY, int[][] heightMap,
                int[][] h, int gouraudType, int textureType, int flat) {
        super(sizeX, sizeY, gouraudType, heightMap);
        this.engine = engine;
        // Passes the heightMap field as set by the Shape constructor, not the parameter itself.
        ga(engine, surface, sizeX, sizeY, this.heightMap, h, gouraudType, textureType, flat);
    }

    final native void CA(Point pos, int x, int y, int w, int h, boolean flag);

    public final native void w(boolean enabled);

    final void buildTriangles(int rx, int ry, int[] vx, int[] vy, int[] vz, int[] vd, int[] fa, int[] fb, int[] fc, int[] fd, int[] fe, int[] gx, int[] gy, int lightA, int lightB,
                              int lightC, boolean hasZ) {
        // Becomes true only when fd is non-null and holds at least one value other than -1.
        boolean anyAssigned = false;
        int index = 0;
        if (fd != null) {
            for (int[] values = fd; index < values.length; ++index) {
                int value = values[index];
                if (value != -1) {
                    anyAssigned = true;
                    break;
                }
            }
        }

        // Expands the per-face indices into three corner entries per face.
        int faceCount = fa.length;
        // Each array has three slots per face, so 2 faces give 6 entries, slots 0 to 2 for face 0
        // and 3 to 5 for face 1; the optional arrays stay null when their source is null.
        int[] cornerX = new int[faceCount * 3];
        int[] cornerZ = new int[faceCount * 3];
        int[] cornerFd = new int[faceCount * 3];
        int[] cornerGx = new int[faceCount * 3];
        int[] cornerGy = new int[faceCount * 3];
        int[] cornerFe = fe != null ? new int[faceCount * 3] : null;
        int[] cornerY = vy != null ? new int[faceCount * 3] : null;
        int[] cornerD = vd != null ? new int[faceCount * 3] : null;
        int corner = 0;

        for (int face = 0; face < faceCount; ++face) {
            int vertexA = fa[face];
            int vertexB = fb[face];
            int vertexC = fc[face];
            cornerX[corner] = vx[vertexA];
            cornerZ[corner] = vz[vertexA];
            // Per-face values (fd, gx, gy, fe) are copied to all three corners, while vx, vz, vy
            // and vd are per-vertex and read through the face's vertex index.
            cornerFd[corner] = fd == null ? -1 : fd[face];
            cornerGx[corner] = gx[face];
            cornerGy[corner] = gy[face];
            if (fe != null) {
                cornerFe[corner] = fe[face];
            }

            if (vy != null) {
                cornerY[corner] = vy[vertexA];
            }

            if (vd != null) {
                cornerD[corner] = vd[vertexA];
            }

            ++corner;
            cornerX[corner] = vx[vertexB];
            cornerZ[corner] = vz[vertexB];
            cornerFd[corner] = fd == null ? -1 : fd[face];
            cornerGx[corner] = gx[face];
            cornerGy[corner] = gy[face];
            if (fe != null) {
                cornerFe[corner] = fe[face];
            }

            if (vy != null) {
                cornerY[corner] = vy[vertexB];
            }

            if (vd != null) {
                cornerD[corner] = vd[vertexB];
            }

            ++corner;
            cornerX[corner] = vx[vertexC];
            cornerZ[corner] = vz[vertexC];
            cornerFd[corner] = fd == null ? -1 : fd[face];
            cornerGx[corner] = gx[face];
            cornerGy[corner] = gy[face];
            if (fe != null) {
                cornerFe[corner] = fe[face];
            }

            if (vy != null) {
                cornerY[corner] = vy[vertexC];
            }

            if (vd != null) {
                cornerD[corner] = vd[vertexC];
            }

            ++corner;
        }

        // Nothing is sent to the native side unless some fd entry differs from -1 or fe was given.
        if (anyAssigned || cornerFe != null) {
            U(rx, ry, cornerX, cornerY, cornerZ, cornerD, cornerFd, cornerFe, cornerGx, cornerGy, lightA, lightB, lightC, hasZ);
        }

    }

    private final native void ga(Engine engine, NativeSurface surface, int x, int y, int[][] vertices, int[][] shade, int model, int palette, int alpha);

    final void paintMaskWithLevel(int rx, int ry, int radius, boolean[][] mask, boolean hasZ, int zLevel, int levelDepth) {
        // Stored before painting so every paintCell call in this pass uses the given level.
        detailLevel = zLevel;
        int n = 0;
        // One float per queued entry, filled in the order first and next return them.
        float[] layers = new float[links.size(false)];

        for (BufferEntry grid = (BufferEntry) links.first(7); grid != null; grid = (BufferEntry) links.next(false)) {
            layers[n++] = grid.getIntensity(94);
        }

        // The layer intensities reach the native side before any cell of this pass is drawn.
        q(layers);

        // The mask covers a 2*radius square whose top-left cell is (rx - radius, ry - radius);
        // with rx 5 and radius 2, dx runs 0 to 3 and cellX 3 to 6, and mask must be at least
        // 2*radius wide in both dimensions.
        for (int dx = 0; dx < radius + radius; ++dx) {
            for (int dy = 0; dy < radius + radius; ++dy) {
                if (mask[dx][dy]) {
                    int cellX = rx - radius + dx;
                    int cellY = ry - radius + dy;
                    // Cells outside 0..sizeX-1 and 0..sizeY-1 are skipped, so the mask may
                    // overhang the grid edges.
                    if (cellX >= 0 && cellX < sizeX && cellY >= 0 && cellY < sizeY) {
                        paintCell(cellX, cellY);
                    }
                }
            }
        }

    }

    final void renderMask(int z, int x, int y, int w, int h, int flags, int r, boolean[][] mask) {
        engine.currentWorker().drawMask(this, z, x, y, w, h, flags, r, mask);
    }

    final native void U(int rx, int ry, int[] vx, int[] vertexOffset, int[] ntriangle, int[] textureId, int[] textureOffset,
                        int[] gx, int[] gy, int[] gz, int colorA, int colorB, int colorC, boolean hasHeight);

    final native void ka(int ix, int iy, int in);

    final native void wa(Point pos, int x, int y, int w, int h, boolean flag);

    private final native void q(float[] values);

    final void paintCell(int x, int y) {
        if (detailLevel < 0) {
            engine.currentWorker().drawCell(this, x, y);
        } else {
            engine.currentWorker().drawCellAtLevel(this, x, y, detailLevel);
        }

    }

    private final native void V(int hashCode, int textureId, int color, int alpha, int skybox, int zoneId, int[] levelData);

    /**
     * Returns true for every argument.
     */
    final boolean isVisible(Point centerWorld, int centerY, int x, int y, int w, boolean h) {
        return true;
    }

    final void fillCellData(BufferEntry data, int[] gx) {
        // Queued before the native call so the next paint pass includes this entry's intensity;
        // the entry's hashCode is passed as its identifier.
        links.add(data , -53);
        V(data.hashCode(), data.getX(-73), data.getY((byte) -49), data.getZ(255), data.getRange(511),
                data.getColor(-1), gx);
    }

    final void paintMaskReset(int x, int y, int radius, boolean[][] mask, boolean distY, int n) {
        // Resetting to -1 makes this pass, and later paintCell calls, use drawCell without a
        // level.
        detailLevel = -1;
        int count = 0;
        float[] layers = new float[links.size(false)];

        for (BufferEntry grid = (BufferEntry) links.first(7); grid != null; grid = (BufferEntry) links.next(false)) {
            layers[count++] = grid.getIntensity(108);
        }

        q(layers);

        for (int dx = 0; dx < radius + radius; ++dx) {
            for (int dy = 0; dy < radius + radius; ++dy) {
                if (mask[dx][dy]) {
                    int cellX = x - radius + dx;
                    int cellY = y - radius + dy;
                    if (cellX >= 0 && cellX < sizeX && cellY >= 0 && cellY < sizeY) {
                        paintCell(cellX, cellY);
                    }
                }
            }
        }

    }
}
