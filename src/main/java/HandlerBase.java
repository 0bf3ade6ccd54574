/** A handler of callbacks that forwards them to its host. */
abstract class HandlerBase {
	/**
	 * Fixed at construction; every callback goes to this host.
	 */
	final HandlerHost owner;

	HandlerBase(HandlerHost owner) {
		this.owner = owner;
	}
}
