interface RenderDevice {

	boolean isTextureReady(boolean brightness, int capability);

	int[] getPixels(int array,
			byte arrayMode, float arrayMask, int static_type, int bufferType,
			boolean bufferMode);

	public int[] getPackedPixels(int array, int arrayMode, int mask,
			int bufferSize, boolean f, float index_array);

	public float[] createFloatArray(float array, int arrayMode,
			int bufferSize, int bufferType, boolean f, int offset);

	int getSize(int comparator);
	
	Resource getTexture(int resourceType, byte resourceCategory);

}
