/**
 * The game's bank of sounds (the name is the game's own): each entry is a resource played on a
 * channel.
 */
public interface KeyMap {
	/** Entry slot plays resource id, loops times (-1 for ever); flags are unused (0). */
	void define(int slot, int id, int loops, int flags);

	boolean isPlaying(int slot);

	/** With sound off, playSlot plays nothing. */
	void setEnabled(boolean enabled);

	/** Plays entry slot on the channel, stopping what the channel played before. */
	void playSlot(int channel, int slot);

	/** Stops the channel. */
	void stopChannel(int channel);
}
