import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BopNPopMIDlet in MicroEmulator once (headless, record stores in memory), as the
 * emulator starts it, then pauses the MIDlet's own screen, so that each test drives a game frame
 * by frame: a frame is one tick of the loop (BaseCanvas.step) and one paint.
 */
public class Emulator {
	static BopNPopMIDlet midlet;
	static GameScreen started;
	static Graphics graphics;

	/** Starts the MIDlet once, with MicroEmulator's options (e.g. a JAD of properties). */
	static synchronized void boot(String... options) throws Exception {
		if (midlet != null) {
			return;
		}
		String[] arguments = new String[options.length + 3];
		System.arraycopy(options, 0, arguments, 0, options.length);
		arguments[options.length] = "--appclassloader";
		arguments[options.length + 1] = "system";
		arguments[options.length + 2] = "BopNPopMIDlet";
		Headless.main(arguments);
		for (int i = 0; i < 500 && !(MIDletBridge.getCurrentMIDlet() instanceof BopNPopMIDlet); i++) {
			Thread.sleep(10);
		}
		midlet = (BopNPopMIDlet) MIDletBridge.getCurrentMIDlet();
		// handleAppEvent(0) ends with the language list; then the loop runs, and is paused here
		for (int i = 0; i < 500 && (started == null || started.labels == null); i++) {
			started = (GameScreen) Display.getDisplay(midlet).getCurrent();
			Thread.sleep(10);
		}
		Thread.sleep(200);
		started.hideNotify();
		graphics = Image.createImage(started.getWidth(), started.getHeight()).getGraphics();
	}

	/** A new game, started as the MIDlet's screen starts, with no saved slots. */
	static GameScreen newGame() throws Exception {
		boot();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		return restart();
	}

	/** A new game on the saved slots, as when the MIDlet starts again. */
	static GameScreen restart() throws Exception {
		boot();
		GameScreen game = new GameScreen(midlet);
		game.handleAppEvent(0);
		return game;
	}

	/** Makes the game's random choices (the tiles dealt) repeatable. */
	static void seed(GameScreen game, long seed) throws Exception {
		java.lang.reflect.Field random = GameScreen.class.getDeclaredField("random");
		random.setAccessible(true);
		random.set(game, new java.util.Random(seed));
	}

	static void frames(GameScreen game, int count) {
		for (int i = 0; i < count; i++) {
			game.step();
			game.paintScreen(graphics);
		}
	}

	/** Presses and releases a key (a MIDP key code), with a frame in between. */
	static void press(GameScreen game, int keyCode) {
		game.keyPressed(keyCode);
		frames(game, 1);
		game.keyReleased(keyCode);
		frames(game, 1);
	}
}
