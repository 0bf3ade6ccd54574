/** Camera state the overlay reads (yaw 0..16383 is a full turn). */
final class Input2 {
	static int cameraYaw;
}
