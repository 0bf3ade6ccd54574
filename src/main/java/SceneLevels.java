/** The number of height levels. */
final class SceneLevels {
	/**
	 * Levels run from 0 to count - 1, so 0 to 3 by default.
	 */
	static int count = 4;
}
