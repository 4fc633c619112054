import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas: a thread runs the game's frames, the phone's keys become the game's key
 * codes, and the MIDlet's start, pause, resume and exit become the events 0, 1, 2 and 3 of
 * handleAppEvent. It also keeps the save slots and the byte reader and writer they are read and
 * written with.
 * <p>
 * Key codes (bit n of a key mask is code n): 1 up, 2 left, 5 right, 6 down, 8 fire (the MIDP game
 * actions), 16 to 25 the digits 0 to 9, 27 the left and 29 the right soft key, 10 delete (the
 * clear key or *, which deletes a letter in name entry), 23 clear (the clear key; digit 7 has the
 * same code) and 3 back (#).
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
	public static byte[] readStream;
	public static int readPos;
	public static byte[] writeBuffer;
	public static int writePos;

	protected MIDlet midlet;
	private int tickInterval = 20;
	private int paintInterval = 20;
	private int tick;
	private Thread thread;
	private boolean started;
	private boolean paused;
	private boolean exiting;
	private boolean repaintWanted;
	private String error;
	private final Object keyLock = new Object();
	private int heldKeys;
	private int pressedKeys;
	private int frameKeys;

	public BaseCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/** Events: 0 start, 1 pause, 2 resume, 3 exit. The game's own handling runs first. */
	public void handleAppEvent(int event) {
		if (event == 0) {
			started = true;
		}
	}

	public abstract void startSound(int id);

	public abstract void stopSound();

	public abstract void updateFrame();

	public abstract void paintScreen(Graphics g);

	public abstract int getScreenWidth();

	public abstract int getScreenHeight();

	public abstract void releaseResources();

	/** Starts the game on its first showing, resumes it after a pause. */
	public void showNotify() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else if (paused) {
			paused = false;
			handleAppEvent(2);
		}
	}

	public void hideNotify() {
		if (started && !paused && !exiting) {
			paused = true;
			stopSound();
			handleAppEvent(1);
		}
	}

	/** Raises the exit event, stops the game and ends the MIDlet. */
	public void requestExit(int event) {
		if (exiting) {
			return;
		}
		exiting = true;
		stopSound();
		handleAppEvent(event);
		midlet.notifyDestroyed();
	}

	public void run() {
		try {
			handleAppEvent(0);
			long nextPaint = 0;
			while (!exiting) {
				long frameStart = System.currentTimeMillis();
				if (!paused) {
					step();
				}
				if (repaintWanted && frameStart >= nextPaint) {
					repaintWanted = false;
					nextPaint = frameStart + paintInterval;
					repaint();
					serviceRepaints();
				}
				long wait = frameStart + tickInterval - System.currentTimeMillis();
				Thread.sleep(wait > 1 ? wait : 1);
			}
		} catch (Throwable e) {
			fail(e);
		}
	}

	/**
	 * One frame of the game: the clock moves on by one tick, the keys pressed since the last frame
	 * become this frame's (its update and its paint see them), and the game updates.
	 */
	public void step() {
		tick += tickInterval;
		synchronized (keyLock) {
			frameKeys = pressedKeys;
			pressedKeys = 0;
		}
		updateFrame();
	}

	protected void paint(Graphics g) {
		if (error != null) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0);
			g.drawString(error, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (started) {
			try {
				paintScreen(g);
			} catch (Throwable e) {
				fail(e);
			}
		}
	}

	private void fail(Throwable e) {
		e.printStackTrace();
		exiting = true;
		error = e.getMessage() != null ? e.getMessage() : e.toString();
		repaint();
	}

	public void setTickInterval(int ms) {
		tickInterval = ms;
	}

	public void setPaintInterval(int ms) {
		paintInterval = ms;
	}

	/** The game clock: milliseconds of play, not counting pauses. */
	public int getTick() {
		return tick;
	}

	public void requestRepaint() {
		repaintWanted = true;
	}

	public int canvasWidth() {
		return getWidth();
	}

	public int canvasHeight() {
		return getHeight();
	}

	public void collectGarbage() {
		System.gc();
	}

	public void platformRequest(String url) throws Exception {
		midlet.platformRequest(url);
	}

	protected void keyPressed(int keyCode) {
		int mask = keyMask(keyCode);
		synchronized (keyLock) {
			heldKeys |= mask;
			pressedKeys |= mask;
		}
	}

	protected void keyRepeated(int keyCode) {
		int mask = keyMask(keyCode);
		synchronized (keyLock) {
			pressedKeys |= mask;
		}
	}

	protected void keyReleased(int keyCode) {
		int mask = keyMask(keyCode);
		synchronized (keyLock) {
			heldKeys &= ~mask;
		}
	}

	private int keyMask(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << 16 + keyCode - KEY_NUM0;
		}
		switch (keyCode) {
			case -6:
				return 1 << 27;
			case -7:
				return 1 << 29;
			case -8:
				return 1 << 10 | 1 << 23;
			case KEY_STAR:
				return 1 << 10;
			case KEY_POUND:
				return 1 << 3;
		}
		try {
			int action = getGameAction(keyCode);
			if (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE) {
				return 1 << action;
			}
		} catch (IllegalArgumentException e) {
		}
		return 0;
	}

	/** The keys held now, but for those held since the input was last cleared. */
	public int getHeldKeys() {
		return heldKeys;
	}

	/** The keys pressed before this frame began and after the frame before it. */
	public int getFrameKeys() {
		return frameKeys;
	}

	public boolean isKeyPressed(byte code) {
		return (frameKeys & 1 << code) != 0;
	}

	/** Forgets every press; a key still down counts again once it is pressed again. */
	public void clearInput() {
		synchronized (keyLock) {
			heldKeys = 0;
			pressedKeys = 0;
			frameKeys = 0;
		}
	}

	/** The bytes saved in a slot, or null when it has none. */
	public byte[] readSlot(int slot) {
		try {
			RecordStore store = RecordStore.openRecordStore("slot" + slot, false);
			try {
				return store.getNumRecords() > 0 ? store.getRecord(1) : null;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void writeSlot(int slot, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore("slot" + slot, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			fatalError(e, "Saving slot " + slot);
		}
	}

	public static byte readByte() {
		return readStream[readPos++];
	}

	public static int readInt() {
		return (readByte() & 255) << 24 | (readByte() & 255) << 16 | (readByte() & 255) << 8 | readByte() & 255;
	}

	public static boolean readBoolean() {
		return readByte() != 0;
	}

	/** A string is its length in two bytes, then its characters in two bytes each. */
	public static String readString() {
		char[] chars = new char[(readByte() & 255) << 8 | readByte() & 255];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) ((readByte() & 255) << 8 | readByte() & 255);
		}
		return new String(chars);
	}

	public static void writeByte(byte value) {
		writeBuffer[writePos++] = value;
	}

	public static void writeInt(int value) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			writeByte((byte) (value >> shift));
		}
	}

	public static void writeBoolean(boolean value) {
		writeByte((byte) (value ? 1 : 0));
	}

	public static void writeString(String value) {
		writeByte((byte) (value.length() >> 8));
		writeByte((byte) value.length());
		for (int i = 0; i < value.length(); i++) {
			writeByte((byte) (value.charAt(i) >> 8));
			writeByte((byte) value.charAt(i));
		}
	}

	/** Reports an error the game cannot go on from; it never returns. */
	public static void fatalError(Exception cause, String message) {
		System.out.println("Fatal error: " + message + (cause != null ? " (" + cause + ")" : ""));
		throw new RuntimeException(message);
	}

	public static void appendNumber(StringBuffer buffer, int number) {
		buffer.append(number);
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (image != null) {
			g.drawImage(image, x, y, anchor);
		}
	}

	/** Fills the area with the current colour at the given opacity, 0 to 255. */
	public void drawPanel(Graphics g, int x, int y, int width, int height, int alpha) {
		int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
		int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
		x = Math.max(x, g.getClipX());
		y = Math.max(y, g.getClipY());
		width = right - x;
		height = bottom - y;
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] row = new int[width];
		int argb = alpha << 24 | g.getColor() & 0xFFFFFF;
		for (int i = 0; i < width; i++) {
			row[i] = argb;
		}
		for (int i = 0; i < height; i++) {
			g.drawRGB(row, 0, width, x, y + i, width, 1, true);
		}
	}

	/** Fills the area with a vertical gradient from the top colour to the bottom colour. */
	public void drawGradient(Graphics g, int x, int y, int width, int height, int top, int bottom) {
		for (int i = 0; i < height; i++) {
			int color = 0;
			for (int shift = 0; shift <= 16; shift += 8) {
				int from = top >> shift & 255;
				color |= from + ((bottom >> shift & 255) - from) * i / height << shift;
			}
			g.setColor(color);
			g.fillRect(x, y + i, width, 1);
		}
	}
}
