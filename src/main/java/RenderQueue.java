/** The boxes of the map elements drawn (RenderRequest). */
final class RenderQueue {
	/**
	 * One queue for the whole program.
	 */
	static LinkQueue requests = new LinkQueue();
}
