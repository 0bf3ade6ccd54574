/** Hands the sound channels their driver. */
final class DriverSource {
	private final SoundDriver driver = new SoundDriver();

	/**
	 * Every call returns the same driver, the one made with this source.
	 */
	Object getDriver(int dummy) {
		return driver;
	}
}
