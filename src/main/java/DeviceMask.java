/** The device toolkit's clip mask: an alpha texture, 255 where drawing may go. */
final class DeviceMask extends RenderTarget {
	/**
	 * Final, so a mask keeps the same texture for its whole life.
	 */
	final DeviceTexture texture;

	DeviceMask(DeviceTexture texture) {
		this.texture = texture;
	}
}
