/** The base of a playable sound resource (SampleData); voices keep theirs in {@link VoiceBase#source}. */
abstract class AbstractWidget {
}
