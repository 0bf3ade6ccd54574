/** Settings for building models: the flags ModelCache builds its models with. */
final class RenderConfig {
	/**
	 * Starts at 0 until set.
	 */
	static int modelFlags;
}
