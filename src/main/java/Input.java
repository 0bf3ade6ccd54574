/** Whether the pointer is over the world map (above 0). */
final class Input {
	static int hoverState;
}
