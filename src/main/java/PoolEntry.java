/** An entry of the pool that TextureLoader.refillPool fills afresh. */
final class PoolEntry {
}
