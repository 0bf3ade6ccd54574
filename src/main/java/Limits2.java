/**
 * Holds two shared static integers: one set to 2, one left at zero until assigned.
 */
final class Limits2 {

	static int channelCount = 2;

	static int maxDepth;

	
}
