/**
 * Builds and draws a per-object shadow or light blob texture. updateLightDirection must run first:
 * from the camera offset or a directional vector it derives the on-screen radius, a power-of-two
 * texture size and elevation and azimuth angles, and drops any old texture. isReady then builds
 * the texture on demand by mode: 0 asks TextureStore for a mask, 1 lights the shared sphere model
 * and adds the shared circle and gradient textures, and 2 renders the loaded mesh for modelId.
 * drawBlob projects the position and draws that texture as a radius-sized square, while the
 * sphere, textures and savedViewport are static and shared by every instance.
 */
final class ModelShadow {
	private int posX;
	private int posY;
	private int posZ;
	private boolean isDirectional;
	private int angleB;
	private int angleA;
	private int azimuth;
	private int elevation;
	private int modelId;
	private int colour;
	private int size;
	private int strength;
	private int mode;
	/**
	 * Set by updateLightDirection to the camera-to-position length (at least 1) for point sources,
	 * and to 1073741823 for directional ones.
	 */
	int distance;
	/**
	 * Side length of the drawn square; below 8 the texture is dropped.
	 */
	private int radius;

	/**
	 * Passed to gfx.K before each render and its four entries to gfx.KA afterwards; being static,
	 * every instance shares it.
	 */
	private static int[] savedViewport = new int[4];
	private static Entity sharedShadowModel;
	private static RenderNode sharedGradientTexture;
	private static RenderNode sharedCircleTexture;
	/**
	 * Null until ensureTexture builds it and reset by every updateLightDirection call, so new
	 * sizes and angles always cause a rebuild.
	 */
	private RenderNode texture;
	private int rollZ;

	public static void releaseStatics() {
		sharedShadowModel = null;
		sharedGradientTexture = null;
		sharedCircleTexture = null;
		savedViewport = null;
	}

	/**
	 * Leaves sharedCircleTexture and savedViewport set, but buildTextures only tests the gradient,
	 * so the next dynamic render rebuilds both textures.
	 */
	static final void releaseSharedModels() {
		sharedShadowModel = null;
		sharedGradientTexture = null;
	}

	/**
	 * Any other mode, a disabled texture in mode 0 or an unloaded mesh in mode 2 leaves texture
	 * null, so false is returned and the next call retries.
	 */
	private final boolean ensureTexture(NetPacket gfx, ModelShadow light) {
		if (texture == null) {
			if (mode == 0) {
				if (TextureStore.provider.isEnabled(false, modelId)) {
					int[] pixels = TextureStore.provider.createMaskArray(size, 8380, modelId, size, false, .7F);
					texture = gfx.createTextureSurface(pixels, 0, size, size, size, true);
				}
			}
			else if (mode == 2) {
				renderStaticShadow(gfx, light);
			} else if (mode == 1) {
				renderDynamicShadow(gfx, light);
			}
		}

		if (texture == null)
			return false;
		return true;
	}

	private static final void buildTextures(NetPacket gfx) {
		if (sharedGradientTexture == null) {
			int[] circleData = new int[16384];
			int[] gradientData = new int[16384];
			int gradStep = 16;
			int falloff = 256;

			// Fills all four quadrants of a 128x128 texture from one 64x64 quadrant
			for (int row = 0; row < 64; row++) {
				int dyv = 64 - row;
				int dy2 = dyv * dyv;
				// cy0 and cx0 are the mirrored row and column, so each pass writes four symmetric
				// pixels.
				int cy0 = 128 - row - 1;
				int rowOff0 = row * 128;
				int rowOff1 = cy0 * 128;

				for (int col = 0; col < 64; col++) {
					int dxv = 64 - col;
					int dx2 = dxv * dxv;
					int cx0 = 128 - col - 1;
					// The shift applies to the sum, giving 256 - d²/16, which is then doubled by
					// *16*192/1536: the corner (d² 8192) gives -512, clamped to 0, and next to the
					// centre (d² 2) gives 512, clamped to 255.
					int intensity = falloff - (dx2 + dy2 << 8) / 4096;
					intensity = intensity * gradStep * 192 / 1536;
					if (intensity < 0)
						intensity = 0;
					else if (intensity > 255)
						intensity = 255;

					// The gradient keeps intensity in the red channel at full alpha; the circle is
					// white with alpha 127 - intensity/2, so 127 at the rim and 0 at the centre.
					int alpha = intensity / 2;
					gradientData[rowOff1 + cx0] = intensity << 16 | -16777216;
					gradientData[rowOff1 + col] = intensity << 16 | -16777216;
					gradientData[rowOff0 + cx0] = intensity << 16 | -16777216;
					gradientData[rowOff0 + col] = intensity << 16 | -16777216;
					circleData[rowOff1 + cx0] = (127 - alpha << 24) | 16777215;
					circleData[rowOff1 + col] = (127 - alpha << 24) | 16777215;
					circleData[rowOff0 + cx0] = (127 - alpha << 24) | 16777215;
					circleData[rowOff0 + col] = (127 - alpha << 24) | 16777215;
				}
			}

			sharedGradientTexture = gfx.createTextureSurface(gradientData, 0, 128, 128, 128, true);
			sharedCircleTexture = gfx.createTextureSurface(circleData, 0, 128, 128, 128, true);
		}
	}

	final boolean updateLightDirection(int camX, int camY, int camZ, int viewRadius) {
		int llx;
		int lly;
		int llz;
		// A point source's offset is scaled to length 256: (300,0,400) has distance 500 and
		// becomes (153,0,204).
		if (!isDirectional) {
			llx = posX - camX;
			lly = posY - camY;
			llz = posZ - camZ;
			int distSq = lly * lly + llx * llx + llz * llz;
			distance = (int) Math.sqrt(distSq);
			if (distance == 0)
				distance = 1;

			llx = (llx << 8) / distance;
			lly = (lly << 8) / distance;
			llz = (llz << 8) / distance;
		} else {
			// A directional source uses its position as the direction.
			distance = 1073741823;
			llx = posX;
			lly = posY;
			llz = posZ;
		}

		// distScale is the length times 256, so the 16-bit shift rescales to length about 256; a
		// length of 0.5 or less gives radius 0.
		int distScale = (int) (Math.sqrt(llx * llx + lly * lly + llz * llz) * 256.0D);
		if (distScale > 128) {
			llx = (llx << 16) / distScale;
			lly = (lly << 16) / distScale;
			llz = (llz << 16) / distScale;
			int baseRadius = viewRadius * strength;
			// viewRadius 512 and strength 100 at distance 400 give 51200/400 = 128; directional
			// sources divide by 1024.
			radius = baseRadius / (isDirectional ? 1024 : distance);
		} else {
			radius = 0;
		}

		if (radius < 8) {
			texture = null;
			return false;
		}

		// The size is bounded through viewRadius as well as radius, and capped at 512.
		int newSize = MathUtils.nextPowerOfTwo(radius, -126);
		if (newSize > viewRadius) {
			newSize = BitUtils.largestPowerOfTwoBelow(viewRadius, -25169);
		}

		if (newSize > 512) {
			newSize = 512;
		}

		if (newSize != size) {
			this.size = newSize;
		}

		// Radians to the 16384-step angle units of the trig tables
		elevation = (int) (Math.asin(lly / 256.0F) * 2607.5945876176133D) & 16383;
		// lly is at scale 256, so 256 gives asin of 1, a quarter turn of 4096 units; the mask
		// wraps negative results into 0..16383.
		azimuth = (int) (Math.atan2(llx, -llz) * 2607.5945876176133D) & 16383;
		texture = null;
		return true;
	}

	/**
	 * The projection read from getProjection is restored at the end, around the gfx.K and gfx.KA
	 * calls on savedViewport.
	 */
	private final void renderDynamicShadow(NetPacket gfx, ModelShadow light) {
		buildShadowModel(gfx);
		buildTextures(gfx);
		gfx.K(savedViewport);
		gfx.KA(0, 0, size, size);
		gfx.clearDepth();
		gfx.aa(0, 0, size, size, -16777216 | this.colour, 0);
		// With no light the vector is (0,0,256); directional lights use the negated position,
		// point lights the vector from this position to the light.
		int lightX = 0;
		int lightY = 0;
		int lightZ = 256;
		if (light != null) {
			if (light.isDirectional) {
				lightX = -light.posX;
				lightY = -light.posY;
				lightZ = -light.posZ;
			} else {
				lightX = light.posX - posX;
				lightY = light.posY - posY;
				lightZ = light.posZ - posZ;
			}
		}

		// The light vector is turned by elevation, then azimuth, using the trig tables with a
		// 14-bit fixed-point shift.
		if (elevation != 0) {
			int sin = Trig.sine[elevation];
			int cos = Trig.cosine[elevation];
			int rotatedY = lightY * cos - lightZ * sin >> 14;
			lightZ = lightY * sin + lightZ * cos >> 14;
			lightY = rotatedY;
		}

		if (azimuth != 0) {
			int sin = Trig.sine[azimuth];
			int cos = Trig.cosine[azimuth];
			int rotatedX = lightZ * sin + lightX * cos >> 14;
			lightZ = lightZ * cos - lightX * sin >> 14;
			lightX = rotatedX;
		}

		Entity model = sharedShadowModel.lookup((byte) 0, 51200, true);
		model.retexture((short) 0, (short) modelId);
		gfx.setAmbientLight(1.0F);
		gfx.setSunLight(16777215, 1.0F, 1.0F, lightX, lightY, lightZ);
		// Fits the model's X extent to size: size 128 and extent 256 give 512, cut to 416 by the
		// 13/16 factor when a colour is set.
		int modelScale = 1024 * size / ((model.getMaxX() - model.getMinX()));
		if (colour != 0) {
			modelScale = modelScale * 13 / 16;
		}

		int[] viewport = gfx.getProjection();
		gfx.setProjection(size / 2, size / 2, modelScale, modelScale);
		gfx.setCamera(gfx.createMatrix());
		ModelMatrix buffer = gfx.createMatrix();
		buffer.translate(0, 0, gfx.getDepthOffset() - model.getMaxDepth());
		model.render(buffer, null, 1024, 1);
		// The circle covers the central 13/16: size 128 gives side 104 at offset 12.
		int centerX = size * 13 / 16;
		int centerY = (size - centerX) / 2;
		sharedCircleTexture.drawRectangleAlpha(centerY, centerY, centerX, centerX, 0, -16777216 | this.colour, 1);
		// texture is created from the area here, before the gfx.aa call and the gradient draw that
		// follow.
		texture = gfx.createDrawer(0, 0, size, size, true);
		gfx.clearDepth();
		gfx.aa(0, 0, size, size, 0, 0);
		sharedGradientTexture.drawRectangleAlpha(0, 0, size, size, 1, 0, 0);
		texture.drawRectangle(0, 0, 1, 0, 3);
		gfx.setProjection(viewport[0], viewport[1], viewport[2], viewport[3]);
		gfx.KA(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
	}

	/**
	 * Unlike the dynamic path, the light vector runs from the light to this position, the angles
	 * are negated, the mesh's own rotation is applied and the light takes colour.
	 */
	private final void renderStaticShadow(NetPacket gfx, ModelShadow light) {
		Mesh mapData = ModelLoader.load((byte) 82, modelId, Archives.models, 0);
		// The mesh is not loaded yet, so texture stays null and the next isReady call tries again.
		if (mapData == null)
			return;
		gfx.K(savedViewport);
		gfx.KA(0, 0, size, size);
		gfx.clearDepth();
		gfx.aa(0, 0, size, size, 0, 0);
		int lightX = 0;
		int lightY = 0;
		int lightZ = 256;
		if (light != null) {
			if (light.isDirectional) {
				lightX = -light.posX;
				lightY = -light.posY;
				lightZ = -light.posZ;
			} else {
				lightX = posX - light.posX;
				lightY = posY - light.posY;
				lightZ = posZ - light.posZ;
			}
		}

		if (elevation != 0) {
			int angle = -elevation & 16383;
			int sin = Trig.sine[angle];
			int cos = Trig.cosine[angle];
			int rotatedY = lightY * cos - lightZ * sin >> 14;
			lightZ = lightY * sin + lightZ * cos >> 14;
			lightY = rotatedY;
		}

		if (azimuth != 0) {
			int angle = -azimuth & 16383;
			int sin = Trig.sine[angle];
			int cos = Trig.cosine[angle];
			int rotatedX = lightZ * sin + lightX * cos >> 14;
			lightZ = lightZ * cos - lightX * sin >> 14;
			lightX = rotatedX;
		}

		gfx.setAmbientLight(1.0F);
		gfx.setSunLight(colour, 1.0F, 1.0F, lightX, lightY, lightZ);
		// Each rotation angle is masked to 0..16383.
		mapData.rotate(angleB & 0x3FFF, 896382350, angleA & 16383, rollZ & 0x3FFF);

		Entity model = gfx.createModel(mapData, 2048, 0, 64, 768);

		int widthX = model.getMaxX() - model.getMinX();
		int widthZ = model.getMaxZ() - model.getMinZ();
		// Fitting the larger of the X and Z extents keeps the whole footprint inside size.
		int modelDim = widthX > widthZ ? widthX : widthZ;
		int modelScale = 1024 * size / (modelDim);
		int[] viewport = gfx.getProjection();
		gfx.setProjection(size / 2, size / 2, modelScale, modelScale);
		gfx.setCamera(gfx.createMatrix());
		ModelMatrix buffer = gfx.getModelMatrix(0);
		buffer.translate(0, 0, gfx.getDepthOffset() - model.getMaxDepth());
		model.render(buffer, null, gfx.getDepthOffset(), 1);
		texture = gfx.createDrawer(0, 0, size, size, true);
		texture.drawRectangle(0, 0, 1, 0, 3);
		gfx.setProjection(viewport[0], viewport[1], viewport[2], viewport[3]);
		gfx.KA(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
	}

	final void drawBlob(NetPacket gfx, int clipLeft, int clipTop, int clipRight, int clipBottom, int x, int y, int viewX,
			int viewY, int viewZ, int alpha) {
		if (texture == null)
			return;
		int[] projected = new int[3];
		// X and Z offsets from the view point are negated and shifted by 16, Y only by 15, then
		// added to the camera transform of the origin.
		int screenX = -(posX - viewX << 16);
		int screenY = posY - viewY << 15;
		int screenZ = -(posZ - viewZ << 16);
		gfx.getCameraTransform().transform(0, 0, 0, projected);
		gfx.project(screenX + projected[0], screenY + projected[1], screenZ + projected[2], projected);
		// Only non-negative depth is drawn; the square is centred on the projected point, skipped
		// unless it overlaps the clip rectangle, and carries alpha in the top byte of white.
		if (projected[2] >= 0) {
			int drawX = projected[0] - radius / 2;
			int drawY = projected[1] - radius / 2;
			if (drawY < clipBottom && drawY + radius > clipTop && drawX < clipRight && drawX + radius > clipLeft) {
				texture.drawRectangleAlpha(drawX, drawY, radius, radius, 0, alpha << 24 | 16777215, 1);
			}
		}
	}

	final boolean isReady(NetPacket gfx, ModelShadow light) {
		if (texture == null) {
			if (!ensureTexture(gfx, light))
				return false;
		}
		return true;
	}

	/**
	 * Vertices 0 and 1 are the poles at y 128 and -128, followed by 25 rings of 23 vertices, 577
	 * in all within the 580 reserved.
	 */
	private static final void buildShadowModel(NetPacket gfx) {
		if (sharedShadowModel == null) {
			Mesh mesh = new Mesh(580, 1104, 1);
			mesh.addTextureMapping((byte) 0, (short) 0, (short) 32767, (short) 1024, (short) 1024, (short) 0, (byte) 0, (byte) 0, 255,
					(short) 1024);
			byte tipAttach = 11;
			mesh.addVertex(0, 128, 0, tipAttach);
			mesh.addVertex(0, -128, 0, tipAttach);
			byte stackSteps = 24;
			int ringCount = 23;

			// Sphere: two pole vertices plus rings of vertices joined into triangle strips
			for (int row = 0; row <= stackSteps; row++) {
				// Rows span 0..8192 and slices 1/24..23/24 of 8192, so slices skip the poles;
				// vertex (row,col) has index 2 + 23*row + col - 1.
				int ringAngle = row * 8192 / stackSteps;
				int ringSin = Trig.sine[ringAngle];
				int ringCos = Trig.cosine[ringAngle];

				for (int col = 1; col < stackSteps; col++) {
					int sliceAngle = col * 8192 / stackSteps;
					int y = Trig.cosine[sliceAngle] >> 7;
					int x = Trig.sine[sliceAngle] * ringSin >> 21;
					int z = Trig.sine[sliceAngle] * ringCos >> 21;
					mesh.addVertex(-x, y, z, tipAttach);
				}

				// Each row links to the previous ring with one face on pole 0, 22 face pairs and
				// one face on pole 1: 46 per row, 24*46 = 1104, exactly the count reserved.
				if (row > 0) {
					int bottomStart = ringCount * row + 2;
					int bottomPrev = bottomStart - ringCount;
					mesh.addFace((byte) 0, (short) 127, (short) 0, 0, (byte) 0, (byte) 0, bottomStart, bottomPrev, (byte) -19);

					for (int m = 1; m < ringCount; m++) {
						int nextPrev = bottomPrev + 1;
						int nextStart = bottomStart + 1;
						mesh.addFace((byte) 0, (short) 127, (short) 0, bottomPrev, (byte) 0, (byte) 0, bottomStart, nextPrev,
								(byte) -51);
						mesh.addFace((byte) 0, (short) 127, (short) 0, nextPrev, (byte) 0, (byte) 0, bottomStart, nextStart,
								(byte) -54);
						bottomPrev = nextPrev;
						bottomStart = nextStart;
					}

					mesh.addFace((byte) 0, (short) 127, (short) 0, bottomStart, (byte) 0, (byte) 0, 1, bottomPrev, (byte) -116);
				}
			}

			mesh.activeVertexCount = mesh.vertexCount;
			mesh.vertexSkins = null;
			mesh.faceSkins = null;
			mesh.faceAlphas = null;
			// 51200 matches the value renderDynamicShadow passes to lookup.
			sharedShadowModel = gfx.createModel(mesh, 51200, 33, 64, 768);
		}
	}

	/**
	 * Only stores parameters; size, radius, angles and texture stay unset until
	 * updateLightDirection runs.
	 */
	ModelShadow(int mode, int modelId, int posX, int posY, int posZ, int strength, int colour, boolean isDirectional,
			int angleA, int angleB, int rollZ) {
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
		this.isDirectional = isDirectional;
		this.modelId = modelId;
		this.colour = colour;
		this.strength = strength;
		this.mode = mode;
		this.angleA = angleA;
		this.angleB = angleB;
		this.rollZ = rollZ;
	}
}
