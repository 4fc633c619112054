/*
 * Reads private fields by reflection to check startSound against the sound bank. With sound off
 * nothing plays. A sound that is already playing keeps the same player object in slot 0 when
 * started again, and stopSound ends it.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest {
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void soundOffPlaysNothingAndAPlayingSoundIsNotRestarted() throws Exception {
		GameScreen game = Emulator.newGame();
		KeyMap sounds = (KeyMap) field(game, "soundBank");
		game.soundsOn = false;
		game.startSound(10);
		assertFalse(sounds.isPlaying(10));

		game.soundsOn = true;
		game.startSound(10);
		assertTrue(sounds.isPlaying(10));
		Object playing = ((Object[]) field(sounds, "players"))[0];
		game.startSound(10);
		assertSame(playing, ((Object[]) field(sounds, "players"))[0]);
		game.stopSound();
		assertFalse(sounds.isPlaying(10));
	}
}
