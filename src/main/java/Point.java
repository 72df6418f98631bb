/**
 * Mutable integer coordinate pair whose fields are read and written directly.
 */
public final class Point {
	public int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
