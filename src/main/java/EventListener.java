/**
 * Callback for a change to an Event and for the selection of an index.
 */
interface EventListener {
	void onChange(Event event, boolean flag);
	void onSelect(int selectorIndex);
}
