/** What a handler forwards its callbacks to. */
interface HandlerHost {
	/**
	 * Receives the state its handler hands on.
	 */
	void update(boolean flag, HandlerState state);

	void select(int value, byte dummy);

	void setOption(boolean enabled, int option);
}
