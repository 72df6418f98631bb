/**
 * Mutable integer coordinate pair whose fields are read and written directly.
 */
public final class Point3 {
	public int x, y;
	/** Height above the ground; 0 for points on the pitch. */
	public int z;

	public Point3(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
