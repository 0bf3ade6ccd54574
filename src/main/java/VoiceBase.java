/**
 * mixSamples either renders count samples into dst from offset while running, or hands the same
 * count to advance; subclasses supply both and may override the default maxVolume of 255.
 */
abstract class VoiceBase extends Linkable {

    AbstractWidget source;
    volatile boolean running = true;
    int sampleCount;
    VoiceBase next;

    abstract void advance(int count);

    final void mixSamples(int[] dst, int offset, int count) {
        if (running) {
            render(dst, offset, count);
        } else {
            advance(count);
        }
    }

    abstract int getActiveState();

    abstract void render(int[] dst, int offset, int count);

    abstract VoiceBase getSourceUnit();

    abstract VoiceBase getMixer();

    int maxVolume() {
        return 255;
    }

    public VoiceBase() {
    }
}
