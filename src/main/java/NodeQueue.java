/** A wall or wall decoration of a LinkedNode tile. */
class NodeQueue extends CanvasTarget {
}
