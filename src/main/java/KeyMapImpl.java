import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sound resources through javax.microedition.media, one player per channel. A sound
 * that cannot be played (no audio device, an unknown format) is skipped.
 */
public class KeyMapImpl implements KeyMap {
	private int[] ids;
	private int[] loops;
	private byte[][] sounds;
	private int[] playing = new int[1];
	private Player[] players = new Player[1];
	private boolean enabled;

	public KeyMapImpl(GameScreen screen, int count) {
		ids = new int[count];
		loops = new int[count];
		sounds = new byte[count][];
	}

	public void define(int slot, int id, int loops, int flags) {
		ids[slot] = id;
		this.loops[slot] = loops;
	}

	public boolean isActive(int slot) {
		for (int channel = 0; channel < players.length; channel++) {
			if (playing[channel] == slot && players[channel] != null
					&& players[channel].getState() == Player.STARTED) {
				return true;
			}
		}
		return false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void trigger(int channel, int slot) {
		release(channel);
		if (!enabled) {
			return;
		}
		try {
			if (sounds[slot] == null) {
				sounds[slot] = ResourceDecoder.open(ids[slot]);
			}
			Player player = Manager.createPlayer(new ByteArrayInputStream(sounds[slot]), "audio/midi");
			player.setLoopCount(loops[slot]);
			player.start();
			players[channel] = player;
			playing[channel] = slot;
		} catch (Throwable e) {
			System.out.println("sound " + slot + " skipped: " + e);
		}
	}

	public void release(int channel) {
		if (players[channel] != null) {
			players[channel].close();
			players[channel] = null;
		}
	}
}
