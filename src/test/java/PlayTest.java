import org.junit.Test;

public class PlayTest {
	@Test
	public void play() throws Exception {
		for (int seed : new int[] {0, 4, 5, 25, 12}) {
			GameScreen g = ClassicTest.levelZeroBoard(seed);
			String seen = ClassicTest.play(g, 40);
			System.out.println("## seed " + seed + seen + " end " + g.game.SCREEN + " score " + g.game.score);
		}
	}
}
