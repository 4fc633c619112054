import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BaseCanvasTest {
	/**
	 * On the splash (0), which acts on no key: a press is seen by the frame after it and by no
	 * other, a tap between two frames once; a flush forgets a key held down until it is pressed again.
	 */
	@Test
	public void keysBecomeTheCodesTheNextFrameReads() throws Exception {
		GameScreen game = Emulator.newGame();
		Emulator.press(game, -7);
		assertEquals(0, game.game.SCREEN);
		int[] keys = {-6, -7, Canvas.KEY_NUM5, Canvas.KEY_NUM7, -8, Canvas.KEY_POUND};
		for (int i = 0; i < keys.length; i++) {
			game.keyPressed(keys[i]);
		}
		int all = 1 << 27 | 1 << 29 | 1 << 21 | 1 << 23 | 1 << 10 | 1 << 3;
		assertEquals(all, game.getHeldKeys());
		assertEquals(0, game.getFrameKeys());
		Emulator.frames(game, 1);
		assertTrue(game.game.isLeftSoftKeyPressed() && game.game.isRightSoftKeyPressed() && game.game.isSelectPressed());
		assertTrue(game.game.isClearPressed() && game.game.isDeletePressed() && game.game.isBackPressed());
		Emulator.frames(game, 1);
		assertEquals(0, game.getFrameKeys());
		assertEquals(all, game.getHeldKeys());

		game.game.flushKeys(0);
		assertEquals(0, game.getHeldKeys());
		game.keyReleased(-6);
		game.keyPressed(-6);
		assertEquals(1 << 27, game.getHeldKeys());
		game.keyPressed(Canvas.KEY_NUM2);
		game.keyReleased(Canvas.KEY_NUM2);
		Emulator.frames(game, 1);
		assertEquals(1 << 27 | 1 << 18, game.getFrameKeys());
		Emulator.frames(game, 1);
		assertEquals(0, game.getFrameKeys());
	}

	/** A missing pack (60), a pack of another version (62) and an image that is no PNG (61). */
	@Test
	public void aMissingOrBrokenResourceStopsTheCallerWithItsName() throws Exception {
		Emulator.boot();
		String[] names = {"RP60.rp", "pack:61, file:0", "RP62.rp"};
		for (int pack = 60; pack <= 62; pack++) {
			try {
				ResourceDecoder.getImage(pack << 10);
				fail("RP" + pack + " was read");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(names[pack - 60]));
			}
		}
	}
}
