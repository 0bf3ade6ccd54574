/** The screen boxes of a drawn map element, its icon's and its label's, kept for hit tests. */
final class RenderRequest extends Linkable {
	int spriteMinX;
	int spriteMaxX;
	int spriteMinY;
	int spriteMaxY;
	int labelMinX;
	int labelMaxX;
	int labelMinY;
	int labelMaxY;

	/**
	 * The state is not kept. Every box starts at 0 until it is set.
	 */
	RenderRequest(EntityState state) {
	}
}
