import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void theMidletReachesTheMainMenu() throws Exception {
		GameScreen game = Emulator.newGame();
		assertEquals(11, game.game.SCREEN);
		Emulator.press(game, -6);
		assertEquals(0, game.game.SCREEN);
		// FIRE on the splash is not kept for the title
		Emulator.press(game, -5);
		Emulator.frames(game, 100);
		assertEquals(10, game.game.SCREEN);
		Emulator.press(game, -5);
		assertEquals(1, game.game.SCREEN);
	}
}
