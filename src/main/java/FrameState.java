/** Holds the current frame state value that RenderBuffer.applyState sets. */
final class FrameState {
	static int current;
	/**
	 * Static like current, so every reader shares one count.
	 */
	static int frames;
}
