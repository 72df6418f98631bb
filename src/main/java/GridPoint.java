// Coordinate point data object
public final class GridPoint {

	/**
	 * Holds the x passed to the constructor.
	 */
	public int column;

	/**
	 * Holds the y.
	 */
	public int row;

	public GridPoint(final int x, final int y) {
		this.column = x;
		this.row = y;
	}
}
