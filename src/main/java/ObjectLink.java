final class ObjectLink extends Linkable {
    Renderable target;
}
