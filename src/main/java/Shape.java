/** A ground patch built from a height grid (the native toolkit's is NativeShape). */
abstract class Shape {
	int sizeX;
	int sizeY;
	int[][] heightMap;

	/**
	 * The type argument is not stored; heightMap is kept by reference, not copied.
	 */
	Shape(int sizeX, int sizeY, int type, int[][] heightMap) {
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.heightMap = heightMap;
	}
}
