/**
 * Plain mutable record of per-note values; its constructor sets only index, to zero.
 */
final class NoteData {

	public NoteData() {
		index = 0;
	}

	int index;

	short decay;

	byte flags;

	short sustain;

	int startTime;

	int durationValue;

	int velocity;

	int release;

	short channel;

	short attack;

	short pitch;
}
