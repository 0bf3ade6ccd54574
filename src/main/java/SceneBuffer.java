/** A batch of points (SceneNode2) that a toolkit draws in one go (Engine.submitBatch). */
final class SceneBuffer {
	LinkQueue nodes = new LinkQueue();
}
