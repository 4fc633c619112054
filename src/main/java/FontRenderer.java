import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the phone's own font and one colour, for the scripts the bitmap fonts cannot draw.
 */
public class FontRenderer {
	private Font font;
	private int color;

	public FontRenderer() {
		this(Font.getDefaultFont(), 0);
	}

	private FontRenderer(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	/** A renderer of the system font in the given Font style and RGB colour. */
	public static FontRenderer create(int style, int color) {
		return new FontRenderer(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL), color);
	}

	public void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public int getBaselinePosition() {
		return font.getBaselinePosition();
	}
}
