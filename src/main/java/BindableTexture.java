import jaggl.OpenGL;

/** An OpenGL texture name and the target it binds to. */
abstract class BindableTexture {
	final int target;
	final int id;

	/**
	 * The name is generated here, so an OpenGL context must be current when constructing.
	 */
	BindableTexture(int target) {
		this.target = target;
		int[] ids = new int[1];
		OpenGL.glGenTextures(1, ids, 0);
		id = ids[0];
	}
}
