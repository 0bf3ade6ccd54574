/**
 * Declares device operations: capability checks, building int and float arrays from mode and size
 * parameters, a size query and opening a typed resource. Implementations supply all behavior.
 */
interface RenderDevice {

	boolean isEnabled(boolean brightness, int capability);

	int[] createSampleArray(int array,
			byte arrayMode, float arrayMask, int static_type, int bufferType,
			boolean bufferMode);

	public int[] createMaskArray(int array, int arrayMode, int mask,
			int bufferSize, boolean f, float index_array);

	public float[] createFloatArray(float array, int arrayMode,
			int bufferSize, int bufferType, boolean f, int offset);

	int getSize(int comparator);
	
	Resource openResource(int resourceType, byte resourceCategory);

}
