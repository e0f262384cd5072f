/*
 * Every test builds one Phone. The constructor launches the MIDlet, waits for its canvas, then
 * holds the canvas's own loop so that frame, press and play step the game on the test thread
 * alone. Static flags are reset first because they outlive each launch within one JVM. The key
 * methods post device codes to the canvas, and pixel reads the image that frame paints into.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SUBMIDlet in MicroEmulator's headless launcher, as a phone starts it, then holds its
 * frame loop through the canvas's paused flag and steps frames as GameCanvas.run does.
 */
final class Phone {
	final SUBMIDlet midlet;
	final GameCanvas canvas;
	final Image screen;
	final Graphics g;

	Phone(boolean musicOn) {
		GameCanvas.musicOn = musicOn;
		GameScreen.paused = false;
		System.setProperty("java.awt.headless", "true");
		// The arguments choose in-memory record stores, the system class loader, and the MIDlet
		// class by name.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SUBMIDlet"});
		midlet = (SUBMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		waitFor(() -> current() == canvas);
		hold();
		screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		g = screen.getGraphics();
		// A menu still at state 1 or below with no logo means the first frame found no resources.
		if (menu().state <= 1 && menu().logoImage == null) {
			replaySplash();
		}
	}

	/**
	 * MicroEmulator may run the loop's first frame before it has registered the MIDlet, and then
	 * finds no resource for it; the splash starts again from state 0, as SUBMIDlet sets it.
	 */
	void replaySplash() {
		canvas.setScreen(new MenuScreen(canvas));
	}

	static Phone atMenu(boolean musicOn) {
		Phone p = new Phone(musicOn);
		p.untilMenu(300);
		return p;
	}

	static Phone inGame(boolean musicOn) {
		Phone p = atMenu(musicOn);
		p.startGame();
		return p;
	}

	/** From the menu's first entry to stage 1 in play. */
	void startGame() {
		press(-6);
		until(() -> canvas.screen instanceof GameScreen && game().state == 2, 100);
	}

	/** Frames until the menu (state 22) takes keys. */
	void untilMenu(int maxFrames) {
		until(() -> canvas.screen instanceof MenuScreen && menu().state == 22, maxFrames);
	}

	/** Stops the loop thread's updates; a frame it is in the middle of ends first. */
	void hold() {
		canvas.paused = true;
		// Four frame delays give the loop thread time to finish a frame and see the flag.
		sleep(4 * canvas.frameDelay);
	}

	/** One frame of GameCanvas.run: update, clear the press, paint. */
	void frame() {
		canvas.frameCount++;
		canvas.screen.update();
		// Clearing keyCode after update makes a press count for one frame only, while heldKey
		// stays for held moves.
		canvas.keyCode = 0;
		canvas.paint(g);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	void until(BooleanSupplier done, int maxFrames) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// done is checked before each frame, so a condition already true costs no frame; the
			// check fails once maxFrames frames pass.
			assertTrue("not reached in " + maxFrames + " frames", i < maxFrames);
			frame();
		}
	}

	/** Device key code of a game action; the soft keys' raw codes (-6, -7) stay as they are. */
	int code(int key) {
		return key < 0 ? key : canvas.getKeyCode(key);
	}

	/** One press, seen by one frame. */
	void press(int key) {
		canvas.keyPressed(code(key));
		frame();
		// The release comes after the frame, so that frame sees the key both pressed and held.
		canvas.keyReleased(code(key));
	}

	void holdKey(int key) {
		canvas.keyPressed(code(key));
	}

	/**
	 * Plays frames, steering the sub as a player would: down, left and down along the stage's
	 * path, then above the boss. With safe set the sub's timer stays below 30, so it takes no hits.
	 */
	void play(BooleanSupplier done, int maxFrames, boolean safe) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("not reached in " + maxFrames + " frames", i < maxFrames);
			int key = 0;
			if (canvas.screen instanceof GameScreen) {
				GameScreen s = game();
				if (safe && s.player != null) {
					// Resetting the timer every frame keeps it below the 30 the sub needs before
					// it can be hit.
					s.player.timer = 0;
				}
				if (s.state == 2 || s.state == 4) {
					key = Canvas.DOWN;
				} else if (s.state == 3) {
					key = Canvas.LEFT;
				} else if (s.state == 5) {
					// In the boss state the sub climbs until y is 10 or less, then moves right
					// until it is 20 pixels right of the boss's x, then waits.
					key = s.player.position[1] > 10 ? Canvas.UP
							: s.player.position[0] < s.boss.pos[0] + 20 ? Canvas.RIGHT : 0;
				}
			}
			if (key == 0) {
				canvas.keyReleased(0);
			} else {
				holdKey(key);
			}
			frame();
		}
		// The last steering key is released so that the caller starts with no held key.
		canvas.keyReleased(0);
	}

	/** The last frame's colour at a point, as 0xRRGGBB. */
	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xffffff;
	}

	/** The colour of a resource image, each of which is one flat colour. */
	static int colourOf(String path) {
		int[] rgb = new int[1];
		try {
			Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return rgb[0] & 0xffffff;
	}

	MenuScreen menu() {
		return (MenuScreen) canvas.screen;
	}

	GameScreen game() {
		return (GameScreen) canvas.screen;
	}

	Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Display.setCurrent takes effect on MicroEmulator's event thread, a moment later. */
	static void waitFor(BooleanSupplier done) {
		// 250 tries of 20 ms make the 5 s of the message. The extra 100 ms lets the event thread
		// finish the change.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			sleep(20);
		}
		assertTrue("not reached in 5 s", done.getAsBoolean());
		sleep(100);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
