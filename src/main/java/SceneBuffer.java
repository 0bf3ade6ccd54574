/** A batch of particles (SceneNode2 points) that a toolkit draws in one go (Engine.submitBatch). */
final class SceneBuffer {
	/**
	 * Made with the buffer, so nodes is non-null from construction.
	 */
	ParticleBatch nodes = new ParticleBatch();
}
