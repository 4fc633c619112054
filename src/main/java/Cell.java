import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One piece of an image sheet, drawn with its top left corner at the position plus its offset.
 * A cell made by withShowTime blinks: in every period of setBlinkPeriod milliseconds it shows for the
 * first showTime milliseconds only.
 */
public class Cell {
	public int offsetX;
	public int offsetY;
	private Image sheet;
	private int sheetX;
	private int sheetY;
	private int width;
	private int height;
	private int showTime;
	private int period;

	public Cell(Image sheet, int sheetX, int sheetY, int width, int height, int offsetX, int offsetY) {
		this.sheet = sheet;
		this.sheetX = sheetX;
		this.sheetY = sheetY;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/** Flags: 1 mirrors the piece vertically, 2 horizontally. */
	public void draw(Graphics g, int x, int y, int flags) {
		if (period > 0 && System.currentTimeMillis() % period >= showTime) {
			return;
		}
		int transform = (flags & 3) == 3 ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180
				: (flags & 2) != 0 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
				: (flags & 1) != 0 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 : 0;
		g.drawRegion(sheet, sheetX, sheetY, width, height, transform, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	}

	public Cell withShowTime(int showTime) {
		Cell copy = new Cell(sheet, sheetX, sheetY, width, height, offsetX, offsetY);
		copy.showTime = showTime;
		return copy;
	}

	public void setBlinkPeriod(int period) {
		this.period = period;
	}
}
