/** The map element type the player picked to find (-1 none). */
final class OwnSelection {
	/**
	 * -1 means nothing is selected.
	 */
	static int selectedId = -1;
}
