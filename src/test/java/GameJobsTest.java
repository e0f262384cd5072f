/*
 * Drives whole games through Phone, stepping frames by hand and then checking what GameScreen,
 * Submarine, Boss and TileMap hold. Each test starts from Phone.atMenu or Phone.inGame, so the
 * loop thread is held and only the test's frames move the game. Enemies, bullets, effects and
 * pickups are Vectors of int arrays whose slot 0 is the type, and the helpers below count new
 * entries by that slot. As these tests use it, GameScreen.state runs 0 loading, 1 stage card and
 * intro, 2 to 5 the path and the boss, 9 and 10 stage end, and 11 and 12 game over.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 6 to 16: a game from the menu through its five stages. */
public class GameJobsTest {

	@Test
	public void entryZeroFreesTheMenuAndOpensStageOneWithLoadingCardAndIntro() {
		// Music is on, so the stage's six players can be counted.
		Phone p = Phone.atMenu(true);
		MenuScreen m = p.menu();
		// -6, the left soft key, picks entry 0. Two frames later the menu's images and its player
		// are gone, and the next frame brings the GameScreen.
		p.press(-6);
		p.frames(2);
		assertNull(m.background);
		assertNull(m.titleSheet);
		assertNull(p.canvas.players);
		p.frame();
		GameScreen s = p.game();
		assertEquals(1, s.stage);
		assertEquals(0, s.state);
		p.frames(5);
		// Five frames into state 0 the loading bar is painted at this point.
		assertEquals("loading bar", 0x35d538, p.pixel(85, 61));
		p.until(() -> s.state == 1, 40);
		// Stage 1 loads all six tracks and starts track 0, but no Submarine exists until state 2.
		assertEquals(6, p.canvas.players.length);
		assertEquals(0, p.canvas.currentTrack);
		assertNull(s.player);
		assertEquals("stage card", Phone.colourOf("/font.png"), p.pixel(80, 104));
		p.frames(15);
		// Fifteen frames into state 1 the left of the screen is still black while the map shows at
		// the middle.
		assertEquals("curtain", 0, p.pixel(20, 100));
		assertEquals("opening on the map", Phone.colourOf("/bg1.png"), p.pixel(88, 100));
		p.until(() -> s.state == 2, 20);
		// State 2 puts the sub at the top middle and the view at the map's right end: 40 columns
		// of 16 pixels, less 176 and 2, is 462.
		assertEquals(GameCanvas.screenWidth / 2, s.player.position[0]);
		assertEquals(5, s.player.position[1]);
		assertEquals(40 * 16 - 176 - 2, s.map.scrollPos[0]);
		assertEquals(0, s.map.scrollPos[1]);
	}

	@Test
	public void heldArrowsMoveTheSubFourPixelsUntilWallsAndScreenEdgesStopIt() {
		Phone p = Phone.inGame(false);
		Submarine sub = p.game().player;
		// Each held frame moves the sub 4 pixels, so two frames down take it from 5 to 13.
		p.holdKey(Canvas.DOWN);
		p.frames(2);
		assertEquals(13, sub.position[1]);
		p.holdKey(Canvas.RIGHT);
		p.frame();
		// 92 is one 4-pixel step from the start at half the screen width.
		assertEquals(92, sub.position[0]);
		p.frames(20);
		// Twenty more frames would reach 172, but the sub stops at 140.
		assertEquals("the wall at column 39 stops it", 140, sub.position[0]);
		p.holdKey(Canvas.LEFT);
		p.frames(40);
		// Forty frames left would go far below zero; the sub stops at 4.
		assertEquals("the rock left of column 29 stops it", 4, sub.position[0]);
		p.holdKey(Canvas.UP);
		p.frames(10);
		// Ten frames up from 13 would reach -27; the sub rests at -3.
		assertEquals("the top edge pushes it back", -3, sub.position[1]);
		// Code 0 is released the same way Phone.play releases keys, and the next frame leaves the
		// sub where it was.
		p.canvas.keyReleased(0);
		p.frame();
		assertEquals(-3, sub.position[1]);
	}

	@Test
	public void viewFollowsTheSubDownLeftDownAndEachEnemyTileSpawnsOnce() {
		Phone p = Phone.inGame(false);
		GameScreen s = p.game();
		TileMap map = s.map;
		// known remembers every enemy already counted, so each spawn counts once however long it
		// stays.
		Set<Object> known = new HashSet<Object>();
		int[] spawned = new int[9];
		boolean[] bubbles = new boolean[1];
		// The watch always answers false, so it only records. The state check joined to it decides
		// when play stops, and play runs it before every frame.
		BooleanSupplier watch = () -> {
			int[] n = added(s.enemies, known, 9);
			for (int t = 0; t < 9; t++) {
				spawned[t] += n[t];
			}
			for (Object o : s.effects) {
				// Effects are int arrays too; the flag notes whether one of type 4 ever appears.
				bubbles[0] |= ((int[]) o)[0] == 4;
			}
			return false;
		};
		p.play(() -> watch.getAsBoolean() || s.state == 3, 500, true);
		// By the turn left the view has scrolled down to a tile origin y of 592, while x is still
		// the starting 462.
		assertEquals(462, map.scrollPos[0]);
		assertEquals(592, map.tileOrigin[1]);
		assertTrue(bubbles[0]);
		// During the first descent only types 0, 1, 2 and 8 appear, each once.
		assertArrayEquals(new int[] {1, 1, 1, 0, 0, 0, 0, 0, 1}, spawned);
		p.play(() -> watch.getAsBoolean() || s.state == 4, 500, true);
		// The leftward run ends with the tile origin at x 16.
		assertEquals(16, map.tileOrigin[0]);
		assertEquals(592, map.tileOrigin[1]);
		assertArrayEquals(new int[] {1, 1, 1, 1, 1, 0, 0, 0, 1}, spawned);
		p.play(() -> watch.getAsBoolean() || s.state == 5, 600, true);
		assertEquals(1408, map.scrollPos[1]);
		assertEquals(1, spawned[5]);
		assertEquals(1, spawned[7]);
		// Type 6 is the only type seen more than once.
		assertTrue("the mother ship spawns more", spawned[6] > 1);
		assertEquals(1, map.tiles[34][20]);
		assertEquals(1, map.tiles[6][90]);
	}

	/** New entries of a Vector since the last call, counted by their type in [0]. */
	static int[] added(Vector v, Set<Object> known, int types) {
		// Set.add answers false for an entry it already holds, so only new entries are counted. A
		// type at or past types throws an index error.
		int[] n = new int[types];
		for (Object o : v) {
			if (known.add(o)) {
				n[((int[]) o)[0]]++;
			}
		}
		return n;
	}

	/** The sub's own shots among bullets counted by type: falling 0 to 2, bomb 6, mine 8. */
	static int[] subShots(int[] byType) {
		// Picks the five sub-shot counts out of a ten-slot count, in the order 0, 1, 2, 6, 8.
		return new int[] {byType[0], byType[1], byType[2], byType[6], byType[8]};
	}

	/** Spawn tiles in the row that stage 1's first scan reads, as a map would hold them. */
	static void spawnInFirstRow(GameScreen s, int... typesByColumn) {
		for (int i = 0; i < typesByColumn.length; i++) {
			if (typesByColumn[i] >= 0) {
				// Tile values 19 to 27 mark enemy types 0 to 8. Row 13 at 16 pixels a tile gives
				// the y of 208 that the spawns take, and a negative type leaves its column as it
				// was.
				s.map.tiles[28 + i][13] = (byte) (19 + typesByColumn[i]);
			}
		}
	}

	@Test
	public void subFiresByItselfShotsDamageFlashAndKillAndEachEnemyTypeActsInItsOwnWay() {
		Phone p = Phone.inGame(false);
		GameScreen s = p.game();
		Submarine sub = s.player;
		// The leading -1 skips column 28, so types 0 to 8 sit in columns 29 to 37.
		spawnInFirstRow(s, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		p.frame();
		assertEquals(9, s.enemies.size());
		int[][] at = new int[9][];
		for (int t = 0; t < 9; t++) {
			int[] e = (int[]) s.enemies.elementAt(t);
			// Each spawn begins [type, x, y]. Type t lands at x 16(t+1), one tile apart from its
			// neighbours.
			assertArrayEquals(new int[] {t, 16 * (t + 1), 208}, Arrays.copyOf(e, 3));
			e[2] -= 60; // up into the screen, as the view scrolling on would bring them
			at[t] = e.clone();
		}
		// Bullets already present count as known, so the count after six frames holds only enemy
		// shots.
		Set<Object> known = new HashSet<Object>(s.bullets);
		p.frames(6);
		// Movement by type over six frames, as {dx, dy}. Types 0, 1 and 7 stand still, type 2
		// drifts right a pixel a frame, and type 6 goes left two and up one a frame.
		int[][] moved = {{0, 0}, {0, 0}, {6, 0}, {0, -6}, {6, -6}, {0, -6}, {-12, -6}, {0, 0}, {0, -6}};
		for (int t = 0; t < 9; t++) {
			int[] e = (int[]) s.enemies.elementAt(t);
			assertArrayEquals("type " + t, moved[t], new int[] {e[1] - at[t][1], e[2] - at[t][2]});
		}
		assertEquals("robot walks", 1, ((int[]) s.enemies.elementAt(8))[8]);
		// Those frames add one type 3 shot, two type 5 shots and three type 7 shots.
		assertArrayEquals(new int[] {0, 0, 0, 1, 0, 2, 0, 3, 0, 0}, added(s.bullets, known, 10));

		int[] con1 = (int[]) s.enemies.elementAt(0);
		int[] con2 = (int[]) s.enemies.elementAt(1);
		// Bullet positions are in sixteenths of a pixel. A type 2 shot on con1 removes it and adds
		// 500. A type 0 shot leaves con2 with 2 in slot 4 and its flash flag set.
		s.addBullet(2, (con1[1] + 2) << 4, (con1[2] + 2) << 4, 0, 0);
		s.addBullet(0, (con2[1] + 8) << 4, (con2[2] + 8) << 4, 0, 0);
		known.addAll(s.bullets);
		p.frames(2);
		assertFalse(s.enemies.contains(con1));
		assertEquals(500, sub.score);
		assertEquals(2, con2[4]);
		assertEquals("flashes white", 1, con2[6]);
		p.frame();
		// The white flash lasts one frame.
		assertEquals(0, con2[6]);
		p.frame();
		// With every level at 0 the sub's own volley is one type 0 shot, one bomb and one mine.
		assertArrayEquals("level 0 volley", new int[] {1, 0, 0, 1, 1}, subShots(added(s.bullets, known, 10)));

		sub.weaponType = sub.bombType = sub.flameType = 2;
		p.frames(22);
		// At level 2 the 22 frames add one type 2 shot, three bombs and two mines.
		assertArrayEquals("level 2 volley", new int[] {0, 0, 1, 3, 2}, subShots(added(s.bullets, known, 10)));
	}

	@Test
	public void aimedShotsFromTheSubsOwnCentreFireWithoutStoppingTheGame() {
		Phone p = Phone.inGame(false);
		GameScreen s = p.game();
		// A timer of 30 lets the sub be hit.
		s.player.position[0] = 60;
		s.player.position[1] = 60;
		s.player.timer = 30;
		// A type 5 enemy and a type 7 enemy are placed close to the sub, each with 1 in slot 4.
		s.enemies.addElement(new int[] {5, 70, 71, 4, 1, 0, 0});
		s.enemies.addElement(new int[] {7, 70, 51, 4, 1, 0, 0});
		Set<Object> known = new HashSet<Object>(s.bullets);
		p.frame();
		assertEquals("the door's two shots", 2, added(s.bullets, known, 10)[7]);
		// Sub state 1 is its hit state, so type 5's shot reached it within that one frame.
		assertEquals("type 5's still shot hits the sub", 1, s.player.state);
		for (int type = 2; type <= 3; type++) {
			// Boss types 2 and 3 are built directly and updated once from fixed phase and timer
			// values. The last bullet each adds is type 9, the aimed shot.
			Boss boss = new Boss(s, type);
			boss.phase = type == 2 ? 3 : 1;
			boss.timer = 8;
			boss.pos[0] = 39;
			boss.pos[1] = 67;
			boss.update();
			assertEquals("boss " + type, 9, ((int[]) s.bullets.lastElement())[0]);
		}
	}

	@Test
	public void killsDropStarPowerUpAndOilThatAddScoreLevelAndLife() {
		Phone p = Phone.inGame(false);
		GameScreen s = p.game();
		Submarine sub = s.player;
		// Types 1, 4 and 7 are placed in columns 28, 32 and 36.
		spawnInFirstRow(s, 1, -1, -1, -1, 4, -1, -1, -1, 7);
		p.frame();
		// Setting slot 4 to 0 makes each enemy die over the next frames.
		for (Object o : s.enemies) {
			((int[]) o)[4] = 0;
		}
		p.frames(3);
		assertEquals(0, s.enemies.size());
		// The kills give 1000, 300 and 1000. In enemy order they drop a star (3), a power-up (0 to
		// 2) and oil (4).
		assertEquals(1000 + 300 + 1000, sub.score);
		assertEquals(3, s.pickups.size());
		assertEquals(3, ((int[]) s.pickups.elementAt(0))[0]);
		assertTrue(((int[]) s.pickups.elementAt(1))[0] <= 2);
		assertEquals(4, ((int[]) s.pickups.elementAt(2))[0]);
		// Lives are lowered so that the oil's extra life shows. Each pickup is taken by putting
		// the sub on its position.
		sub.lives = 2;
		while (!s.pickups.isEmpty()) {
			int[] pickup = (int[]) s.pickups.elementAt(0);
			sub.position[0] = pickup[1];
			sub.position[1] = pickup[2];
			p.frame();
			assertFalse(s.pickups.contains(pickup));
		}
		// The three pickups add 1000 together, one weapon level rises to 1, and the oil brings
		// lives back to 3.
		assertEquals(2300 + 1000, sub.score);
		assertEquals(1, sub.bombType + sub.weaponType + sub.flameType);
		assertEquals(3, sub.lives);
	}

	/** An enemy shot put on the sub's hit box; it reaches the sub in the next frame. */
	static int[] shootAt(GameScreen s) {
		// Offsets 5 and 15, in sixteenths of a pixel after the shift, put the type 3 shot on the
		// sub's hit box.
		s.addBullet(3, (s.player.position[0] + 5) << 4, (s.player.position[1] + 15) << 4, 0, 0);
		return (int[]) s.bullets.lastElement();
	}

	@Test
	public void shotsDyingEnemiesAndTheBossCostLivesWithSafetyThenTheLastLossEndsTheGame() {
		Phone p = Phone.inGame(true);
		GameScreen s = p.game();
		Submarine sub = s.player;
		// Thirty frames let the timer reach 30, after which the sub can be hit.
		p.frames(30);
		shootAt(s);
		p.frame();
		assertEquals(2, sub.lives);
		assertEquals(1, sub.state);
		int[] shot = shootAt(s);
		p.frame();
		// The shot is removed even though it cost no life.
		assertEquals("safe for 30 ticks", 2, sub.lives);
		assertFalse(s.bullets.contains(shot));
		p.frames(29);
		// An enemy with 0 in slot 4 is dying, and touching it still costs a life.
		s.enemies.addElement(new int[] {0, sub.position[0], sub.position[1], 0, 0, 0, 0});
		p.frame();
		assertEquals("a dying enemy touched", 1, sub.lives);
		p.frames(30);
		// A type 1 boss placed on the sub is updated once, and its body costs the last life,
		// leaving 0.
		Boss boss = new Boss(s, 1);
		boss.pos[0] = sub.position[0];
		boss.pos[1] = sub.position[1];
		boss.update();
		assertEquals("the boss's body touched", 0, sub.lives);
		p.frames(30);
		shootAt(s);
		p.frame();
		// A hit at 0 lives puts the sub in state 2, its explosion. GameScreen then goes to state
		// 11 with track 4 and to state 12, whose card is drawn in the font's colour.
		assertEquals(2, sub.state);
		p.until(() -> s.state == 11, 20);
		assertEquals(4, p.canvas.currentTrack);
		assertEquals(Player.STARTED, p.canvas.players[4].getState());
		p.frames(2);
		assertEquals(12, s.state);
		assertEquals("game-over card", Phone.colourOf("/font.png"), p.pixel(72, 80));
		p.untilMenu(100);
		// Back at the menu, track 0 plays again.
		assertEquals(0, p.canvas.currentTrack);
	}

	@Test
	public void leftSoftFocusLossAndPauseAppPauseAndTheOverlayContinuesOrQuits() {
		Phone p = Phone.inGame(true);
		GameScreen s = p.game();
		Player track = p.canvas.players[0];
		// -6 during play opens the pause overlay and stops track 0 back to the prefetched state.
		p.press(-6);
		assertTrue(GameScreen.paused);
		assertEquals(Player.PREFETCHED, track.getState());
		int[] at = s.player.position.clone();
		p.holdKey(Canvas.DOWN);
		p.frames(5);
		assertArrayEquals("nothing moves", at, s.player.position);
		// In the overlay LEFT selects QUIT (1) and RIGHT selects CONTINUE (0); -6 then confirms
		// the selection.
		p.press(Canvas.LEFT);
		assertEquals("QUIT", 1, s.pauseState);
		p.press(Canvas.RIGHT);
		assertEquals("CONTINUE", 0, s.pauseState);
		p.press(-6);
		assertFalse(GameScreen.paused);
		assertEquals(Player.STARTED, track.getState());

		// Freeing the loop thread lets the canvas react to losing the display, and it sets paused
		// itself once a Form is shown.
		p.canvas.paused = false;
		Display.getDisplay(p.midlet).setCurrent(new Form("other"));
		Phone.waitFor(() -> p.canvas.paused);
		assertTrue(GameScreen.paused);
		assertEquals(Player.PREFETCHED, track.getState());
		Display.getDisplay(p.midlet).setCurrent(p.canvas);
		Phone.waitFor(() -> !p.canvas.paused);
		// The canvas clears paused when it is shown again. hold takes the loop back, and the
		// overlay is still up.
		p.hold();
		assertTrue("still in the overlay", GameScreen.paused);
		// -7 continues as well.
		p.press(-7);
		assertFalse(GameScreen.paused);
		assertEquals(Player.STARTED, track.getState());

		// pauseApp from the MIDlet lifecycle pauses the same way. QUIT then ends the game,
		// clearing the sub, and the menu returns.
		MIDletBridge.getMIDletAccess(p.midlet).pauseApp();
		assertTrue(GameScreen.paused);
		assertEquals(Player.PREFETCHED, track.getState());
		p.press(Canvas.LEFT);
		p.press(-6);
		assertFalse(GameScreen.paused);
		assertNull(s.player);
		p.untilMenu(100);
	}

	@Test
	public void pausingWhileStageOneLoadsShowsTheOverlayAndResumingGoesOnLoading() {
		Phone p = Phone.atMenu(false);
		p.press(-6);
		// The GameScreen appears within five frames, while it is still loading.
		p.until(() -> p.canvas.screen instanceof GameScreen, 5);
		GameScreen s = p.game();
		p.frames(3);
		MIDletBridge.getMIDletAccess(p.midlet).pauseApp();
		p.frame();
		// This pixel belongs to the overlay, which is painted even while state 0 is loading.
		assertEquals("overlay", 0xc7d7ff, p.pixel(90, 123));
		p.press(-7);
		// After -7 the loading goes on to state 2.
		p.until(() -> s.state == 2, 60);
	}

	@Test
	public void stagesOneThreeAndFiveEndWithTheirBossAndTheNextStageKeepsScoreAndLevels() {
		Phone p = Phone.inGame(true);
		GameScreen s = p.game();
		// For stages 1, 3 and 5, the two bullet types that the boss must be seen firing.
		int[][] bossShots = {{5, 4}, {4, 9}, {9, 4}};
		for (int stage = 1; stage <= 5; stage += 2) {
			if (stage > 1) {
				s.stage = stage;
				// setState(0) starts loading again for the new stage number.
				s.setState(0);
			}
			p.play(() -> s.state == 5, 1200, true);
			Boss boss = s.boss;
			// The boss type is stage / 2 + 1, giving 1, 2 and 3. The boss starts at y 208, and
			// track 5 plays.
			assertEquals(stage / 2 + 1, boss.type);
			assertEquals(208, boss.pos[1]);
			assertEquals(5, p.canvas.currentTrack);
			Set<Object> known = new HashSet<Object>(s.bullets);
			int[] shots = new int[10];
			boolean[] flashed = new boolean[1];
			int[] lowest = {boss.pos[1]};
			p.play(() -> {
				int[] n = added(s.bullets, known, 10);
				for (int t = 0; t < 10; t++) {
					shots[t] += n[t];
				}
				flashed[0] |= boss.hit;
				lowest[0] = Math.min(lowest[0], boss.pos[1]);
				// Phase 10 is the fall that follows hp going below zero.
				return boss.phase == 10;
			}, 2000, true);
			// The boss must have risen above y 160, fired both types, flashed when hit and ended
			// with negative hp.
			assertTrue(lowest[0] < 160);
			assertTrue(shots[bossShots[stage / 2][0]] > 0 && shots[bossShots[stage / 2][1]] > 0);
			assertTrue(flashed[0]);
			assertTrue(boss.hp < 0);
			// Lives and weapon level change now, to check that the next stage keeps the level but
			// refills lives to 3.
			s.player.lives = 1;
			s.player.weaponType = 1;
			int score = s.player.score;
			p.play(() -> s.state == 10, 200, true);
			// Phase 11 takes the boss off the left edge. State 10 then clears s.boss and starts
			// track 3.
			assertEquals(11, boss.phase);
			assertTrue("drifted off", boss.pos[0] <= -16);
			assertNull(s.boss);
			assertEquals(3, p.canvas.currentTrack);
			p.frame();
			if (stage < 5) {
				assertEquals("clear card", Phone.colourOf("/font.png"), p.pixel(72, 80));
				p.until(() -> s.state == 1, 40);
				assertEquals(stage + 1, s.stage);
				assertEquals(3, s.player.lives);
				assertEquals(1, s.player.weaponType);
				assertTrue(s.player.score >= score);
			}
		}
	}

	@Test
	public void stagesTwoAndFourScrollStraightDownAndClearPast1408OnceNoEnemyIsLeft() {
		Phone p = Phone.inGame(false);
		GameScreen s = p.game();
		for (int stage = 2; stage <= 4; stage += 2) {
			s.stage = stage;
			s.setState(0);
			p.until(() -> s.state == 2, 30);
			int x = s.map.scrollPos[0];
			// Stages 2 and 4 only scroll down; the view's x never moves from where it started.
			p.play(() -> s.map.tileOrigin[1] == 1408, 1000, true);
			// A live enemy placed on screen holds the stage open even once the view reaches 1454.
			int[] lingering = {0, 60, 150, 0, 1, 0, 0};
			s.enemies.addElement(lingering);
			p.play(() -> s.map.scrollPos[1] == 1454, 100, true);
			assertEquals(x, s.map.scrollPos[0]);
			assertEquals("an enemy is left", 2, s.state);
			// Killing it lets the next frame clear the stage with state 9.
			lingering[4] = 0;
			p.frame();
			assertEquals(9, s.state);
			p.until(() -> s.state == 1, 40);
			assertEquals(stage + 1, s.stage);
		}
	}

	@Test
	public void beatingStageFiveShowsTheWinPictureThenTheMenu() {
		Phone p = Phone.inGame(false);
		GameScreen s = p.game();
		s.stage = 5;
		s.setState(0);
		p.play(() -> s.state == 10, 3000, true);
		p.frame();
		// The frame after state 10 paints the win picture, and the top-left pixel takes that
		// image's colour.
		assertEquals(Phone.colourOf("/gamewin.png"), p.pixel(0, 0));
		p.until(() -> p.canvas.screen instanceof MenuScreen, 40);
		// The menu comes back with the stage still 5 and the picture freed.
		assertEquals(5, s.stage);
		assertNull(s.gameWinImage);
		p.until(() -> p.menu().state == 22, 100);
	}

	@Test
	public void eachStageStartsItsTrackFromMidiPlayersAndStopsAndRewindsTheLast() {
		Phone p = Phone.inGame(true);
		GameScreen s = p.game();
		Player[] players = p.canvas.players;
		assertEquals(6, players.length);
		for (Player player : players) {
			// All six players are of class MidiAudioPlayer.
			assertEquals("javax.microedition.media.MidiAudioPlayer", player.getClass().getName());
		}
		// Track by stage, with index 0 unused: stages 1 and 2 use track 0, stages 3 and 4 use
		// track 1, and stage 5 uses track 2.
		int[] track = {0, 0, 0, 1, 1, 2};
		for (int stage = 1; stage <= 5; stage++) {
			if (stage > 1) {
				s.stage = stage;
				s.setState(0);
				p.frame();
			}
			assertEquals(track[stage], p.canvas.currentTrack);
			assertEquals(Player.STARTED, players[track[stage]].getState());
			// On a change the old player is stopped back to prefetched and rewound to media time
			// 0.
			if (track[stage] != track[stage - 1]) {
				assertEquals(Player.PREFETCHED, players[track[stage - 1]].getState());
				assertEquals(0, players[track[stage - 1]].getMediaTime());
			}
		}
	}
}
