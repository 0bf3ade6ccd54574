/**
 * Draws a node's texture as an overlay and holds the owner and font references for one overlay.
 * drawOverlay fetches the texture through Graphics.toolkit and clips to the node's rectangle. In
 * display modes below 3 it draws a copy rotated by camera yaw, and it then draws the plain image
 * unless style 0 suppresses it. Each method rethrows failures through ErrorWrapper.wrap, with the
 * call's arguments appended to a strTable prefix.
 */
final class OverlayDrawer {
	static short cachedShort;
	static boolean initialized;
	FontMetrics source = null;
	static Archive spriteCache;
	static int drawCount;
	TextureBase owner = null;
	private static final String[] strTable = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

	static {
		initialized = false;
	}

	public static void clearCache(int guard) {
		try {
			spriteCache = null;
			if (guard == 4096) {
				return;
			}
			clearCache(-71);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(strTable[3]).append(guard).append(')').toString());
		}
	}

	static final void drawOverlay(int mode, int y, LinkNode node, int x) {
		try {
			drawCount++;
			// With no texture, nothing is drawn and only drawCount changes.
			Texture texture = node.getTexture(Graphics.toolkit, -19511);
			if (texture == null) {
				return;
			}
			// x - -node.width equals x + node.width, so the clip covers exactly the node's box.
			Graphics.toolkit.KA(x, y, x - -node.width, node.height + y);
			boolean rotatedOnly = false;
			// ~displayMode > -4 holds only when displayMode is below 3; example: 2 gives -3 > -4,
			// while 3 gives -4, which fails.
			if (~Settings2.displayMode > -4) {
				Draw2D.renderer.drawRotatedImageAt(x + node.width / 2.0F, node.height / 2.0F + y, 4096, ((int) -Input2.cameraYaw & 0x3fff) << -97335006, texture.image, x, y);
				// style 0 shows only the rotated image
				rotatedOnly = client.overlayStyle == 0;
			}
			// In display mode 3 and above, only this plain image is drawn.
			if (!rotatedOnly) {
				Graphics.toolkit.A(-16777216, texture.image, x, y);
			}
			if (mode >= 38) {
				return;
			}
			drawOverlay(117, 89, null, -67);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(strTable[2]).append(mode).append(',').append(y).append(',').append(node == null ? strTable[0] : strTable[1]).append(',').append(x).append(')').toString());
		}
	}

	OverlayDrawer(TextureBase owner) {
		try {
			this.owner = owner;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(strTable[4]).append(owner == null ? strTable[0] : strTable[1]).append(')').toString());
		}
	}

	OverlayDrawer(TextureBase owner, FontMetrics source) {
		try {
			this.source = source;
			this.owner = owner;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrap(e, new StringBuffer(strTable[4]).append(owner == null ? strTable[0] : strTable[1]).append(',').append(source == null ? strTable[0] : strTable[1]).append(')').toString());
		}
	}

	/**
	 * A single-character input is XORed with one key before the five-key pass in decodeString.
	 */
	private static char[] decodeChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x3d;
		}
		return cs;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5, then interns the result.
	 */
	private static String decodeString(char[] cs) {
		int length = cs.length;
		char[] work = cs;
		for (int i = 0; (length = length) > i; i++) {
			char[] current = work;
			int index = i;
			char ch = current[index];
			int key;
			switch(i % 5) {
				case 0:
					key = 72;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 61;
					break;
			}
			current[index] = (char) (ch ^ key);
		}
		return new String(work).intern();
	}
}
