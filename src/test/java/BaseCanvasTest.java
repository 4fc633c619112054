import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BaseCanvasTest {
	@Test
	public void aSlotComesBackAsWritten() throws Exception {
		GameScreen game = Emulator.newGame();
		BaseCanvas.writeBuffer = new byte[32];
		BaseCanvas.writePos = 0;
		BaseCanvas.writeByte((byte) -3);
		BaseCanvas.writeInt(-123456789);
		BaseCanvas.writeBoolean(true);
		BaseCanvas.writeString("Zoë");
		byte[] written = BaseCanvas.writeBuffer.clone();
		game.writeSlot(2, BaseCanvas.writeBuffer);

		BaseCanvas.readStream = game.openSlot(2);
		BaseCanvas.readPos = 0;
		assertArrayEquals(written, BaseCanvas.readStream);
		assertEquals(-3, BaseCanvas.readByte());
		assertEquals(-123456789, BaseCanvas.readInt());
		assertTrue(BaseCanvas.readBoolean());
		assertEquals("Zoë", BaseCanvas.readString());
		assertEquals(null, game.openSlot(3));
	}

	@Test
	public void keysBecomeTheCodesTheScreensRead() throws Exception {
		GameScreen game = Emulator.newGame();
		game.keyPressed(-6);
		assertTrue(game.game.isActionPressed());
		game.keyPressed(-7);
		assertTrue(game.game.isSpecialPressed());
		game.keyPressed(Canvas.KEY_NUM5);
		assertTrue(game.game.isAnyActionPressed());
		game.keyPressed(Canvas.KEY_NUM7);
		assertTrue(game.game.isClearPressed());
		game.keyPressed(-8);
		assertTrue(game.game.isConfirmPressed());
		game.keyPressed(Canvas.KEY_POUND);
		assertTrue(game.game.isBackPressed());
		assertEquals(1 << 27 | 1 << 29 | 1 << 21 | 1 << 23 | 1 << 10 | 1 << 3, game.pressedKeys());

		game.game.flushKeys(0);
		assertFalse(game.game.isActionPressed() || game.game.isSpecialPressed() || game.game.isAnyActionPressed());
		assertEquals(0, game.pollKey());
		game.keyReleased(-6);
		assertEquals(0, game.pressedKeys() & 1 << 27);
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
