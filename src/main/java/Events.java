/** The particle sets in use; the frame loop advances them. */
final class Events {
	/**
	 * The field is final, so the holder is never replaced; only its contents change.
	 */
	static final MapBounds entitySets = new MapBounds();
}
