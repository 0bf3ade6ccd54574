/** An event: what it comes from, what it carries and what it is for. */
class GameEvent {
	Object source;
	Object target;
	/**
	 * Only the payload is fixed at construction; source and target can be reassigned.
	 */
	private final Object payload;

	GameEvent(Object source, Object payload, Object target) {
		this.source = source;
		this.payload = payload;
		this.target = target;
	}

	final Object getPayload(int dummy) {
		return payload;
	}
}
