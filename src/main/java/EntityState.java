/** A map element placed on the world map: its type, its tile and, once projected, its screen point. */
final class EntityState extends Linkable {
	int index;
	int mapX;
	int mapY;
	int screenX;
	int screenY;
	boolean active;

	/**
	 * Only the type is set; the map and screen points start at 0 and active starts false.
	 */
	EntityState(int index) {
		this.index = index;
	}
}
