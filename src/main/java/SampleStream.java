/** A static holder's type (SilentInputStream.sampleStream); no members are used. */
final class SampleStream {
}
