abstract class VoiceBase extends Linkable {

    AbstractWidget buffer;
    volatile boolean running = true;
    int sampleCount;
    VoiceBase next;

    abstract void setVolume(int i);

    final void mixSamples(int[] dst, int offset, int count) {
        if (running) {
            processSamples(dst, offset, count);
        } else {
            setVolume(count);
        }
    }

    abstract int readOffset();

    abstract void processSamples(int[] dst, int dst_offset, int sample_count);

    abstract VoiceBase copyFilter();

    abstract VoiceBase cloneFilter();

    int maxVolume() {
        return 255;
    }

    public VoiceBase() {
    }
}
