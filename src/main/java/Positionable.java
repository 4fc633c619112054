/**
 * Contract for shown, sized and moved objects that step through frames.
 */
public interface Positionable {
	public void setVisible(boolean visible);
	public void setBounds(int x, int y, int width, int height);
	public void moveTo(int sx, int sy);
	public void setFrame(int frame);
	public boolean isFrameShown(int frame);
}
