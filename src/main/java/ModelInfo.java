/** A triangle of a model, by its three vertices, with their transformed positions read back. */
final class ModelInfo {
	int vertexA;
	int vertexB;
	int vertexC;
	int ax;
	int ay;
	int az;
	int bx;
	int by;
	int bz;
	int cx;
	int cy;
	int cz;
}
