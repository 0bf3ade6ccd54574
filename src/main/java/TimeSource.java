/**
 * Reports System.nanoTime, or the fixed value -75 when flag is true.
 */
public final class TimeSource extends TimerBase {

    public TimeSource() {
        @SuppressWarnings("unused") long uselessDummy = System.nanoTime();
    }

    final long currentNanos(boolean flag) {
        return flag ? -75L : System.nanoTime();
    }
}
