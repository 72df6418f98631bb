/**
 * Classifies where body a lies relative to body b as one of eight direction codes, 0 to 7, by
 * comparing y+originX sums and offsetY+originY sums. For example, if a's sums are 10 and 0 and b's
 * are 5 and 10, the first sums give a>=b and the second give a<=b; since 10-0 >= |5-10|, the
 * result is 0. update stores that code, the next code wrapping 7 to 0, and Scoring.score. The
 * static scratch fields are shared by all instances.
 */
public final class Heading {

	public int direction;

	public int nextDirection;

	public int cost;

	private static int aCenter;

	private static int aEdge;

	private static int bCenter;

	private static int bEdge;

	public final void update(final Sprite s, final Sprite p) {
		direction = computeDirection(s, p);
		nextDirection = direction + 1;
		if (nextDirection > 7) {
			nextDirection = 0;
		}
		cost = Scoring.score(s, p);
	}

	public static int computeDirection(final Body a, final Body b) {
		aCenter = a.y + a.originX;
		bCenter = b.y + b.originX;
		bEdge = b.offsetY + b.originY;
		aEdge = a.offsetY + a.originY;
		if (aCenter >= bCenter) {
			if (isRightOverlap()) {
				if (hasRoomRight()) {
					return 0;
				}
				return 1;
			} else {
				if (hasRoomLeft()) {
					return 3;
				}
				return 2;
			}
		} else {
			if (isLeftOverlap()) {
				if (hasRoomRight()) {
					return 7;
				}
				return 6;
			} else {
				if (hasRoomLeft()) {
					return 4;
				}
				return 5;
			}
		}
	}

	private static boolean isRightOverlap() {
		if (aCenter >= bCenter && aEdge <= bEdge) {
			return true;
		}
		return false;
	}

	private static boolean isLeftOverlap() {
		if (aCenter <= bCenter && aEdge <= bEdge) {
			return true;
		}
		return false;
	}

	private static boolean hasRoomRight() {
		if (bEdge - aEdge >= Math.abs(bCenter - aCenter)) {
			return true;
		}
		return false;
	}

	private static boolean hasRoomLeft() {
		if (aEdge - bEdge >= Math.abs(bCenter - aCenter)) {
			return true;
		}
		return false;
	}
}
