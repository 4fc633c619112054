/*
 * Boots the emulator with a debug JAD that sets debugKeysProperty to "1", then checks that NUM7
 * jumps to level 24 and that POUND steps forward, from 24 around to 0 and then to 1. Because
 * Emulator.boot does nothing after its first call, the JAD only takes effect if this is the first
 * test to boot.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DebugKeysTest {
	static void toBoard(GameScreen game) {
		for (int i = 0; i < 100 && game.game.SCREEN != 9; i++) {
			Emulator.frames(game, 1);
		}
		assertEquals(9, game.game.SCREEN);
	}

	@Test
	public void withThePropertyCBackAndClearStepThroughTheLevelsAndWrap() throws Exception {
		Emulator.boot("--propertiesjad", "debug.jad");
		GameScreen game = ClassicTest.levelZeroBoard(0);
		assertEquals("1", game.debugKeysProperty);
		Emulator.press(game, Canvas.KEY_NUM7);
		assertEquals(24, game.level);
		toBoard(game);
		Emulator.press(game, Canvas.KEY_POUND);
		assertEquals(0, game.level);
		toBoard(game);
		Emulator.press(game, Canvas.KEY_POUND);
		assertEquals(1, game.level);
		assertEquals(16, game.game.SCREEN);
	}
}
