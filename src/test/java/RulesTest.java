/*
 * Checks the small rules the job tests rest on: GameScreen's box test and square root, TileMap
 * loading and snapping, Boss damage, Submarine hits, pickups, the dropping of things past the
 * screen, and the canvas's key codes. Some tests call methods directly on objects built for them;
 * others add entries to a running GameScreen and step frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules that the jobs rest on, and keys or moves that the code meets with no effect. */
public class RulesTest {

	@Test
	public void boxesThatTouchIntersectAndBoxesOnePixelApartDoNot() {
		// Edges count as touching: a 10-wide box at 0 reaches 10, so a box starting at 10 meets it
		// and one at 11 does not. The same holds with the boxes swapped and on y.
		assertTrue(GameScreen.intersects(0, 0, 10, 10, 10, 0, 5, 5));
		assertFalse(GameScreen.intersects(0, 0, 10, 10, 11, 0, 5, 5));
		assertTrue(GameScreen.intersects(20, 0, 5, 5, 10, 0, 10, 10));
		assertFalse(GameScreen.intersects(21, 0, 5, 5, 10, 0, 10, 10));
		assertTrue(GameScreen.intersects(0, 5, 5, 5, 0, 0, 5, 5));
		assertFalse(GameScreen.intersects(0, 6, 5, 5, 0, 0, 5, 5));
		assertFalse(GameScreen.intersects(0, 0, 5, 5, 0, 6, 5, 5));
	}

	@Test
	public void sqrtIsTheFloorAndZeroForNonPositive() {
		// The result is the floor of the root, so 50 gives 7 because 8 squared is 64; zero and
		// negatives give 0.
		assertEquals(7, GameScreen.sqrt(50));
		assertEquals(10, GameScreen.sqrt(100));
		assertEquals(50, GameScreen.sqrt(2500));
		assertEquals(49, GameScreen.sqrt(2499));
		assertEquals(1, GameScreen.sqrt(1));
		assertEquals(0, GameScreen.sqrt(0));
		assertEquals(0, GameScreen.sqrt(-9));
	}

	@Test
	public void mapsLoadRightmostColumnFirstAndScrollToSnapsNegativesBackATile() {
		Phone p = Phone.inGame(false);
		TileMap map = p.game().map;
		assertArrayEquals(new int[] {40, 104}, map.mapSize);
		assertEquals(2, map.tiles[39][0]);
		assertEquals(1, map.tiles[38][0]);
		assertEquals(0, map.tiles[28][0]);
		assertEquals(2, map.tiles[0][37]);
		assertEquals(15, map.tiles[37][10]);
		// tileOrigin snaps down to a multiple of 16, so 17 and 31 both give 16. For negatives it
		// goes a tile lower than plain division would: -5 gives -16 and -17 gives -32.
		map.scrollTo(new int[] {-5, 17});
		assertArrayEquals(new int[] {-16, 16}, map.tileOrigin);
		map.scrollTo(new int[] {31, -17});
		assertArrayEquals(new int[] {16, -32}, map.tileOrigin);
	}

	@Test
	public void bossFallsBelowZeroHpNotAtZeroAndTakesNoDamageWhileFalling() {
		Phone p = Phone.inGame(false);
		Boss boss = new Boss(p.game(), 1);
		// A type 1 boss loses all 30 hp here but stays in phase 0 at exactly 0.
		boss.takeDamage(30);
		assertEquals(0, boss.hp);
		assertEquals(0, boss.phase);
		assertTrue(boss.hit);
		boss.timer = 7;
		// Going below zero starts the fall, phase 10, and resets the timer. After that, damage
		// changes neither hp nor hit.
		boss.takeDamage(1);
		assertEquals(10, boss.phase);
		assertEquals(0, boss.timer);
		boss.hit = false;
		boss.takeDamage(5);
		assertEquals(-1, boss.hp);
		assertFalse(boss.hit);
	}

	@Test
	public void subIsSafeFor30TicksAndDuringItsHitAndExplodesOnTheFourthHit() {
		Phone p = Phone.inGame(false);
		Submarine sub = new Submarine(p.game());
		// At timer 29 the sub is still safe.
		sub.timer = 29;
		sub.hurt();
		assertEquals(3, sub.lives);
		// Each pass hits at timer 30 in state 0, costing a life and restarting the timer, then
		// tries again during the hit with no effect.
		for (int lives = 2; lives >= 0; lives--) {
			sub.timer = 30;
			sub.state = 0;
			sub.hurt();
			assertEquals(lives, sub.lives);
			assertEquals(1, sub.state);
			assertEquals(0, sub.timer);
			sub.timer = 40;
			sub.hurt();
			assertEquals("no hit during the hit", lives, sub.lives);
		}
		// The fourth hit takes lives to -1 and puts the sub in state 2.
		sub.state = 0;
		sub.hurt();
		assertEquals(-1, sub.lives);
		assertEquals(2, sub.state);
	}

	@Test
	public void powerUpCyclesEvery32TicksAndPickupsAtTheirCapsGiveNothing() {
		Phone p = Phone.inGame(false);
		GameScreen s = p.game();
		Submarine sub = s.player;
		int[] power = {0, 100, 150, 0, 0};
		s.pickups.addElement(power);
		// The first change comes after 31 frames and the later ones every 32; the type wraps from
		// 2 back to 0.
		p.frames(30);
		assertEquals(0, power[0]);
		p.frame();
		assertEquals(1, power[0]);
		p.frames(32);
		assertEquals(2, power[0]);
		p.frames(32);
		assertEquals(0, power[0]);

		// With every level at 2 and lives at 3, none of the four pickups raises anything, though
		// each one is still taken.
		sub.bombType = sub.weaponType = sub.flameType = 2;
		int[][] atCap = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}, {4, 0, 0, 0, 0}};
		for (int[] pickup : atCap) {
			pickup[1] = sub.position[0];
			pickup[2] = sub.position[1];
			s.pickups.insertElementAt(pickup, 0);
			p.frame();
			assertFalse(s.pickups.contains(pickup));
		}
		assertArrayEquals(new int[] {2, 2, 2, 3}, new int[] {sub.bombType, sub.weaponType, sub.flameType, sub.lives});
	}

	@Test
	public void bulletsAndEnemiesPastTheScreenEdgesAreDropped() {
		Phone p = Phone.inGame(false);
		GameScreen s = p.game();
		s.bullets.removeAllElements();
		// Bullet positions are in sixteenths of a pixel: 0 to 176 across and 0 to 208 down stay,
		// and one step past any edge is dropped.
		int[] inside = {3, 176 << 4, 208 << 4, 0, 0, 0, 0};
		int[][] outside = {{3, -1, 100 << 4, 0, 0, 0, 0}, {3, 177 << 4, 100 << 4, 0, 0, 0, 0},
				{3, 100 << 4, -1, 0, 0, 0, 0}, {3, 100 << 4, 209 << 4, 0, 0, 0, 0}};
		s.bullets.addElement(inside);
		for (int[] bullet : outside) {
			s.bullets.addElement(bullet);
		}
		// Enemies are kept up to y 308 and removed at 309.
		int[] kept = {0, 0, 308, 0, 1, 0, 0};
		int[] gone = {0, 0, 309, 0, 1, 0, 0};
		s.enemies.addElement(gone);
		s.enemies.addElement(kept);
		p.frame();
		assertTrue(s.bullets.contains(inside));
		for (int[] bullet : outside) {
			assertFalse(s.bullets.contains(bullet));
		}
		assertTrue(s.enemies.contains(kept));
		assertFalse(s.enemies.contains(gone));
	}

	@Test
	public void softKeysGetTheirOwnCodesOtherKeysTheirGameActionOrRawCode() {
		Phone p = Phone.atMenu(false);
		GameCanvas c = p.canvas;
		c.keyPressed(-6);
		// Soft keys become 1024 (-6) and 1025 (-7) in both keyCode and heldKey.
		assertEquals(1024, c.keyCode);
		assertEquals(1024, c.heldKey);
		c.keyPressed(-7);
		assertEquals(1025, c.keyCode);
		c.keyPressed(c.getKeyCode(Canvas.LEFT));
		assertEquals(Canvas.LEFT, c.keyCode);
		c.keyPressed(Canvas.KEY_POUND);
		assertEquals(Canvas.KEY_POUND, c.keyCode);
		// A release clears heldKey but leaves keyCode for the frame to read.
		c.keyReleased(Canvas.KEY_POUND);
		assertEquals(0, c.heldKey);
		assertEquals(Canvas.KEY_POUND, c.keyCode);
	}

	@Test
	public void keysWithNoMeaningInTheMenuOrPauseOverlayChangeNothing() {
		Phone p = Phone.atMenu(false);
		MenuScreen m = p.menu();
		// RIGHT, FIRE and -7 do nothing in the menu.
		p.press(Canvas.RIGHT);
		p.press(Canvas.FIRE);
		p.press(-7);
		assertEquals(22, m.state);
		assertEquals(0, m.menuIndex);

		p.startGame();
		GameScreen s = p.game();
		p.press(-6);
		// In the overlay only LEFT changes anything; UP and FIRE neither move the choice nor
		// confirm it.
		p.press(Canvas.LEFT);
		p.press(Canvas.UP);
		p.press(Canvas.FIRE);
		assertTrue(GameScreen.paused);
		assertEquals(1, s.pauseState);
		assertSame(s, p.canvas.screen);
	}
}
