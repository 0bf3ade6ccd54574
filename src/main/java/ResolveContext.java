/** What a NameResolver resolves names in. */
final class ResolveContext {
}
