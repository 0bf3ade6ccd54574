/** How many entries of {@code ActiveNodeIndices.indices} are in use. */
final class ActiveNodes {
	/**
	 * Only indices[0] to indices[count - 1] hold live entries; 0 means no node is active.
	 */
	static int count;
}
