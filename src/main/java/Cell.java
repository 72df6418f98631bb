/**
 * Mutable holder of an index, a step that starts at 1, and a selection flag.
 */
public final class Cell {
	public int index;
	public int step;
	public boolean selected;

	public Cell() {
		index = 0;
		step = 1;
	}

}
