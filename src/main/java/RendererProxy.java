/*
 * Forwards each draw call unchanged to one RendererImpl that all proxies share, created on first
 * draw.
 */
import javax.microedition.lcdui.Graphics;

public class RendererProxy implements Renderer {
	private static Renderer delegate;
	
	private static Renderer getDelegate() {
		if (delegate == null) {
			delegate = new RendererImpl();
		}
		return delegate;
	}
	
	public void draw(Graphics g, int tx, int ty, int tw, int th, int flags) {
		getDelegate().draw(g, tx, ty, tw, th, flags);
	}
}
