/**
 * Wraps a throwable as an unchecked exception, with a context message.
 */
final class ErrorWrapper extends RuntimeException {
	private ErrorWrapper(Throwable cause, String context) {
		super(context, cause);
	}

	static final ErrorWrapper wrap(Throwable cause, String context) {
		return new ErrorWrapper(cause, context);
	}
}
