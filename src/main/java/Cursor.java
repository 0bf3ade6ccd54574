/** The map element type under the pointer (-1 none). */
final class Cursor {
	/**
	 * -1, the default, means no element is hovered.
	 */
	static int hoveredIndex = -1;
}
