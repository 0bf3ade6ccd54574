/** Base of SceneRenderer2, a source of scene data; no member of it is read. */
abstract class NodeBase {
}
