/*
 * Stores a resource id and a loop count per entry, reads a sound's bytes on its first play and
 * caches them, and plays each through a MIDI player kept per channel. The arrays hold one channel.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sound resources through javax.microedition.media, one player per channel. A sound
 * that cannot be played (no audio device, an unknown format) is skipped.
 */
public class KeyMapImpl implements KeyMap {
	private int[] resourceIds;
	private int[] loops;
	private byte[][] sounds;
	/**
	 * Holds the entry last started on each channel; isPlaying reads it together with the player's
	 * state.
	 */
	private int[] playingSlots = new int[1];
	private Player[] players = new Player[1];
	private boolean enabled;

	public KeyMapImpl(GameScreen screen, int count) {
		resourceIds = new int[count];
		loops = new int[count];
		sounds = new byte[count][];
	}

	public void define(int slot, int id, int loops, int flags) {
		resourceIds[slot] = id;
		this.loops[slot] = loops;
	}

	public boolean isPlaying(int slot) {
		for (int channel = 0; channel < players.length; channel++) {
			if (playingSlots[channel] == slot && players[channel] != null
					&& players[channel].getState() == Player.STARTED) {
				return true;
			}
		}
		return false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void playSlot(int channel, int slot) {
		// The channel is stopped before the enabled check, so a play with sound off still silences
		// it.
		stopChannel(channel);
		if (!enabled) {
			return;
		}
		try {
			if (sounds[slot] == null) {
				sounds[slot] = ResourceDecoder.open(resourceIds[slot]);
			}
			Player player = Manager.createPlayer(new ByteArrayInputStream(sounds[slot]), "audio/midi");
			player.setLoopCount(loops[slot]);
			player.start();
			players[channel] = player;
			playingSlots[channel] = slot;
		} catch (Throwable e) {
			System.out.println("sound " + slot + " skipped: " + e);
		}
	}

	public void stopChannel(int channel) {
		if (players[channel] != null) {
			players[channel].close();
			players[channel] = null;
		}
	}
}
