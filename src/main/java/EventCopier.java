/** Makes a copy of an event. */
abstract class EventCopier {
	abstract GameEvent copyEvent(byte dummy, GameEvent event);
}
