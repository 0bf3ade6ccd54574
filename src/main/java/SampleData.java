/**
 * Sample bytes with flags, a start and end position and a wrapped flag; serializeWith passes the
 * samples, flags and both positions through a Serializer and stores the results.
 */
final class SampleData extends AbstractWidget {

    int flags;
    byte[] samples;
    int start;
    int end;
    boolean wrapped;

    final SampleData serializeWith(Serializer serializer) {
        samples = serializer.convertBytes((byte) 135, samples);
        flags = serializer.convertInt(-56, flags);
        // Equal positions are converted once and stay equal. Distinct ones that convert to the
        // same value get start lowered by one, so 10 and 11 both mapping to 5 become 4 and 5.
        if (start == end) {
            start = end = serializer.convertOffset(start, (byte) 112);
        } else {
            start = serializer.convertOffset(start, (byte) 108);
            end = serializer.convertOffset(end, (byte) 108);
            if (start == end) {
                start--;
            }
        }
        return this;
    }

    SampleData(int flags, byte[] data, int start, int end) {
        this.flags = flags;
        this.samples = data;
        this.start = start;
        this.end = end;
    }

    SampleData(int flags, byte[] data, int start, int end, boolean wrapped) {
        this.flags = flags;
        this.samples = data;
        this.start = start;
        this.end = end;
        this.wrapped = wrapped;
    }
}
