/*
 * Checks the launch splash and every menu entry through Phone, which holds the loop and steps
 * frames. Entry 0 starts the game, 1 shows help, 2 toggles music, 3 comes straight back and 4
 * exits, and the menu takes keys only in state 22.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 5: the launch, the menu and its entries. */
public class MenuJobsTest {

	@Test
	public void launchShowsLogosLoadingBarTitleThenMenuWithTitleTrack() {
		Phone p = new Phone(true);
		assertSame(p.canvas, p.current());
		assertTrue(p.canvas.screen instanceof MenuScreen);
		// The splash starts again from state 0 so that every state it passes through can be
		// recorded.
		p.replaySplash();
		MenuScreen m = p.menu();
		List<Integer> states = new ArrayList<Integer>();
		for (int i = 0; i < 200 && m.state != 22; i++) {
			p.frame();
			// Only changes are recorded, so the list is the sequence of states.
			if (states.isEmpty() || states.get(states.size() - 1) != m.state) {
				states.add(m.state);
			}
			if (m.state == 1) {
				assertNotNull(m.logoImage);
			}
			if (m.state == 5) {
				assertNotNull(m.gameLogo);
			}
		}
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 10, 11, 12, 13, 14, 15, 16, 17, 18, 22), states);
		// Once the menu is up the splash images are freed, and only the title track is loaded.
		assertNull(m.logoImage);
		assertNull(m.gameLogo);
		assertNotNull(m.background);
		assertEquals(3, m.titleSheet.tiles.length);
		assertEquals(1, p.canvas.players.length);
		assertEquals(0, p.canvas.currentTrack);
		assertEquals(Player.STARTED, p.canvas.players[0].getState());
	}

	@Test
	public void upAndDownMoveTheCursorAndWrapAndEntryThreeReturns() {
		Phone p = Phone.atMenu(false);
		MenuScreen m = p.menu();
		p.press(Canvas.UP);
		// UP from entry 0 wraps to entry 4, the last one.
		assertEquals(4, m.menuIndex);
		p.press(Canvas.DOWN);
		assertEquals(0, m.menuIndex);
		for (int i = 0; i < 3; i++) {
			p.press(Canvas.DOWN);
		}
		assertEquals(3, m.menuIndex);
		// Setting heldKey alone, with no keyPressed, gives the menu a held key but no new press.
		p.canvas.heldKey = Canvas.DOWN;
		p.frames(3);
		assertEquals("a held key moves the cursor once", 3, m.menuIndex);
		p.press(-6);
		// Entry 3 goes to state 23 and returns to 22 a frame later, leaving the screen and the
		// cursor as they were.
		assertEquals(23, m.state);
		p.frame();
		assertEquals(22, m.state);
		assertEquals(3, m.menuIndex);
		assertSame(m, p.canvas.screen);
	}

	@Test
	public void helpShowsFormAndBackReturnsToTheMenu() {
		Phone p = Phone.atMenu(false);
		p.press(Canvas.DOWN);
		p.press(-6);
		p.frame();
		Phone.waitFor(() -> p.current() instanceof Form);
		Form help = (Form) p.current();
		assertEquals(1, help.size());
		assertNotNull(p.canvas.backCommand);
		assertEquals(22, p.menu().state);

		// Dispatching the back command by hand returns the display to the canvas and clears
		// backCommand.
		p.canvas.commandAction(p.canvas.backCommand, help);
		Phone.waitFor(() -> p.current() == p.canvas);
		assertNull(p.canvas.backCommand);
		p.hold();
		p.frame();
		assertEquals(22, p.menu().state);
		assertEquals(1, p.menu().menuIndex);
	}

	@Test
	public void musicEntryTogglesSettingAndTitleTrackAndGameLoadsNoTracksWhenOff() {
		Phone p = Phone.atMenu(true);
		Player title = p.canvas.players[0];
		p.press(Canvas.DOWN);
		p.press(Canvas.DOWN);
		p.press(-6);
		p.frame();
		// Entry 2 stops the title track when music goes off and starts it again when music comes
		// back on.
		assertFalse(GameCanvas.musicOn);
		assertEquals(Player.PREFETCHED, title.getState());
		p.press(-6);
		p.frame();
		assertTrue(GameCanvas.musicOn);
		assertEquals(Player.STARTED, title.getState());
		assertEquals(0, p.canvas.currentTrack);
		p.press(-6);
		p.frame();
		assertFalse(GameCanvas.musicOn);

		p.press(Canvas.UP);
		p.press(Canvas.UP);
		p.startGame();
		p.frames(30);
		// With music off the game loads no players, and currentTrack stays -1.
		assertNull(p.canvas.players);
		assertEquals(-1, p.canvas.currentTrack);
	}

	@Test
	public void exitEndsTheLoopReleasesPlayersAndEndsTheMidlet() {
		Phone p = Phone.atMenu(true);
		Player title = p.canvas.players[0];
		p.press(Canvas.UP);
		p.press(-6);
		p.frame();
		// Entry 4 stops the loop, closes the players and ends the MIDlet, so MicroEmulator drops
		// its context.
		assertTrue(p.canvas.stopped);
		assertNull(p.canvas.players);
		assertEquals(Player.CLOSED, title.getState());
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(p.midlet) == null);
	}
}
