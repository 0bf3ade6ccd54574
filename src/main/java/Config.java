/** Settings: handed to a ResourceCache; {@code poolBits} sizes the particle set pool. */
class Config {
	/** Log2 of the size of the particle set pool. */
	static int poolBits = 4;
}
