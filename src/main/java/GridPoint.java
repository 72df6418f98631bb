// A queued key event: the key code and its type
public final class GridPoint {

	/**
	 * The key code.
	 */
	public int keyCode;

	/**
	 * 0 for a press, 1 for a release.
	 */
	public int type;

	public GridPoint(final int keyCode, final int type) {
		this.keyCode = keyCode;
		this.type = type;
	}
}
