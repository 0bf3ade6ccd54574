import java.util.ArrayList;

/** The map areas found at a point. */
final class ObjectList {
	final ArrayList<WorldObject> objects = new ArrayList<>();

	final void add(int dummy, WorldObject object) {
		// Insertion order is kept, and duplicates are kept too.
		objects.add(object);
	}
}
