/**
 * Two methods with one eight-argument signature, six ints and two flags.
 */
interface Reconfigurable {
	public void configure(int x, int y, int width, int height, int cx, int cy, boolean behind, boolean redraw);

	public void reconfigure(int x, int y, int width, int height, int cx, int cy, boolean behind, boolean redraw);
}
