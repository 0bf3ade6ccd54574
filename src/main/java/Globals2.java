/** Where the next disposed EntitySet goes in Entity.entitySetPool. */
final class Globals2 {
	static int poolWriteIndex;
}
