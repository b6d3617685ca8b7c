package afzkl.development.libmedia.subtitle.model;

/**
 * A rectangle given by its left, right, top and bottom edges, all inclusive pixel positions.
 */
public class Rect2 {

	public final int left;
	public final int right;
	public final int top;
	public final int bottom;

	public Rect2(int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public int width() {
		return right - left + 1;
	}

	public int height() {
		return bottom - top + 1;
	}
}
