/** An effect on one face of a model: which face, which definition, its flags. */
final class PlaneEntry {
	/**
	 * An index into the model's faces.
	 */
	int faceIndex;
	int definitionId;
	int flags;
}
