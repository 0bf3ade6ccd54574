/*
 * Builds a bitmap font from 256 glyph bitmaps. The constructor packs them into one square texture
 * atlas, laid out as a 16 by 16 grid. It also writes one textured quad per glyph into a vertex
 * buffer, in glyph code order. Drawing a character binds that texture and sets the blend setup for
 * alpha-only or colored glyphs. It then translates the model matrix to the position and draws the
 * glyph's four vertices. renderGlyph wraps such a draw between setting and clearing a target mask.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;

final class BitmapFont extends TextureBase {

	final void renderGlyph(char c, int x, int y, int color, boolean outline, RenderTarget target, int targetX, int targetY) {
		// The mask is cleared again right after drawing, so later draws are not clipped to this
		// target.
		device.setMask(target, targetX, targetY);
		fa(c, x, y, color, outline);
		device.setMask(null, 0, 0);
	}
	
	/**
	 * Expects at least 256 glyph entries, none null, each with pixel indices covering width times
	 * height entries; colored fonts also need a palette.
	 */
	BitmapFont(RenderEngine device, FontMetrics metrics, GlyphData[] glyphs, boolean transparent) {
		super(device, metrics);
		this.device = device;

		// determine maximum width/height of glyphs
		int dimension = 0;
		for (int i = 0; i < 256; i++) {
			GlyphData data = glyphs[i];

			if (data.height > dimension) {
				dimension = data.height;
			}
			if (data.width > dimension) {
				dimension = data.width;
			}
		}
		// Each grid cell is as large as the biggest glyph width or height, so the atlas side is 16
		// cells; a biggest dimension of 12 gives a 192 by 192 texture.
		dimension *= 16;

		// create bitmap texture
		if (transparent) {
			byte[] pixels = new byte[dimension * dimension];
			for (int i = 0; i < 256; i++) {
				GlyphData data = glyphs[i];
				int height = data.height;
				int width = data.width;
				// Offset of the cell's top-left pixel at column i % 16 and row i / 16, each cell
				// being dimension / 16 wide; for i = 17 and dimension 192 this is 12 + 12 * 192 =
				// 2316.
				int p = i % 16 * dimension / 16 + i / 16 * dimension / 16
						* dimension;
				int q = 0;

				if (data.alphaMask == null) {
					byte[] pixelMask = data.pixelIndices;
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							// Without an alpha mask, any nonzero index becomes fully opaque (0xFF)
							// and index 0 fully clear.
							pixels[p++] = (byte) (pixelMask[q++] == 0 ? 0 : -1);
						}
						// Skips the rest of the atlas row so p lands at the start of the glyph's
						// next row inside its cell.
						p += dimension - width;
					}
				} else {
					byte[] alphaMask = data.alphaMask;
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							pixels[p++] = alphaMask[q++];
						}
						p += dimension - width;
					}
				}
			}

			if (!device.supportsTextureFormat(PixelFormat.ALPHA, true, Capability.UNSIGNED_BYTE)) {
				int[] intPixels = new int[pixels.length];
				for (int i = 0; i < pixels.length; i++) {
					// The byte is sign-extended, so an opaque -1 becomes 0xFF000000: alpha in the
					// top byte, black color below.
					intPixels[i] = pixels[i] << 24;
				}
				texture = device.createTexture(intPixels, false, (byte) 47, dimension, dimension);
			} else {
				texture = device.createAlphaTexture(pixels, false, false, dimension, dimension,
						PixelFormat.ALPHA);
			}
			alphaOnly = true;
		} else {
			int[] pixels = new int[dimension * dimension];
			for (int i = 0; i < 256; i++) {
				GlyphData data = glyphs[i];
				int[] colorMask = data.palette;
				byte[] alphaMask = data.alphaMask;
				byte[] pixelMask = data.pixelIndices;
				int height = data.height;
				int width = data.width;
				int p = i % 16 * dimension / 16 + i / 16 * dimension / 16
						* dimension;
				int q = 0;

				if (alphaMask != null) {
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							// Per-pixel alpha goes in the top byte, combined with the palette
							// color looked up by the unsigned index.
							pixels[p++] = alphaMask[q] << 24
									| colorMask[pixelMask[q] & 0xFF];
							q++;
						}
						p += dimension - width;
					}
				} else {
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							byte pixel;
							if ((pixel = pixelMask[q++]) != 0) {
								pixels[p++] = 0xFF000000
										| colorMask[pixel & 0xFF];
							} else {
								// Index 0 keeps the zero the array starts with, which is fully
								// transparent.
								p++;
							}
						}
						p += dimension - width;
					}
				}
			}

			texture = device.createTexture(pixels, false, (byte) -57, dimension,
					dimension);
			alphaOnly = false;
		}
		// Nearest filtering avoids blending texels from neighbouring cells into a glyph's edges.
		texture.setFilterMode(SamplerState.NEAREST, false);

		vertexBuffer = device.createVertexBuffer(false, false);
		// 20480 bytes is 256 glyphs times four vertices times 20 bytes, the five floats written
		// per vertex below.
		vertexBuffer.allocate((byte) -119, 20, 20480);
		// A null lock moves to the next try and a failed unlock refills the whole buffer; after
		// four failed tries the constructor returns without a filled buffer.
		for (int tries = 0; tries < 4; tries++) {
			Buffer buffer = vertexBuffer.lock(true, (byte) 189);
			if (buffer == null) {
				continue;
			}

			// fill vertex buffer
			Stream stream = device.openStream(70, buffer);
			// These scales turn atlas pixel positions into the texture's coordinate range as
			// reported by the surface.
			float scaleX = texture.scaleFactor((float) dimension, -97)
					/ ((float) dimension);
			float scaleY = texture.getRatio(17, (float) dimension)
					/ ((float) dimension);
			for (int i = 0; i < 256; i++) {
				GlyphData data = glyphs[i];
				int height = data.height;
				int width = data.width;
				int offsetY = data.offsetY;
				int offsetX = data.offsetX;
				float bitmapX = i % 16 * dimension / 16;
				float bitmapY = i / 16 * dimension / 16;
				float u1 = bitmapX * scaleX;
				float v1 = bitmapY * scaleY;
				float u2 = (bitmapX + width) * scaleX;
				float v2 = (bitmapY + height) * scaleY;
				// the stream's byte order decides which writer is used
				if (Stream.b()) {
					// Each quad is four vertices of x, y, z, u, v: top-left, bottom-left,
					// bottom-right, top-right, an order that suits a triangle fan. Positions hold
					// only the glyph offsets and size, so the model matrix supplies the screen
					// location.
					stream.b((float) offsetX);
					stream.b((float) offsetY);
					stream.b(0.0f);
					stream.b(u1);
					stream.b(v1);
					stream.b((float) offsetX);
					stream.b((float) (offsetY + height));
					stream.b(0.0f);
					stream.b(u1);
					stream.b(v2);
					stream.b((float) (offsetX + width));
					stream.b((float) (offsetY + height));
					stream.b(0.0f);
					stream.b(u2);
					stream.b(v2);
					stream.b((float) (offsetX + width));
					stream.b((float) offsetY);
					stream.b(0.0f);
					stream.b(u2);
					stream.b(v1);
				} else {
					stream.a((float) offsetX);
					stream.a((float) offsetY);
					stream.a(0.0f);
					stream.a(u1);
					stream.a(v1);
					stream.a((float) offsetX);
					stream.a((float) (offsetY + height));
					stream.a(0.0f);
					stream.a(u1);
					stream.a(v2);
					stream.a((float) (offsetX + width));
					stream.a((float) (offsetY + height));
					stream.a(0.0f);
					stream.a(u2);
					stream.a(v2);
					stream.a((float) (offsetX + width));
					stream.a((float) offsetY);
					stream.a(0.0f);
					stream.a(u2);
					stream.a(v1);
				}
			}
			stream.a();
			if (vertexBuffer.unlock((byte) -126))
				break;
		}
	}

	/**
	 * Draws a single character at the specified position on the current
	 * rendering target with the specified color
	 * @param c
	 *            character to draw
	 * @param x
	 *            horizontal position
	 * @param y
	 *            vertical position
	 * @param color
	 *            color to draw with
	 * @param luminance
	 * 			  use the alpha texture blend setup even for a colored font
	 */
	final void fa(char c, int x, int y, int color, boolean luminance) {
		device.prepareDraw(118);
		device.bindTexture(false, texture);
		// Alpha-only textures carry no color, so the constant color is fed into the combine step
		// to tint the glyph; colored fonts modulate their texture color directly.
		if (alphaOnly || luminance) {
			device.setCombineModes(BlendMode.MODULATE, BlendMode.REPLACE, 0);
			device.setCombineSource(TextureUnit.CONSTANT, 11, 0);
			device.setConstantColor(-69, color);
		} else {
			device.setCombineModes(BlendMode.MODULATE, BlendMode.MODULATE, 0);
		}
		device.getModelMatrix(255).setTranslation(x, y, 0);
		device.applyModelMatrix((byte) -64);
		device.bindVertexBuffer((byte) 117, 0, vertexBuffer);
		device.setVertexFormat(0, device.texturedVertexFormat);
		// Quad c starts at vertex c * 4, and its fan of two triangles covers those four vertices,
		// so c must be below 256.
		device.drawPrimitives(8, c * 4, 2, PrimitiveType.TRIANGLE_FAN);
		if (alphaOnly || luminance) {
			// Restores the combine source so the constant color does not carry into later draws.
			device.setCombineSource(TextureUnit.PREVIOUS, 11, 0);
		}
	}

	/**
	 * Render device
	 */
	private RenderEngine device;

	/**
	 * Indicates if the texture holds only alpha values
	 */
	private boolean alphaOnly;

	/**
	 * Texture with bitmaps
	 */
	private RenderSurface texture;

	/**
	 * Vertex buffer with one quad per glyph
	 */
	private NativeBufferChannel vertexBuffer;

	
}
