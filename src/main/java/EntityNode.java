/** A link of a LinkedNode's chain of scene objects. */
final class EntityNode {
	EntityNode next;
	Sprite sprite;

	/** Drops this link from its chain. */
	void unlink(int dummy) {
		next = null;
		sprite = null;
	}
}
