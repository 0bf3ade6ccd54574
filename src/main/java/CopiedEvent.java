/** An event made by copying another one's source, payload and target. */
final class CopiedEvent extends GameEvent {
	/**
	 * Passes source, payload and target to GameEvent as they are.
	 */
	CopiedEvent(Object source, Object payload, Object target) {
		super(source, payload, target);
	}
}
