/**
 * Merge matrix & vision
 */
public final class MoveEvaluator {

	// sizes for pick up
	public int width = -1;

	public int height = -1;

	// bounds
	public int left, top, right, bottom;

	// middle of the box
	public int centerX, centerY;

	public int offsetX = 0;

	public int offsetY = 0;

	public int boxWidth, boxHeight;

	public int baseX = 0;

	public int baseY = 0;

	// Samples buffer
	private Direction[] samples;

	/**
	 * Eight direction buckets; each sample adds one to its direction and one to its next
	 * direction.
	 */
	private int[] histogram;

	public int count;

	/**
	 * This form sets width and height, which makes Sprite.canMoveTo use a distance test; the box
	 * fields stay 0.
	 */
	public MoveEvaluator(final int width, final int height) {
		this.count = 0;
		this.width = width;
		this.height = height;
		this.samples = new Direction[10];
		for (int i = 0; i < samples.length; ++i) {
			samples[i] = new Direction();
		}
		histogram = new int[8];
	}

	/**
	 * This form leaves width at -1, which makes Sprite.canMoveTo test points with contains on this
	 * box.
	 */
	public MoveEvaluator(int x, int y, int width, int height) {

		this.count = 0;

		this.left = x;
		this.top = y;
		this.boxWidth = width;
		this.boxHeight = height;
		this.right = x + this.boxWidth;
		this.bottom = y + this.boxHeight;
		this.centerX = x + (this.boxWidth / 2);
		this.centerY = y + (this.boxHeight / 2);

		this.baseX = centerX;
		this.baseY = centerY;

		this.samples = new Direction[10];
		for (int i = 0; i < samples.length; ++i) {
			samples[i] = new Direction();
		}
		histogram = new int[8];
	}

	/**
	 * Once count reaches 9 it stops growing, so each later sample overwrites slot 9 and is sorted
	 * in from there, while the histogram still counts every sample.
	 */
	public final void addSample(final Walker a, final Walker base) {
		samples[count].update(a, base);
		++histogram[samples[count].direction];
		++histogram[samples[count].next];
		if (count > 0) {
			sortSamples();
		}
		if (count < samples.length - 1) {
			++count;
		}
	}

	// keeps samples ordered by ascending cost
	private void sortSamples() {
		// Insertion step: shifts costlier samples up; a sample equal in cost to an existing one
		// lands after it.
		int i;
		Direction sample = samples[count];
		for (i = count - 1; i >= 0 && sample.distance < samples[i].distance; --i) {
			samples[i + 1] = samples[i];
		}
		samples[i + 1] = sample;
	}

	public final void reset() {
		count = 0;
		for (int i = 0; i < histogram.length; ++i) {
			histogram[i] = 0;
		}
	}

	/**
	 * Index 0 is the cheapest sample after sorting; an empty evaluator reports Integer.MAX_VALUE
	 * for any index.
	 */
	public final int getSampleCost(final int index) {
		if (count == 0) {
			return Integer.MAX_VALUE;
		}
		return samples[index].distance;
	}

	/**
	 * Wraps by one turn only, so -1 maps to 7 and 9 maps to 1; indexes below -8 or above 15 fall
	 * outside the histogram.
	 */
	private int countAt(int dir) {
		if (dir > 7) {
			dir = dir - 8;
		} else if (dir < 0) {
			dir = dir + 8;
		}
		return histogram[dir];
	}

	public final int getCount(final int index) {
		return countAt(index);
	}

	// temporary translate
	public final void shift(final int dX, final int dY) {
		this.baseX += dX;
		this.baseY += dY;
		this.offsetX = centerX - baseX;
		this.offsetY = centerY - baseY;
	}

	// aliases of getSampleCost, getCount, shift and addSample
	public final int valueAt(final int index) {
		return getSampleCost(index);
	}

	public final int distanceAt(final int index) {
		return getSampleCost(index);
	}

	public final int weightAt(final int index) {
		return getCount(index);
	}

	public final void translate(final int dX, final int dY) {
		shift(dX, dY);
	}

	public final void aimAt(final int dX, final int dY) {
		shift(dX, dY);
	}

	public final void collect(final Walker a, final Walker base) {
		addSample(a, base);
	}

	/**
	 * Strict test: points on the box edges count as outside.
	 */
	public final boolean contains(final int x, final int y) {
		return x > left && x < right && y > top && y < bottom;
	}
}
