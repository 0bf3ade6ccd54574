/** The level left out of the scene (-1 for none). */
final class SceneState {
	/**
	 * Starts at -1, so no level is left out until it is set.
	 */
	static int hiddenLevel = -1;
}
