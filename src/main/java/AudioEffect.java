/**
 * Base for linkable effects that process a sample buffer and can be reset.
 */
abstract class AudioEffect extends Linkable
{

    int pendingSamples;

    abstract int process(SampleBuffer rightSamples);

    abstract void reset();

    public AudioEffect()
    {
    }
}
