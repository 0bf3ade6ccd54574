/** The memory pool a texture upload is placed in; callers only hand it on. */
final class MemoryPool {
}
