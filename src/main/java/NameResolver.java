/**
 * Declares one method that builds a String from a ResolveContext, a long id and int values.
 */
interface NameResolver {

	public abstract String describe(ResolveContext context, long id, byte check, int[] values);
}
