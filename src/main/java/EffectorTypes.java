/** Effector definitions by index (LocInfo.type, ForceEntry.typeIndex). */
final class EffectorTypes {
	/**
	 * Empty until EffectorType.load replaces it, and its slots may be null.
	 */
	static EffectorType[] table = new EffectorType[0];
}
