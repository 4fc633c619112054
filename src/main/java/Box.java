/**
 * A rectangle in pixels, mutable and shared by reference: the board code keeps the same Box in
 * two grids and moves it in place. kind is the material of a collision box (12 to 15 on the board
 * cells) and layer is 4 for a mirrored box, else 3, as Animation.fillBoxes sets them.
 */
public class Box {
	public int x;
	public int y;
	public int width;
	public int height;
	public int kind;
	public int layer;

	/** True when the two boxes overlap; a box of no width or height overlaps nothing. */
	public boolean intersects(Box other) {
		return width > 0 && height > 0 && other.width > 0 && other.height > 0
				&& x < other.x + other.width && other.x < x + width
				&& y < other.y + other.height && other.y < y + height;
	}
}
