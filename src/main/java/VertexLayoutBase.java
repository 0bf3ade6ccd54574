/** A vertex layout a device toolkit made from streams of vertex elements. */
abstract class VertexLayoutBase {
}
