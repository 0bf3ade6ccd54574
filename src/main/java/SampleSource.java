/** A static holder's type (SilentInputStream.sampleSource); no members are used. */
final class SampleSource {
	/**
	 * All three arguments are ignored; the instance keeps no state.
	 */
	SampleSource(String a, String b, int c) {
	}
}
