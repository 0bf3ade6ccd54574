/**
 * Builds a new CopiedEvent from a GameEvent's source and target and the payload from
 * getPayload(-126).
 */
final class TransformFactory extends EventCopier {

	final GameEvent copyEvent(byte check, GameEvent event) {
		try {
			// throws ArithmeticException unless (31 - check) / 58 is non-zero
			int guard = -25 / ((31 - check) / 58);
			return new CopiedEvent(event.source, event.getPayload(-126), event.target);
		}
		catch (RuntimeException e) {
			throw e;
		}
	}
}
