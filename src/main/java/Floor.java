/**
 * A floor of type 1 (Vorbis I specification, section 7), read from the shared setup. For each block
 * decode() reads the packet's curve points and synthesize() multiplies the spectrum by the curve
 * drawn through them.
 */
final class Floor {
	/**
	 * Indexed by multiplier - 1. The largest y, range - 1, times the multiplier stays within
	 * INVERSE_DB (85 * 3 = 255).
	 */
	private static final int[] RANGES = { 256, 128, 86, 64 };
	/** Steps of 140/256 dB up to 1.0 at 255. */
	private static final float[] INVERSE_DB = new float[256];

	static {
		// Worked values: i = 255 gives 1.0 and i = 0 gives about 1.07e-7.
		for (int i = 0; i < 256; i++)
			INVERSE_DB[i] = (float) Math.pow(10.0, (i - 255) * 7 / 256.0);
	}

	private final int[] partitionClass;
	private final int[] classDimensions;
	private final int[] classSubclasses;
	private final int[] classMasterbook;
	private final int[][] subclassBooks;
	private final int multiplier;
	private final int[] xList;
	private final int[] lowNeighbor;
	private final int[] highNeighbor;
	/** Point indices in order of rising x. */
	private final int[] order;
	private final int[] y;
	private final boolean[] step2;

	Floor() {
		BlockDecoder.readBits(16);
		partitionClass = new int[BlockDecoder.readBits(5)];
		int classes = 0;
		for (int i = 0; i < partitionClass.length; i++) {
			partitionClass[i] = BlockDecoder.readBits(4);
			// One more than the highest class named, so unnamed class numbers below it still get
			// entries.
			classes = Math.max(classes, partitionClass[i] + 1);
		}
		classDimensions = new int[classes];
		classSubclasses = new int[classes];
		classMasterbook = new int[classes];
		subclassBooks = new int[classes][];
		for (int c = 0; c < classes; c++) {
			classDimensions[c] = BlockDecoder.readBits(3) + 1;
			classSubclasses[c] = BlockDecoder.readBits(2);
			if (classSubclasses[c] != 0)
				classMasterbook[c] = BlockDecoder.readBits(8);
			subclassBooks[c] = new int[1 << classSubclasses[c]];
			for (int j = 0; j < subclassBooks[c].length; j++)
				subclassBooks[c][j] = BlockDecoder.readBits(8) - 1;
		}
		multiplier = BlockDecoder.readBits(2) + 1;
		int rangeBits = BlockDecoder.readBits(4);
		int values = 2;
		for (int i = 0; i < partitionClass.length; i++)
			values += classDimensions[partitionClass[i]];
		xList = new int[values];
		// Points 0 and 1 are the ends, x 0 and 2^rangeBits, so every later point has both
		// neighbours.
		xList[1] = 1 << rangeBits;
		for (int i = 0, n = 2; i < partitionClass.length; i++) {
			for (int j = 0; j < classDimensions[partitionClass[i]]; j++)
				xList[n++] = BlockDecoder.readBits(rangeBits);
		}
		lowNeighbor = new int[values];
		highNeighbor = new int[values];
		// For each point, the nearest earlier x below and above it; an earlier point at the same x
		// is neither.
		for (int i = 2; i < values; i++) {
			int low = 0;
			int high = 1;
			for (int j = 0; j < i; j++) {
				if (xList[j] < xList[i] && xList[j] > xList[low])
					low = j;
				if (xList[j] > xList[i] && xList[j] < xList[high])
					high = j;
			}
			lowNeighbor[i] = low;
			highNeighbor[i] = high;
		}
		order = new int[values];
		// Insertion sort of indices by x. Equal x keep their index order, and order[0] stays point
		// 0 at x 0.
		for (int i = 1; i < values; i++) {
			int j = i;
			for (; j > 0 && xList[order[j - 1]] > xList[i]; j--)
				order[j] = order[j - 1];
			order[j] = i;
		}
		y = new int[values];
		step2 = new boolean[values];
	}

	/** Reads this block's points; false when the packet marks the floor unused. */
	final boolean decode() {
		if (BlockDecoder.readBit() == 0)
			return false;
		int range = RANGES[multiplier - 1];
		int bits = BitMath.bitLength(0, range - 1);
		y[0] = BlockDecoder.readBits(bits);
		y[1] = BlockDecoder.readBits(bits);
		int offset = 2;
		for (int i = 0; i < partitionClass.length; i++) {
			int c = partitionClass[i];
			int cbits = classSubclasses[c];
			int cval = cbits > 0 ? BlockDecoder.codebooks[classMasterbook[c]].decodeEntry() : 0;
			for (int j = 0; j < classDimensions[c]; j++) {
				// Each point takes the low cbits of cval as its subclass; cbits 2 and cval 0b1101
				// give subclasses 1 then 3.
				int book = subclassBooks[c][cval & (1 << cbits) - 1];
				cval >>>= cbits;
				y[offset++] = book >= 0 ? BlockDecoder.codebooks[book].decodeEntry() : 0;
			}
		}
		// Each point is stored as its distance from the line through its two neighbours.
		step2[0] = step2[1] = true;
		for (int i = 2; i < y.length; i++) {
			int low = lowNeighbor[i];
			int high = highNeighbor[i];
			int predicted = renderPoint(xList[low], y[low], xList[high], y[high], xList[i]);
			int val = y[i];
			int highRoom = range - predicted;
			int lowRoom = predicted;
			// Twice the nearer distance to 0 or range. Range 256 and predicted 200 give highRoom
			// 56, lowRoom 200 and room 112.
			int room = Math.min(highRoom, lowRoom) * 2;
			// A zero value takes the prediction and is drawn only if a later point marks it as a
			// neighbour.
			step2[i] = val != 0;
			if (val == 0) {
				y[i] = predicted;
				continue;
			}
			step2[low] = step2[high] = true;
			// Past room, values count outward on the wider side only; val 120 gives 200 - 120 + 56
			// - 1 = 135.
			if (val >= room)
				y[i] = highRoom > lowRoom ? val - lowRoom + predicted : predicted - val + highRoom - 1;
			else
				y[i] = (val & 1) != 0 ? predicted - (val + 1) / 2 : predicted + val / 2;
		}
		return true;
	}

	/** Multiplies v[0..n) by the curve through the points of the last decode(). */
	final void synthesize(float[] v, int n) {
		int lx = 0;
		int ly = y[0] * multiplier;
		for (int k = 1; k < order.length; k++) {
			int i = order[k];
			// Only flagged points bend the curve; the others are passed over.
			if (step2[i]) {
				int hy = y[i] * multiplier;
				renderLine(lx, ly, xList[i], hy, v, n);
				lx = xList[i];
				ly = hy;
			}
		}
		// Past the last point the curve stays flat up to n.
		if (lx < n)
			renderLine(lx, ly, n, ly, v, n);
	}

	private static int renderPoint(int x0, int y0, int x1, int y1, int x) {
		// Rounding uses the absolute difference, so rising and falling lines truncate alike.
		int offset = Math.abs(y1 - y0) * (x - x0) / (x1 - x0);
		return y1 < y0 ? y0 - offset : y0 + offset;
	}

	/** Bresenham's line from (x0, y0) up to x1, each point scaling v at x below n. */
	private static void renderLine(int x0, int y0, int x1, int y1, float[] v, int n) {
		int dy = y1 - y0;
		int adx = x1 - x0;
		// For dy -7 and adx 2: base -3, sy -4, and ady is 7 - 6 = 1.
		int base = dy / adx;
		int sy = dy < 0 ? base - 1 : base + 1;
		int ady = Math.abs(dy) - Math.abs(base) * adx;
		int yv = y0;
		int err = 0;
		// x1 itself is left for the next segment, so no x is scaled twice.
		if (x0 < n)
			v[x0] *= INVERSE_DB[yv];
		for (int x = x0 + 1; x < Math.min(x1, n); x++) {
			err += ady;
			if (err >= adx) {
				err -= adx;
				yv += sy;
			} else {
				yv += base;
			}
			v[x] *= INVERSE_DB[yv];
		}
	}
}
