/** A static holder's type (SilentInputStream.sampleBuffer) and AudioEffect.process's argument; no members are used. */
final class SampleBuffer {
	/**
	 * Both arguments are ignored; the instance keeps no state.
	 */
	SampleBuffer(int a, int b) {
	}
}
