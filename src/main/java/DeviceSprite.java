import jagdx.IDirect3DDevice;

/** The device toolkit's sprite: the image in a texture, its colour from the vertices. */
final class DeviceSprite extends TexturedSprite {
	private final GraphicsDevice device;
	private final DeviceTexture texture;

	DeviceSprite(GraphicsDevice device, int[] argb, int width, int height, boolean alpha) {
		super(device, width, height);
		this.device = device;
		texture = (DeviceTexture) device.createTexture(opaque(argb, alpha), false, (byte) 0, width, height);
	}

	/**
	 * Stage 0 gives the texture (op 1), it times the vertex colour (op 0), its alpha times the
	 * colour's (op 3), or the colour over it by the colour's alpha (op 2). Mode 0 blends as 1 does.
	 */
	final void quad(float x1, float y1, float x2, float y2, float x3, float y3, int colorOp, int argb,
			int mode, RenderTarget mask, int maskX, int maskY) {
		IDirect3DDevice d3d = device.d3dDevice;
		// The translation is set to zero and applied before drawing, so no earlier model's offset
		// moves the quad.
		device.prepareDraw(0);
		device.getModelMatrix(0).setTranslation(0, 0, 0);
		device.applyModelMatrix((byte) 0);
		// The mask is set only for this draw and cleared at the end.
		if (mask != null) {
			device.setMask(mask, maskX, maskY);
		}
		device.bindTexture(false, texture);
		d3d.SetTextureStageState(0, 1, colorOp == 0 ? 4 : colorOp == 2 ? 12 : 2);
		d3d.SetTextureStageState(0, 4, colorOp == 0 || colorOp == 3 ? 4 : 2);
		// Colour op 2 needs the extra stage arguments, and they are put back after the draw.
		if (colorOp == 2) {
			d3d.SetTextureStageState(0, 2, 0);
			d3d.SetTextureStageState(0, 3, 2);
		}
		d3d.SetRenderState(20, mode == 2 ? 2 : 6);
		// The ARGB bits travel as a float, so each vertex carries the colour unchanged.
		float color = Float.intBitsToFloat(argb);
		d3d.SetVertexDeclaration(device.spriteVertexFormat.vertexDecl);
		// The fourth corner is x2 + x3 - x1, which completes a parallelogram: (0,0), (10,0) and
		// (0,5) give (10,5). Each vertex is six floats, a stride of 24 bytes.
		d3d.DrawPrimitiveUP(6, 2, new float[] { x1, y1, 0, color, 0, 0, x3, y3, 0, color, 0, 1,
				x2 + x3 - x1, y2 + y3 - y1, 0, color, 1, 1, x2, y2, 0, color, 1, 0 }, 24);
		// Puts back the render and stage states set above, so the next draw does not inherit them.
		d3d.SetRenderState(20, 6);
		d3d.SetTextureStageState(0, 1, 4);
		d3d.SetTextureStageState(0, 4, 4);
		if (colorOp == 2) {
			d3d.SetTextureStageState(0, 2, 2);
			d3d.SetTextureStageState(0, 3, 1);
		}
		if (mask != null) {
			device.setMask(null, 0, 0);
		}
	}
}
