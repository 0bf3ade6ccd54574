/** A node of a MapBounds list (SpriteTile, EntitySet). */
class SceneNode2 extends Linkable {
}
