/*
 * Runs the playing part of a five-stage scrolling shooter on a MIDP canvas. update() advances one
 * tick and paint() draws the current frame; both switch on stage and on the state, stepCount and
 * subTick counters that come from the superclass. Bullets, enemies, effects and pickups are plain
 * int arrays kept in four Vectors: each tick the updaters move and animate them, test hits through
 * intersects, and add or remove entries, while scrollView shifts all of them whenever the map
 * scrolls. Each stage runs load, intro, one to three scrolling phases, an optional boss fight,
 * then a countdown that either starts the next stage or builds a MenuScreen. The static paused
 * flag, set by onFocusChanged, sends both update and paint to a two-entry pause menu instead.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Entity records are int arrays read by index. Bullet: [0] type, [1] x and [2] y in 1/16 px, [3]
 * and [4] speed per tick in 1/16 px, [5] tick counter, [6] frame. Effect: [0] variant, [1] x, [2]
 * y, [3] ticks in the current frame, [4] frame, [5] finished flag. Pickup: [0] type, [1] x, [2] y,
 * [3] tick, [4] frame. Enemy: [0] variant, [1] x, [2] y, [3] tick, [4] hit points, [5] frame, [6]
 * flash flag; variant 8 also has [7] facing and [8] mode.
 */
public final class GameScreen extends Screen
{
    /**
     * Static, so it is shared by every GameScreen and outlives the screen being replaced.
     * onFocusChanged sets it and the pause-menu branch of update clears it; while it is true,
     * update reads only menu keys and paint draws only the menu.
     */
    public static boolean paused = false;
    public int pauseState = 0; // 0 = CONTINUE, 1 = QUIT
    /**
     * Runs from 1 to 5. The win countdown in update raises it and calls setState(0), which starts
     * that stage's load step; stage 5's win goes to the menu instead. It also picks the music
     * track on resume and the title tile in the intro.
     */
    public int stage;
    public Submarine player;
    /**
     * Exists from the tick state 4 reaches scrollPos[1] 1408 until state 9 or 11 releases it.
     * updateBullets and paint read it only in state 5, so it may be null in every other state.
     */
    public Boss boss;
    /**
     * Picks which of the three power-up types a dying variant 4 enemy drops.
     */
    public Random random;
    /**
     * Built in each stage's state 0 and disposed in state 9 or 11. Its scrollPos, tileOrigin and
     * tiles drive both scrollView and the enemy spawning scans in update.
     */
    public TileMap map;
    /**
     * These are stored in scrollFlags and read as bit masks by scrollView; the view always moves
     * 2 px per tick. With scrollDownward (4), scrolling right, left and down is allowed. With
     * scrollLeftward (2), scrolling left, down and up is allowed.
     */
    public static int scrollLeftward = 2;
    public static int scrollDownward = 4;
    public TileSheet font;
    public TileSheet bullet;
        public Image bullet2Image;
        public Image bullet3Image;
    public TileSheet bullet4, bullet5;
    /**
     * gas, bomb, hit and fog, and explosion below, get tileData arrays at load time that
     * updateEffects reads as per-frame durations; mine's array serves the same purpose for bullet
     * type 8.
     */
    public TileSheet gas, bomb, hit, num;
    public TileSheet hp, sitem, background1;
    public Image background2Image;
    public TileSheet fog;
    public TileSheet pauseIcon;
    public TileSheet enemy, con1, con2;
    public Image motherImage;
    public Image gameWinImage;
    public TileSheet door;

    public TileSheet robot, robotAlt;
    /**
     * Each White sheet or image has the same tile size as its normal counterpart and is drawn
     * instead of it while an enemy's flash flag [6] is set after a hit.
     */
    public TileSheet enemyWhite, con1White, con2White, doorWhite;
    public Image motherWhiteImage;
    public TileSheet robotWhite, robotWhiteAlt;
    public TileSheet mine;
    public TileSheet power, oil, star;
    public TileSheet explosion;

    /**
     * All four lists are created in the constructor and are shared by every update and render
     * method. release empties and nulls bullets, pickups and enemies; effects is left as it is.
     */
    public Vector bullets;
    public Vector enemies;
    public Vector effects;
    public Vector pickups;
    /**
     * Set by update at each phase change: scrollDownward for the vertical phases, scrollLeftward
     * for the horizontal one. scrollView masks it per direction.
     */
    public int scrollFlags;
    /**
     * Collision box width and height per pickup type 0 to 4; these equal the tile sizes of power
     * (types 0 to 2), star (3) and oil (4), so the box covers the drawn picture.
     */
    public final int[][] pickupSizes = {{25, 25}, {25, 25}, {25, 25}, {12, 12}, {7, 25}};
    /**
     * Collision box per bullet type 0 to 9, placed with the bullet's pixel position as its
     * top-left corner. Types 0, 1, 2, 6 and 8 are player shots, the rest enemy shots.
     */
    public final int[][] bulletSizes = {{4, 10}, {5, 13}, {5, 15}, {4, 4}, {9, 9}, {5, 10}, {20, 8}, {8, 20}, {6, 6}, {7, 14}};
    /**
     * Collision box per enemy variant 0 to 8, used both for bullet hits and for the check that
     * hurts the player when a dying enemy overlaps it. Variants 0, 1 and 8 match the tile sizes of
     * con1, con2 and robot.
     */
    public final int[][] enemySizes = {{16, 16}, {25, 30}, {16, 34}, {16, 29}, {17, 32}, {16, 24}, {16, 22}, {34, 70}, {30, 32}};

    /**
     * Drops references just before the screen is replaced: bullets, pickups and enemies are
     * emptied and set to null, and every sheet and image field is cleared. update and paint
     * dereference these fields, so each caller switches the canvas to a new MenuScreen right after
     * calling this.
     */
    private void release()
    {
        if (bullets != null) {
            bullets.removeAllElements();
        }
        bullets = null;
        if (pickups != null) {
            pickups.removeAllElements();
        }
        pickups = null;
        if (enemies != null) {
            enemies.removeAllElements();
        }
        enemies = null;
        pauseIcon = null;
        player = null;
        bullet = null;
            bullet2Image = null;
            bullet3Image = null;
        bullet4 = null;
        bullet5 = null;
        gas = null;
        bomb = null;
        hit = null;
        num = null;
        font = null;
        hp = null;
        sitem = null;
        background1 = null;
            background2Image = null;
        fog = null;
        enemy = null;
        con1 = null;
        con2 = null;
            motherImage = null;
        door = null;
        robot = null;
            robotAlt = null;
        enemyWhite = null;
        con1White = null;
        con2White = null;
            motherWhiteImage = null;
        doorWhite = null;
        robotWhite = null;
            robotWhiteAlt = null;
        mine = null;
        power = null;
        oil = null;
        star = null;
        explosion = null;
    }

    /**
     * Moves every bullet one tick, then resolves its hits. Positions are in 1/16 px, so >>4 gives
     * pixels and a speed of 32 means 2 px per tick. Player shots (0, 1, 2, 6, 8) are tested
     * against enemies and, in state 5, the boss; enemy shots (3, 4, 5, 7, 9) against the player's
     * hitBox. When a player shot hits, it is removed and the method returns at once, so bullets
     * later in the list are neither moved nor tested until the next tick.
     */
    private void updateBullets() {
        for (int i = 0; i < bullets.size(); i++)
        {
            int[] enemy;
            int[] bullet = (int[])bullets.elementAt(i);
            switch (bullet[0])
            {
            // Types 0 to 2 fall: 16 is added to the vertical speed each tick, which is one pixel
            // per tick squared. A shot released with vertical speed 0 moves 0, 1, then 2 px down
            // in its first three ticks. On every second tick it leaves a gas effect 10 px above
            // its pixel position.
            case 0:
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                bullet[4] += 16;
                bullet[5]++;
                if ((bullet[5] % 2) == 0) {
                    addEffect(0, (bullet[1])>>4, ((bullet[2])>>4) - 10);
                }
                break;
            case 1:
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                bullet[4] += 16;
                bullet[5]++;
                if ((bullet[5] % 2) == 0) {
                    addEffect(0, (bullet[1])>>4, ((bullet[2])>>4) - 10);
                }
                break;
            case 2:
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                bullet[4] += 16;
                bullet[5]++;
                if ((bullet[5] % 2) == 0) {
                    addEffect(0, (bullet[1])>>4, ((bullet[2])>>4) - 10);
                }
                break;
            // Types 3 to 6 move in a straight line at their fixed speed and keep frame 0.
            case 3:
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                break;
            case 4:
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                break;
            case 5:
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                break;
            case 6:
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                break;
            case 7:
                // The frame [6] alternates every two ticks: 0 when the counter mod 4 is 0 or 1,
                // otherwise 1, so counts 1 to 4 give frames 0, 1, 1, 0.
                bullet[5]++;
                if (((bullet[5] % 4) == 0) || ((bullet[5] % 4) == 1)) {
                    bullet[6] = 0;
                } else {
                    bullet[6] = 1;
                }
                // first frames only slide left, then follow the velocity
                if (bullet[5] < 20) {
                    // 16 in 1/16 px is 1 px left per tick, for ticks 1 to 19; the stored speed
                    // only takes over from tick 20.
                    bullet[1] -= 16;
                } else {
                    bullet[1] += bullet[3];
                    bullet[2] += bullet[4];
                }
                break;
            case 8:
                // Mine frames use mine.tileData as durations. With {8, 8, 8} a frame lasts 9
                // ticks, since the counter must exceed 8, and after the third frame [6] wraps back
                // to 0, so the animation loops for the bullet's whole life.
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                bullet[5]++;
                if (bullet[5] > mine.tileData[bullet[6]]) {
                    bullet[6]++;
                    bullet[5] = 0;
                }
                if (bullet[6] >= mine.tileData.length) {
                    bullet[6] = 0;
                }
                break;
            case 9:
                // Type 9 moves straight and alternates frames on the same two-tick rhythm as type
                // 7, without the initial slide.
                bullet[1] += bullet[3];
                bullet[2] += bullet[4];
                bullet[5]++;
                if (((bullet[5] % 4) == 0) || ((bullet[5] % 4) == 1)) {
                    bullet[6] = 0;
                } else {
                    bullet[6] = 1;
                }
                break;
            }
            // Each bullet is checked against the enemies in list order, and the first overlapping
            // enemy takes the damage.
            for (int j = 0; j < enemies.size(); j++)
            {
                enemy = (int[])enemies.elementAt(j);
                // An enemy shot always takes the continue, so it never damages enemies; a player
                // shot continues only while it misses the current enemy.
                if (((bullet[0] != 0) && (bullet[0] != 1) && (bullet[0] != 2) && (bullet[0] != 6) && (bullet[0] != 8)) || !intersects((bullet[1])>>4, (bullet[2])>>4, bulletSizes[bullet[0]][0], bulletSizes[bullet[0]][1], enemy[1], enemy[2], enemySizes[enemy[0]][0], enemySizes[enemy[0]][1]))
                    continue;
                // Damage by type: 0 takes 1 hit point, 1 takes 2, 2 takes 3, and 6 and 8 take 1
                // each. Death itself is handled later in updateEnemies.
                switch (bullet[0]) {
                case 0:
                    enemy[4]--;
                    break;
                case 1:
                    enemy[4] -= 2;
                    break;
                case 2:
                    enemy[4] -= 3;
                    break;
                case 6:
                    enemy[4] -= 1;
                    break;
                case 8:
                    enemy[4] -= 1;
                    break;
                }
                addEffect(2, (bullet[1])>>4, ((bullet[2])>>4) + 5);
                // updateBullets runs after updateEnemies in every playing state, so this flag
                // survives into the frame painted after this tick and is cleared by updateEnemies
                // on the next one.
                enemy[6] = 1;
                if (!bullets.contains(bullet))
                    continue;
                bullets.removeElement(bullet);
                // The return ends the whole pass, not only this bullet's loop.
                return;
            }
            // The enemy shot is tested against the player's hitBox: offset [0] from its position,
            // size [1].
            if (((bullet[0] == 3) || (bullet[0] == 4) || (bullet[0] == 5) || (bullet[0] == 7) || (bullet[0] == 9)) && intersects((bullet[1])>>4, (bullet[2])>>4, bulletSizes[bullet[0]][0], bulletSizes[bullet[0]][1], player.position[0] + player.hitBox[0][0], player.position[1] + player.hitBox[0][1], player.hitBox[1][0], player.hitBox[1][1])) {
                player.hurt();
                if (bullets.contains(bullet)) {
                    bullets.removeElement(bullet);
                    // With i above zero, stepping back lets the loop's i++ land on the bullet that
                    // moved into the freed slot; at index 0 the index is kept, so that bullet
                    // waits for the next tick.
                    if (i > 0) {
                        i--;
                    }
                }
            }
            // The state == 5 test comes first, so boss is only read during the fight. The boss box
            // is boss.pos as top-left corner with the body sprite's tile width and height.
            if ((state == 5) && ((bullet[0] == 0) || (bullet[0] == 1) || (bullet[0] == 2) || (bullet[0] == 6) || (bullet[0] == 8)) && intersects((bullet[1])>>4, (bullet[2])>>4, bulletSizes[bullet[0]][0], bulletSizes[bullet[0]][1], boss.pos[0], boss.pos[1], boss.bodySprite.tileWidth, boss.bodySprite.tileHeight)) {
                switch (bullet[0]) {
                case 0:
                    boss.takeDamage(1);
                    break;
                case 1:
                    boss.takeDamage(2);
                    break;
                case 2:
                    boss.takeDamage(3);
                    break;
                case 6:
                    boss.takeDamage(1);
                    break;
                case 8:
                    boss.takeDamage(1);
                    break;
                }
                addEffect(2, (bullet[1])>>4, ((bullet[2])>>4) + 5);
                if (bullets.contains(bullet)) {
                    bullets.removeElement(bullet);
                    return;
                }
            }
            // A bullet stays while its pixel position lies inside 0 to screenWidth and 0 to
            // screenHeight, both bounds included; a bullet already removed by the player-hit
            // branch also takes the continue here.
            if (((bullet[1])>>4 >= 0) && ((bullet[1])>>4 <= GameCanvas.screenWidth) && ((bullet[2])>>4 >= 0) && ((bullet[2])>>4 <= GameCanvas.screenHeight) || !bullets.contains(bullet)) continue;
            bullets.removeElement(bullet);
            if (i <= 0) continue;
            i--;
        }
    }

    /**
     * Animates each pickup, removes one that has drifted well off screen, and applies one the
     * player touches. It uses a while loop with i++ at the end, so a removal on touch steps i back
     * first. The player box here is position plus the subSprite tile size, not the hitBox used for
     * enemy shots.
     */
    private void updatePickups() {
        int i = 0;
        while (i < pickups.size()) {
            int[] pickup = (int[])pickups.elementAt(i);
            pickup[3]++;
            switch (pickup[0]) {
            case 0:
            case 1:
            case 2:
                // Frames alternate every two ticks. At counts 31, 63 and so on the type cycles 0,
                // 1, 2, 0, which changes both the power tiles renderPickups draws and which item
                // the pickup grants when touched.
                if (((pickup[3] % 4) == 0) || ((pickup[3] % 4) == 1)) {
                    pickup[4] = 0;
                } else {
                    pickup[4] = 1;
                }
                if ((pickup[3] % 32) == 31) {
                    if (pickup[0] == 2) {
                        pickup[0] = 0;
                    } else {
                        pickup[0]++;
                    }
                }
                break;
            case 3:
                // The star alternates two frames on the same two-tick rhythm and never changes
                // type.
                if (((pickup[3] % 4) == 0) || ((pickup[3] % 4) == 1)) {
                    pickup[4] = 0;
                } else {
                    pickup[4] = 1;
                }
                break;
            case 4:
                // Type 4 has three frames of two ticks each over a six-tick cycle: counts 0 and 1
                // show frame 0, 2 and 3 frame 1, 4 and 5 frame 2.
                if (((pickup[3] % 6) == 0) || ((pickup[3] % 6) == 1)) {
                    pickup[4] = 0;
                } else if (((pickup[3] % 6) == 2) || ((pickup[3] % 6) == 3)) {
                    pickup[4] = 1;
                } else {
                    pickup[4] = 2;
                }
                break;
            }
            // The margin is 30 px on every side: a pickup at x -30 is kept and one at -31 is
            // dropped.
            if ((pickup[1] + 30 < 0) || (pickup[1] > GameCanvas.screenWidth + 30) || (pickup[2] + 30 < 0) || (pickup[2] > GameCanvas.screenHeight + 30)) {
                // an off-screen pickup ends this pass
                if (pickups.contains(pickup)) {
                    pickups.removeElement(pickup);
                }
                break;
            } else if (intersects(player.position[0], player.position[1], player.subSprite.tileWidth, player.subSprite.tileHeight, pickup[1], pickup[2], pickupSizes[pickup[0]][0], pickupSizes[pickup[0]][1])) {
                pickups.removeElement(pickup);
                if (i > 0) {
                    i--;
                }
                // Power-up levels stop at 2 and lives at 3. A pickup touched at the cap is still
                // removed with no gain. A star adds 1000 to score.
                if ((pickup[0] == 0) && (player.bombType != 2)) {
                    player.bombType++;
                } else if ((pickup[0] == 1) && (player.weaponType != 2)) {
                    player.weaponType++;
                } else if ((pickup[0] == 2) && (player.flameType != 2)) {
                    player.flameType++;
                } else if (pickup[0] == 3) {
                    player.score += 1000;
                } else if ((pickup[0] == 4) && (player.lives != 3)) {
                    player.lives++;
                }
            }
            i++;
        }
    }

    /**
     * Runs each effect's frame timer: [3] counts ticks, and once it exceeds the sheet's tileData
     * entry for the current frame, the frame advances and the count restarts, so an entry of 1
     * lasts 2 ticks. When the frame index reaches the array length, the effect is flagged finished
     * and removed in the same pass, before tileData is read past its end. Gas, with seven entries
     * of 1, lasts 14 ticks; the explosion's {2, 2, 2, 2, 2} lasts 15.
     */
    private void updateEffects() {
        for (int i = 0; i < effects.size(); i++) {
            int[] effect = (int[])effects.elementAt(i);
            effect[3]++;
            switch (effect[0]) {
            case 0:
                if (effect[3] > gas.tileData[effect[4]]) {
                    effect[4]++;
                    effect[3] = 0;
                }
                if (effect[4] >= gas.tileData.length) {
                    effect[5] = 1;
                }
                break;
            case 1:
                if (effect[3] > bomb.tileData[effect[4]]) {
                    effect[4]++;
                    effect[3] = 0;
                }
                if (effect[4] >= bomb.tileData.length) {
                    effect[5] = 1;
                }
                break;
            case 2:
                if (effect[3] > hit.tileData[effect[4]]) {
                    effect[4]++;
                    effect[3] = 0;
                }
                if (effect[4] >= hit.tileData.length) {
                    effect[5] = 1;
                }
                break;
            case 3:
                if (effect[3] > fog.tileData[effect[4]]) {
                    effect[4]++;
                    effect[3] = 0;
                }
                if (effect[4] >= fog.tileData.length) {
                    effect[5] = 1;
                }
                break;
            case 4:
                if (effect[3] > explosion.tileData[effect[4]]) {
                    effect[4]++;
                    effect[3] = 0;
                    // The explosion drifts 5 px right per frame and swings 2 px vertically:
                    // entering frames 1, 2, 3 and 4 leaves its y at +2, 0, +2 and 0 from where it
                    // started.
                    effect[1] += 5;
                    if ((effect[4] % 2) == 0) {
                        effect[2] -= 2;
                    } else {
                        effect[2] += 2;
                    }
                }
                if (effect[4] >= explosion.tileData.length) {
                    effect[5] = 1;
                }
                break;
            }
            // Removal uses the same step-back as updateBullets; at index 0 the next effect waits a
            // tick.
            if (effect[5] != 1 || !effects.contains(effect)) continue;
            effects.removeElement(effect);
            if (i <= 0) continue;
            i--;
        }
    }

    /**
     * Runs each enemy's behaviour by variant, using [3] as its tick counter; variants 0 to 5 wrap
     * it after 30, giving a 31-tick cycle. Shots go through addBullet in 1/16 px, so (x + 7)<<4
     * places a shot 7 px right of the enemy's left edge. Afterwards the flash flag is cleared, a
     * dead enemy is scored and removed, and one more than 50 px off the sides or 100 px off the
     * top or bottom is dropped.
     */
    private void updateEnemies()
    {
        for (int i = 0; i < enemies.size(); ++i)
        {
            int[] enemy = (int[])enemies.elementAt(i);
            switch (enemy[0])
            {
                case 0:
                    // Variant 0 fires a type 3 shot straight up at 2 px per tick on tick 5 of each
                    // cycle, shows frame 0 from then on, and switches to frame 1 when the counter
                    // wraps.
                    if (++enemy[3] == 5)
                    {
                        enemy[5] = 0;
                        addBullet(3, (enemy[1] + 7)<<4, (enemy[2])<<4, 0, -32);
                    }
                    if (enemy[3] > 30)
                    {
                        enemy[5] = 1;
                        enemy[3] = 0;
                    }
                    break;
                case 1:
                    if (++enemy[3] == 5)
                    {
                        // Aiming compares centres: the player's is position plus (10, 15), this
                        // enemy's is x + 13 and y + 15. A negative dy means the player is above.
                        int dx = player.position[0] + 10 - enemy[1] - 13;
                        int dy = player.position[1] + 15 - enemy[2] - 15;
                        // The direction updates only when the player is no more than 10 px left of
                        // centre; otherwise the last one is kept. The order matters: close
                        // horizontally picks up (0) or down (4), close vertically and to the right
                        // picks right (2), otherwise dy picks 3 or 1. Example: dx 40, dy -25 fails
                        // the first three tests and dy < -10 gives 1.
                        if (-10 <= dx)
                        {
                            if (dx < 10 && dx > -10 && dy < 0)
                                enemy[5] = 0;
                            else if (dx < 10 && dx > -10 && dy > 0)
                                enemy[5] = 4;
                            else if (dy < 10 && dy > -10 && dx > 0)
                                enemy[5] = 2;
                            else if (dy > 10)
                                enemy[5] = 3;
                            else if (dy < -10)
                                enemy[5] = 1;
                        }
                    }
                    if (enemy[3] == 10)
                    {
                        switch (enemy[5])
                        {
                            // Direction 1 is up-right and 3 down-right. Their 23 per axis is about
                            // 32 divided by the square root of 2, so diagonal shots travel at
                            // roughly the same 2 px per tick as the straight ones. The muzzle
                            // offsets put each shot on the matching side of the 25 by 30 body.
                            case 0:
                                addBullet(4, (enemy[1] + 7)<<4, (enemy[2])<<4, 0, -32);
                                break;
                            case 1:
                                addBullet(4, (enemy[1] + 16)<<4, (enemy[2])<<4, 23, -23);
                                break;
                            case 2:
                                addBullet(4, (enemy[1] + 24)<<4, (enemy[2] + 12)<<4, 32, 0);
                                break;
                            case 3:
                                addBullet(4, (enemy[1] + 16)<<4, (enemy[2] + 25)<<4, 23, 23);
                                break;
                            case 4:
                                addBullet(4, (enemy[1] + 7)<<4, (enemy[2] + 29)<<4, 0, 32);
                                break;
                        }
                    }
                    if (enemy[3] > 30)
                        enemy[3] = 0;
                    break;
                case 2:
                    // Variant 2 sways 1 px right on ticks 1 to 14 and 1 px left on ticks 15 to 31,
                    // so it drifts 3 px left per cycle. It fires a type 5 shot up at 4 px per tick
                    // with a fog puff on ticks 5 and 20.
                    enemy[3]++;
                    if (enemy[3] < 15)
                        enemy[1]++;
                    else
                        enemy[1]--;
                    if (enemy[3] > 30)
                        enemy[3] = 0;
                    if (enemy[3] == 5)
                    {
                        addBullet(5, (enemy[1] + 5)<<4, (enemy[2])<<4, 0, -64);
                        addEffect(3, enemy[1], enemy[2]);
                    }
                    if (enemy[3] == 20)
                    {
                        addBullet(5, (enemy[1] + 5)<<4, (enemy[2])<<4, 0, -64);
                        addEffect(3, enemy[1], enemy[2]);
                    }
                    break;
                case 3:
                    // Variant 3 rises 1 px per tick and fires one type 5 shot with a fog puff on
                    // tick 5 of each cycle.
                    enemy[2]--;
                    if (++enemy[3] == 5)
                    {
                        addBullet(5, (enemy[1] + 5)<<4, (enemy[2])<<4, 0, -64);
                        addEffect(3, enemy[1], enemy[2]);
                    }
                    if (enemy[3] > 30)
                        enemy[3] = 0;
                    break;
                case 4:
                    // Variant 4 rises 1 px per tick while swaying like variant 2, and never fires.
                    enemy[2]--;
                    if (++enemy[3] < 15)
                        enemy[1]++;
                    else
                        enemy[1]--;
                    if (enemy[3] > 30)
                        enemy[3] = 0;
                    break;
                case 5:
                    enemy[2]--;
                    if (++enemy[3] == 5)
                    {
                        // The aimed shot scales (dx, dy) by 64 / r, so it moves about 4 px per
                        // tick toward the player's centre, and -abs forces the vertical part
                        // upward. Example: dx 30, dy -40 gives r 50 and speed (38, -51). r has a
                        // floor of 1, so a player on the muzzle cannot cause a division by zero.
                        int dx = player.position[0] + 10 - enemy[1];
                        int dy = player.position[1] + 15 - enemy[2] - 5;
                        int r = Math.max(1, sqrt(dx * dx + dy * dy));
                        addBullet(7, (enemy[1])<<4, (enemy[2] + 5)<<4, (dx<<6) / r, -Math.abs((dy<<6) / r));
                        addEffect(3, enemy[1], enemy[2]);
                    }
                    if (enemy[3] > 30)
                        enemy[3] = 0;
                    break;
                case 6:
                    // Variant 6 moves 3 px left on ticks 1 to 4, then 3 px up every tick; its
                    // counter never wraps.
                    if (++enemy[3] < 5)
                        enemy[1] -= 3;
                    else
                        enemy[2] -= 3;
                    break;
                case 7:
                    // Variant 7 runs a 61-tick cycle: two aimed type 7 shots 10 px apart on tick
                    // 5, door frame 1 at 30 and 2 at 33, a variant 6 enemy spawned at the door (y
                    // + 24) on ticks 36, 41 and 46, and door frame 0 again at 50.
                    enemy[3]++;
                    switch (enemy[3])
                    {
                    case 5:
                        int dx = player.position[0] + 10 - enemy[1];
                        int dy = player.position[1] + 15 - enemy[2] - 24;
                        int r = Math.max(1, sqrt(dx * dx + dy * dy));
                        addBullet(7, (enemy[1])<<4, (enemy[2] + 24)<<4, (dx<<6) / r, -Math.abs((dy<<6) / r));
                        addBullet(7, (enemy[1] + 10)<<4, (enemy[2] + 24)<<4, (dx<<6) / r, -Math.abs((dy<<6) / r));
                        addEffect(3, enemy[1], enemy[2]);
                        break;
                    case 30:
                        enemy[5] = 1;
                        break;
                    case 33:
                        enemy[5] = 2;
                        break;
                    case 36:
                        addEnemy(6, enemy[1], enemy[2] + 24);
                        break;
                    case 41:
                        addEnemy(6, enemy[1], enemy[2] + 24);
                        break;
                    case 46:
                        addEnemy(6, enemy[1], enemy[2] + 24);
                        break;
                    case 50:
                        enemy[5] = 0;
                        break;
                    }
                    if (enemy[3] > 60)
                        enemy[3] = 0;
                    break;
                case 8:
                    // Variant 8 runs a mode machine in [8]: 0 decides, 1 walks vertically, 2 runs
                    // a step sequence after a walk meets a map cell of value 1, 3 fires. [7] is 0
                    // when the enemy is lower on screen than the player, so it moves up, and 1
                    // otherwise; renderEnemies uses [7] to pick the flipped sheet.
                    switch (enemy[8]) {
                    case 0:
                        enemy[3]++;
                        if (enemy[3] == 3) {
                            if (enemy[2] > player.position[1]) {
                                enemy[7] = 0;
                            } else {
                                enemy[7] = 1;
                            }
                            // Within 30 px of the player's height it goes straight to firing;
                            // otherwise it walks first. Either way the decision takes 3 ticks.
                            if (Math.abs(enemy[2] - player.position[1]) < 30) {
                                enemy[8] = 3;
                            } else {
                                enemy[8] = 1;
                            }
                            enemy[3] = 0;
                        }
                        break;
                    case 1:
                        // The counter is raised before the switch, so ticks 1 to 7 each move 2 px,
                        // 14 px per walk, with frames 1, 2, 1, 0, 1, 2, 1, and tick 8 decides what
                        // comes next.
                        enemy[3]++;
                        if (enemy[7] == 0) {
                            switch (enemy[3]) {
                            case 0:
                            case 4:
                                enemy[5] = 0;
                                enemy[2] -= 2;
                                break;
                            case 1:
                            case 5:
                                enemy[5] = 1;
                                enemy[2] -= 2;
                                break;
                            case 2:
                            case 6:
                                enemy[5] = 2;
                                enemy[2] -= 2;
                                break;
                            case 3:
                            case 7:
                                enemy[5] = 1;
                                enemy[2] -= 2;
                                break;
                            case 8:
                                // Tick 8 checks in order: near the player's height with the cell
                                // at (x - 8, y + 8) not 1 means fire; a cell of 1 ahead, at y - 8
                                // going up or y + 24 going down, means mode 2; otherwise back to
                                // deciding.
                                if ((Math.abs(enemy[2] - player.position[1]) < 30) && (map.tileAt(enemy[1] - 8, enemy[2] + 8) != 1)) {
                                    enemy[8] = 3;
                                } else if (map.tileAt(enemy[1] - 8, enemy[2] - 8) == 1) {
                                    enemy[8] = 2;
                                } else {
                                    enemy[8] = 0;
                                }
                                enemy[3] = 0;
                                break;
                            }
                        } else {
                            switch (enemy[3]) {
                            case 0:
                            case 4:
                                enemy[5] = 0;
                                enemy[2] += 2;
                                break;
                            case 1:
                            case 5:
                                enemy[5] = 1;
                                enemy[2] += 2;
                                break;
                            case 2:
                            case 6:
                                enemy[5] = 2;
                                enemy[2] += 2;
                                break;
                            case 3:
                            case 7:
                                enemy[5] = 1;
                                enemy[2] += 2;
                                break;
                            case 8:
                                if ((Math.abs(enemy[2] - player.position[1]) < 30) && (map.tileAt(enemy[1] - 8, enemy[2] + 8) != 1)) {
                                    enemy[8] = 3;
                                } else if (map.tileAt(enemy[1] - 8, enemy[2] + 16 + 8) == 1) {
                                    enemy[8] = 2;
                                } else {
                                    enemy[8] = 0;
                                }
                                enemy[3] = 0;
                                break;
                            }
                        }
                        break;
                    case 2:
                        // Mode 2 raises the counter inside each case. Ticks 0 to 7 keep moving 2
                        // px vertically while stepping 3 px right on 0 and 2 and 3 px left on 4
                        // and 6, a net 0 sideways. From tick 8 it moves left, 3 px facing up or 2
                        // px facing down, while the cell at (x - 2, y + 8) is 1, then returns to
                        // mode 0 with frame 1.
                        if (enemy[7] == 0) {
                            switch (enemy[3]) {
                            case 0:
                                enemy[5] = 3;
                                enemy[2] -= 2;
                                enemy[1] += 3;
                                enemy[3]++;
                                break;
                            case 1:
                                enemy[2] -= 2;
                                enemy[3]++;
                                break;
                            case 2:
                                enemy[5] = 4;
                                enemy[2] -= 2;
                                enemy[3]++;
                                enemy[1] += 3;
                                break;
                            case 3:
                                enemy[2] -= 2;
                                enemy[3]++;
                                break;
                            case 4:
                                enemy[5] = 3;
                                enemy[2] -= 2;
                                enemy[3]++;
                                enemy[1] -= 3;
                                break;
                            case 5:
                                enemy[2] -= 2;
                                enemy[3]++;
                                break;
                            case 6:
                                enemy[5] = 4;
                                enemy[2] -= 2;
                                enemy[3]++;
                                enemy[1] -= 3;
                                break;
                            case 7:
                                enemy[2] -= 2;
                                enemy[3]++;
                                break;
                            default:
                                enemy[3]++;
                                if (map.tileAt(enemy[1] - 2, enemy[2] + 8) == 1) {
                                    enemy[1] -= 3;
                                    if (((enemy[3] % 4) == 0) || ((enemy[3] % 4) == 1)) {
                                    enemy[5] = 3;
                                    } else {
                                    enemy[5] = 4;
                                    }
                                } else {
                                    enemy[8] = 0;
                                    enemy[3] = 0;
                                    enemy[5] = 1;
                                }
                                break;
                            }
                        } else {
                            switch (enemy[3]) {
                            case 0:
                                enemy[5] = 3;
                                enemy[2] += 2;
                                enemy[1] += 3;
                                enemy[3]++;
                                break;
                            case 1:
                                enemy[2] += 2;
                                enemy[3]++;
                                break;
                            case 2:
                                enemy[5] = 4;
                                enemy[2] += 2;
                                enemy[3]++;
                                enemy[1] += 3;
                                break;
                            case 3:
                                enemy[2] += 2;
                                enemy[3]++;
                                break;
                            case 4:
                                enemy[5] = 3;
                                enemy[2] += 2;
                                enemy[3]++;
                                enemy[1] -= 3;
                                break;
                            case 5:
                                enemy[2] += 2;
                                enemy[3]++;
                                break;
                            case 6:
                                enemy[5] = 4;
                                enemy[2] += 2;
                                enemy[3]++;
                                enemy[1] -= 3;
                                break;
                            case 7:
                                enemy[2] += 2;
                                enemy[3]++;
                                break;
                            default:
                                enemy[3]++;
                                if (map.tileAt(enemy[1] - 2, enemy[2] + 8) == 1) {
                                    enemy[1] -= 2;
                                    if (((enemy[3] % 4) == 0) || ((enemy[3] % 4) == 1)) {
                                    enemy[5] = 3;
                                    } else {
                                    enemy[5] = 4;
                                    }
                                } else {
                                    enemy[8] = 0;
                                    enemy[3] = 0;
                                    enemy[5] = 1;
                                }
                                break;
                            }
                        }
                        break;
                    case 3:
                        // Mode 3 fires on tick 5 a three-shot fan of type 4 to the right with
                        // speeds (28, -16), (32, 0) and (28, 16), all close to 2 px per tick, and
                        // returns to deciding on tick 20. The muzzle is at y + 17 when [7] is 0
                        // and y + 2 when it is 1.
                        enemy[3]++;
                        if (enemy[7] == 0) {
                            switch (enemy[3]) {
                            case 5:
                                addEffect(3, enemy[1] + 17, enemy[2] + 17);
                                addBullet(4, (enemy[1] + 13)<<4, (enemy[2] + 17)<<4, 28, -16);
                                addBullet(4, (enemy[1] + 13)<<4, (enemy[2] + 17)<<4, 32, 0);
                                addBullet(4, (enemy[1] + 13)<<4, (enemy[2] + 17)<<4, 28, 16);
                                break;
                            case 20:
                                enemy[3] = 0;
                                enemy[8] = 0;
                                break;
                            }
                        } else {
                            switch (enemy[3]) {
                            case 5:
                                addEffect(3, enemy[1] + 17, enemy[2] + 2);
                                addBullet(4, (enemy[1] + 13)<<4, (enemy[2] + 2)<<4, 28, -16);
                                addBullet(4, (enemy[1] + 13)<<4, (enemy[2] + 2)<<4, 32, 0);
                                addBullet(4, (enemy[1] + 13)<<4, (enemy[2] + 2)<<4, 28, 16);
                                break;
                            case 20:
                                enemy[3] = 0;
                                enemy[8] = 0;
                                break;
                            }
                        }
                        break;
                    }
                    break;
            }
            // This runs after the behaviour switch on every enemy, so a flag set by the previous
            // tick's updateBullets lasts exactly one painted frame.
            if (enemy[6] == 1)
                enemy[6] = 0;
            // A dead enemy leaves a bomb effect, adds its points to player.score (which
            // renderHud prints) and may drop a pickup.
            if (enemy[4] <= 0)
            {
                addEffect(1, enemy[1], enemy[2]);
                // Points and drops by variant: 0 gives 500, 1 gives 1000 and a star, 2 gives 300
                // and a star, 3 and 6 give 200, 4 gives 300 and a random power-up, 5 gives 1000, 7
                // gives 1000 and a lives pickup, 8 gives 2000 and a star.
                switch (enemy[0])
                {
                    case 0:
                        player.score += 500;
                        break;
                    case 1:
                        addPickup(3, enemy[1], enemy[2]);
                        player.score += 1000;
                        break;
                    case 2:
                        addPickup(3, enemy[1], enemy[2]);
                        player.score += 300;
                        break;
                    case 3:
                        player.score += 200;
                        break;
                    case 4:
                        // >>> 1 clears the sign bit of the random int, so % 3 yields 0, 1 or 2 and
                        // never a negative pickup type.
                        addPickup((random.nextInt() >>> 1) % 3, enemy[1], enemy[2]);
                        player.score += 300;
                        break;
                    case 5:
                        player.score += 1000;
                        break;
                    case 6:
                        player.score += 200;
                        break;
                    case 7:
                        addPickup(4, enemy[1], enemy[2]);
                        player.score += 1000;
                        break;
                    case 8:
                        addPickup(3, enemy[1], enemy[2]);
                        player.score += 2000;
                        break;
                }
                // A dying enemy that still overlaps a 20 by 30 box at the player's position also
                // hurts the player.
                if (intersects(enemy[1], enemy[2], enemySizes[enemy[0]][0], enemySizes[enemy[0]][1], player.position[0], player.position[1], 20, 30))
                {
                    player.hurt();
                    enemy[4]--;
                }
                if (enemies.contains(enemy))
                {
                    enemies.removeElement(enemy);
                    // As in updateBullets, the return ends the pass, so the enemies after this one
                    // skip their update until the next tick.
                    return;
                }
            }
            // Off-screen margins are 50 px left and right and 100 px top and bottom, measured from
            // the enemy's top-left corner.
            if (((enemy[1] + 50 < 0) || (enemy[1] > GameCanvas.screenWidth + 50) || (enemy[2] + 100 < 0) || (enemy[2] > GameCanvas.screenHeight + 100)) && enemies.contains(enemy))
            {
                enemies.removeElement(enemy);
                if (i > 0)
                    i--;
            }
        }
    }

    /**
     * Setting the static paused flag makes the next update and paint show the pause menu instead
     * of the game. The canvas is asked for track -1; resuming from the menu requests the stage's
     * own track again.
     */
    public final void onFocusChanged() {
        paused = true;
        canvas.playTrack(-1, false);
    }

    /**
     * Starts at stage 1, state 0. player, map and every sheet stay null until stage 1's loading
     * and intro states create them; stages 2 to 5 reuse them.
     */
    public GameScreen(GameCanvas canvas) {
        super(canvas);
        random = new Random();
        stage = 1;
        state = 0;
        stepCount = 0;
        enemies = new Vector();
        bullets = new Vector();
        effects = new Vector();
        pickups = new Vector();
    }

    /**
     * One game tick. Outside the pause menu, stage picks the script and state the step: stage 1's
     * state 0 loads one asset per tick for 28 ticks, state 1 counts subTick to 20 for the intro,
     * states 2 to 4 are scrolling phases, 5 is the boss fight, 9 and 10 tidy up and count 30 ticks
     * after a win, and 11 and 12 tidy up and count 30 ticks before returning to the menu. Stages 2
     * to 5 load only their map in state 0 and reuse stage 1's sheets.
     */
    public final void update()
    {
        // While paused the game is frozen: only the keys below are read and the method returns
        // before any stage logic.
        if (paused)
        {
            // LEFT selects QUIT and RIGHT selects CONTINUE. 1024 confirms the highlighted entry
            // and 1025 resumes without choosing.
            switch (canvas.keyCode)
            {
                case Canvas.LEFT:
                    pauseState = 1;
                    return;
                case Canvas.RIGHT:
                    pauseState = 0;
                    return;
                case 1024: // confirm the selected entry
                    if (pauseState == 0)
                    {
                        paused = false;
                        if (GameCanvas.musicOn)
                        {
                            // Track indexes follow the list loaded at stage 1 step 26: 0 is
                            // /stage1.mid for stages 1 and 2, 1 is /stage3.mid for 3 and 4, 2 is
                            // /stage5.mid for 5.
                            switch (stage)
                            {
                                case 1:
                                case 2:
                                    canvas.playTrack(0, true);
                                    break;
                                case 3:
                                case 4:
                                    canvas.playTrack(1, true);
                                    break;
                                case 5:
                                    canvas.playTrack(2, true);
                                    break;
                            }
                        }
                    }
                    // The CONTINUE branch leaves pauseState unchanged, so at most one of these two
                    // checks acts on a confirm.
                    if (pauseState == 1)
                    {
                        paused = false;
                        // Leaving for the menu always follows the same four steps here and in the
                        // countdown states below: release, a MenuScreen with state 10, setScreen,
                        // then releaseMusic.
                        release();
                        MenuScreen menu = new MenuScreen(canvas);
                        menu.state = 10;
                        canvas.setScreen(menu);
                        canvas.releaseMusic();
                    }
                    break;
                case 1025: // resume directly
                    paused = false;
                    if (GameCanvas.musicOn)
                    {
                        switch (stage)
                        {
                            case 1:
                            case 2:
                                canvas.playTrack(0, true);
                                break;
                            case 3:
                            case 4:
                                canvas.playTrack(1, true);
                                break;
                            case 5:
                                canvas.playTrack(2, true);
                                break;
                            default:
                                return;
                        }
                    }
                    break;
            }
            return;
        }
        switch (stage)
        {
            case 1:
                switch (state)
                {
                    case 0:
                        // One asset per tick, so paint's loading bar grows 3 px with each step.
                        // Each try block prints the stack trace and carries on when an image fails
                        // to load, leaving that field null.
                        switch (stepCount)
                        {
                            case 0:
                                map = new TileMap("/map1", "/map1.png", "/bg1.png", this);
                                scrollFlags = scrollDownward;
                                break;
                            case 1:
                                bullet = new TileSheet("/bullet1.png", 9, 15);
                                break;
                            case 2:
                                try {
                                    bullet2Image = Image.createImage("/bullet2.png");
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                                break;
                            case 3:
                                try {
                                    bullet3Image = Image.createImage("/bullet3.png");
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                                break;
                            case 4:
                                bullet4 = new TileSheet("/bullet4.png", 10, 40);
                                bullet5 = new TileSheet("/bullet5.png", 8, 21);
                                break;
                            case 5:
                                gas = new TileSheet("/gas.png", 22, 16);
                                gas.tileData = new int[] {1, 1, 1, 1, 1, 1, 1};
                                break;
                            case 6:
                                fog = new TileSheet("/fog.png", 11, 14);
                                fog.tileData = new int[] {1, 1};
                                break;
                            case 7:
                                hit = new TileSheet("/hit.png", 16, 16);
                                hit.tileData = new int[] {1, 1, 1, 1, 1};
                                break;
                            case 8:
                                enemy = new TileSheet("/enemy.png", 17, 35);
                                break;
                            case 9:
                                con1 = new TileSheet("/con1.png", 16, 16);
                                break;
                            case 10:
                                con2 = new TileSheet("/con2.png", 25, 30);
                                break;
                            case 11:
                                try {
                                    motherImage = Image.createImage("/mother.png");
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                                break;
                            case 12:
                                door = new TileSheet("/door.png", 12, 20);
                                pauseIcon = new TileSheet("/pause.png", 17, 36);
                                break;
                            case 13:
                                num = new TileSheet("/num.png", 8, 6);
                                font = new TileSheet("/font.png", 15, 16);
                                break;
                            case 14:
                                hp = new TileSheet("/hp.png", 19, 29);
                                sitem = new TileSheet("/sitem.png", 10, 10);
                                background1 = new TileSheet("/bk1.png", 16, 13);
                                try {
                                    background2Image = Image.createImage("/bk2.png");
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                                break;
                            case 15:
                                mine = new TileSheet("/mine.png", 7, 7);
                                mine.tileData = new int[] {8, 8, 8};
                                break;
                            case 16:
                                robot = new TileSheet("/robot.png", 30, 32);
                                // This second sheet from the same image, flipped top to bottom,
                                // is drawn when a robot's [7] is 1.
                                robotAlt = new TileSheet("/robot.png", 30, 32, Sprite.TRANS_MIRROR_ROT180);
                                break;
                            case 17:
                                enemyWhite = new TileSheet("/enemyW.png", 17, 35);
                                break;
                            case 18:
                                con1White = new TileSheet("/con1W.png", 16, 16);
                                break;
                            case 19:
                                con2White = new TileSheet("/con2W.png", 25, 30);
                                break;
                            case 20:
                                try {
                                    motherWhiteImage = Image.createImage("/motherW.png");
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                                break;
                            case 21:
                                doorWhite = new TileSheet("/doorW.png", 12, 20);
                                break;
                            case 22:
                                robotWhite = new TileSheet("/robotW.png", 30, 32);
                                robotWhiteAlt = new TileSheet("/robotW.png", 30, 32, Sprite.TRANS_MIRROR_ROT180);
                                break;
                            case 23:
                                bomb = new TileSheet("/bomb.png", 28, 24);
                                bomb.tileData = new int[] {1, 1, 1, 1, 1};
                                break;
                            case 24:
                                power = new TileSheet("/power.png", 25, 25);
                                oil = new TileSheet("/oil.png", 7, 25);
                                star = new TileSheet("/star.png", 12, 12);
                                break;
                            case 25:
                                explosion = new TileSheet("/pao.png", 8, 8);
                                explosion.tileData = new int[] {2, 2, 2, 2, 2};
                                break;
                            case 26:
                                if (GameCanvas.musicOn)
                                {
                                    // The order of this list fixes the indexes used throughout: 3
                                    // is /win.mid, 4 /loss.mid and 5 /boss.mid.
                                    canvas.loadMusic(new String[] {"/stage1.mid", "/stage3.mid", "/stage5.mid", "/win.mid", "/loss.mid", "/boss.mid"});
                                    canvas.playTrack(0, true);
                                }
                                break;
                            case 27:
                                // Step 27 ends loading; stepCount is still raised once more below,
                                // so paint in state 0 sees at most 28.
                                nextState();
                                break;
                        }
                        stepCount++;
                        break;
                    case 1:
                        // The intro lasts while subTick counts to 20. player is created only on
                        // leaving it, so paint() in state 1 must not touch player.
                        if (subTick < 20)
                            subTick++;
                        else
                        {
                            nextState();
                            player = new Submarine(this);
                        }
                        break;
                    case 2:
                        // Update order is player, pickups, enemies, bullets, effects, then
                        // scrollView, so every hit is tested before the whole scene shifts by the
                        // scroll.
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        // The phase change is tested with ==, so the scroll must land on exactly
                        // 592. After it, scrollFlags switches to scrollLeftward, which turns
                        // vertical scrolling into horizontal.
                        if (map.tileOrigin[1] == 592)
                        {
                            scrollFlags = scrollLeftward;
                            state++;
                            break;
                        }
                        // Spawning runs on every tick the vertical scroll sits on a 16 px
                        // boundary, including ticks where scrolling has stopped. Each of the 11
                        // cells in the row just below the screen with a value of 19 or more
                        // becomes enemy variant value - 19 at that cell's screen position, so a
                        // cell of 26 spawns variant 7; the cell is then passed to setTile.
                        if (map.scrollPos[1] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 11; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(i * 16, GameCanvas.screenHeight + 1)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] + (i * 16) - map.scrollPos[0], map.tileOrigin[1] + GameCanvas.screenHeight - map.scrollPos[1]);
                                map.setTile(i * 16, GameCanvas.screenHeight + 1);
                            }
                        }
                        break;
                    case 3:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        // The horizontal phase ends when tileOrigin[0] is exactly 16; vertical
                        // scrolling then resumes for state 4.
                        if (map.tileOrigin[0] == 16)
                        {
                            scrollFlags = scrollDownward;
                            state++;
                            break;
                        }
                        // Same spawning rule as the vertical phases, but over the 13 cells of the
                        // column just left of the screen, placing each enemy 16 px left of its
                        // row's origin offset.
                        if (map.scrollPos[0] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 13; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(-1, i * 16)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] - 16 - map.scrollPos[0], map.tileOrigin[1] + (i * 16) - map.scrollPos[1]);
                                map.setTile(-1, i * 16);
                            }
                        }
                        break;
                    case 4:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        if (map.scrollPos[1] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 11; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(i * 16, GameCanvas.screenHeight + 1)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] + (i * 16) - map.scrollPos[0], map.tileOrigin[1] + GameCanvas.screenHeight - map.scrollPos[1]);
                                map.setTile(i * 16, GameCanvas.screenHeight + 1);
                            }
                            // 1408 is 88 × 16, a multiple of 16, so this test nested inside the
                            // boundary check can match. The boss is created and state 5 begins
                            // with track 5.
                            if (map.scrollPos[1] == 1408)
                            {
                                boss = new Boss(this, 1);
                                nextState();
                                if (GameCanvas.musicOn)
                                    canvas.playTrack(5, true);
                            }
                        }
                        break;
                    case 5:
                        boss.update();
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        // Boss phase 11 ends the fight; state jumps straight to 9 and the track at
                        // index 3 plays once.
                        if (boss.phase == 11)
                        {
                            state = 9;
                            if (GameCanvas.musicOn)
                                canvas.playTrack(3, false);
                        }
                        break;
                    case 9:
                        // The boss and map are disposed on their own tick; state 10 then counts 30
                        // more while paint shows the result screen.
                        boss.release();
                        boss = null;
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 10:
                        // stepCount climbs past 30 before the stage advances; it is reset first so
                        // the next stage's countdowns start from 0.
                        stepCount++;
                        if (stepCount > 30)
                        {
                            stepCount = 0;
                            stage++;
                            setState(0);
                        }
                        break;
                    case 11:
                        // boss exists only if state 4 already created it, so it is checked before
                        // release.
                        if (boss != null)
                        {
                            boss.release();
                            boss = null;
                        }
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 12:
                        if (++stepCount > 30)
                        {
                            release();
                            MenuScreen menu = new MenuScreen(canvas);
                            menu.state = 10;
                            canvas.setScreen(menu);
                            canvas.releaseMusic();
                        }
                        break;
                }
                break;
            case 2:
                switch (state)
                {
                    case 0:
                        map = new TileMap("/map2", "/map2.png", "/bg2.png", this);
                        scrollFlags = scrollDownward;
                        // Stages 2 to 5 reuse the player from stage 1. Position and lives are
                        // reset, while score and the item levels carry over. Bullets and
                        // effects are emptied here; enemies and pickups are kept.
                        player.position[0] = GameCanvas.screenWidth / 2;
                        player.position[1] = 5;
                        player.lives = 3;
                        if (GameCanvas.musicOn)
                            canvas.playTrack(0, true);
                        bullets.removeAllElements();
                        effects.removeAllElements();
                        nextState();
                        break;
                    case 1:
                        if (subTick < 20)
                            subTick++;
                        else
                            nextState();
                        break;
                    case 2:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        // Stages 2 and 4 have no boss: they end once tileOrigin[1] passes 1408 and
                        // the enemy list is empty, so every spawned enemy must first be killed or
                        // leave the margins.
                        if ((map.tileOrigin[1] > 1408) && (enemies.size() == 0))
                        {
                            state = 9;
                            if (GameCanvas.musicOn)
                                canvas.playTrack(3, false);
                            break;
                        }
                        if (map.scrollPos[1] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 11; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(i * 16, GameCanvas.screenHeight + 1)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] + (i * 16) - map.scrollPos[0], map.tileOrigin[1] + GameCanvas.screenHeight - map.scrollPos[1]);
                                map.setTile(i * 16, GameCanvas.screenHeight + 1);
                            }
                        }
                        break;
                    case 9:
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 10:
                        stepCount++;
                        if (stepCount > 30)
                        {
                            stepCount = 0;
                            stage++;
                            setState(0);
                        }
                        break;
                    case 11:
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 12:
                        if (++stepCount > 30)
                        {
                            release();
                            MenuScreen menu = new MenuScreen(canvas);
                            menu.state = 10;
                            canvas.setScreen(menu);
                            canvas.releaseMusic();
                        }
                        break;
                }
                break;
            case 3:
                switch (state)
                {
                    case 0:
                        map = new TileMap("/map3", "/map3.png", "/bg3.png", this);
                        scrollFlags = scrollDownward;
                        player.position[0] = GameCanvas.screenWidth / 2;
                        player.position[1] = 5;
                        player.lives = 3;
                        if (GameCanvas.musicOn)
                            canvas.playTrack(1, true);
                        bullets.removeAllElements();
                        effects.removeAllElements();
                        nextState();
                        break;
                    case 1:
                        if (subTick < 20)
                            subTick++;
                        else
                            nextState();
                        break;
                    case 2:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        if (map.tileOrigin[1] == 592)
                        {
                            scrollFlags = scrollLeftward;
                            state++;
                            break;
                        }
                        if (map.scrollPos[1] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 11; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(i * 16, GameCanvas.screenHeight + 1)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] + (i * 16) - map.scrollPos[0], map.tileOrigin[1] + GameCanvas.screenHeight - map.scrollPos[1]);
                                map.setTile(i * 16, GameCanvas.screenHeight + 1);
                            }
                        }
                        break;
                    case 3:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        if (map.tileOrigin[0] == 16)
                        {
                            scrollFlags = scrollDownward;
                            state++;
                            break;
                        }
                        if (map.scrollPos[0] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 13; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(-1, i * 16)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] - 16 - map.scrollPos[0], map.tileOrigin[1] + (i * 16) - map.scrollPos[1]);
                                map.setTile(-1, i * 16);
                            }
                        }
                        break;
                    case 4:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        if (map.scrollPos[1] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 11; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(i * 16, GameCanvas.screenHeight + 1)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] + (i * 16) - map.scrollPos[0], map.tileOrigin[1] + GameCanvas.screenHeight - map.scrollPos[1]);
                                map.setTile(i * 16, GameCanvas.screenHeight + 1);
                            }
                            if (map.scrollPos[1] == 1408)
                            {
                                boss = new Boss(this, 2);
                                nextState();
                                if (GameCanvas.musicOn)
                                    canvas.playTrack(5, true);
                            }
                        }
                        break;
                    case 5:
                        boss.update();
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        if (boss.phase == 11)
                        {
                            state = 9;
                            if (GameCanvas.musicOn)
                                canvas.playTrack(3, false);
                        }
                        break;
                    case 9:
                        boss.release();
                        boss = null;
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 10:
                        stepCount++;
                        if (stepCount > 30)
                        {
                            stepCount = 0;
                            stage++;
                            setState(0);
                        }
                        break;
                    case 11:
                        if (boss != null)
                        {
                            boss.release();
                            boss = null;
                        }
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 12:
                        if (++stepCount > 30)
                        {
                            release();
                            MenuScreen menu = new MenuScreen(canvas);
                            menu.state = 10;
                            canvas.setScreen(menu);
                            canvas.releaseMusic();
                        }
                        break;
                }
                break;
            case 4:
                switch (state)
                {
                    case 0:
                        // Stage 4 pairs its own /map4 layout with the tile image of stage 1 and
                        // the background of stage 2.
                        map = new TileMap("/map4", "/map1.png", "/bg2.png", this);
                        scrollFlags = scrollDownward;
                        player.position[0] = GameCanvas.screenWidth / 2;
                        player.position[1] = 5;
                        player.lives = 3;
                        if (GameCanvas.musicOn)
                            canvas.playTrack(1, true);
                        bullets.removeAllElements();
                        effects.removeAllElements();
                        nextState();
                        break;
                    case 1:
                        if (subTick < 20)
                            subTick++;
                        else
                            nextState();
                        break;
                    case 2:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        if ((map.tileOrigin[1] > 1408) && (enemies.size() == 0))
                        {
                            state = 9;
                            if (GameCanvas.musicOn)
                                canvas.playTrack(3, false);
                            break;
                        }
                        if (map.scrollPos[1] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 11; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(i * 16, GameCanvas.screenHeight + 1)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] + (i * 16) - map.scrollPos[0], map.tileOrigin[1] + GameCanvas.screenHeight - map.scrollPos[1]);
                                map.setTile(i * 16, GameCanvas.screenHeight + 1);
                            }
                        }
                        break;
                    case 9:
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 10:
                        stepCount++;
                        if (stepCount > 30)
                        {
                            stepCount = 0;
                            stage++;
                            setState(0);
                        }
                        break;
                    case 11:
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 12:
                        if (++stepCount > 30)
                        {
                            release();
                            MenuScreen menu = new MenuScreen(canvas);
                            menu.state = 10;
                            canvas.setScreen(menu);
                            canvas.releaseMusic();
                        }
                        break;
                }
                break;
            case 5:
                switch (state)
                {
                    case 0:
                        // Stage 5 pairs its own /map5 layout with the tile image of stage 2 and
                        // the background of stage 3, and has the full three-phase route and boss
                        // of stages 1 and 3.
                        map = new TileMap("/map5", "/map2.png", "/bg3.png", this);
                        scrollFlags = scrollDownward;
                        player.position[0] = GameCanvas.screenWidth / 2;
                        player.position[1] = 5;
                        player.lives = 3;
                        if (GameCanvas.musicOn)
                            canvas.playTrack(2, true);
                        bullets.removeAllElements();
                        effects.removeAllElements();
                        nextState();
                        break;
                    case 1:
                        if (subTick < 20)
                            subTick++;
                        else
                            nextState();
                        break;
                    case 2:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        if (map.tileOrigin[1] == 592)
                        {
                            scrollFlags = scrollLeftward;
                            state++;
                            break;
                        }
                        if (map.scrollPos[1] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 11; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(i * 16, GameCanvas.screenHeight + 1)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] + (i * 16) - map.scrollPos[0], map.tileOrigin[1] + GameCanvas.screenHeight - map.scrollPos[1]);
                                map.setTile(i * 16, GameCanvas.screenHeight + 1);
                            }
                        }
                        break;
                    case 3:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        if (map.tileOrigin[0] == 16)
                        {
                            scrollFlags = scrollDownward;
                            state++;
                            break;
                        }
                        if (map.scrollPos[0] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 13; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(-1, i * 16)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] - 16 - map.scrollPos[0], map.tileOrigin[1] + (i * 16) - map.scrollPos[1]);
                                map.setTile(-1, i * 16);
                            }
                        }
                        break;
                    case 4:
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        scrollView();
                        if (map.scrollPos[1] % 16 == 0)
                        {
                            int i;
                            for (i = 0; i < 11; i++)
                            {
                                int tile;
                                if ((tile = map.tileAt(i * 16, GameCanvas.screenHeight + 1)) < 19)
                                    continue;
                                addEnemy(tile - 19, map.tileOrigin[0] + (i * 16) - map.scrollPos[0], map.tileOrigin[1] + GameCanvas.screenHeight - map.scrollPos[1]);
                                map.setTile(i * 16, GameCanvas.screenHeight + 1);
                            }
                            if (map.scrollPos[1] == 1408)
                            {
                                boss = new Boss(this, 3);
                                nextState();
                                if (GameCanvas.musicOn)
                                    canvas.playTrack(5, true);
                            }
                        }
                        break;
                    case 5:
                        boss.update();
                        player.update();
                        updatePickups();
                        updateEnemies();
                        updateBullets();
                        updateEffects();
                        if (boss.phase == 11)
                        {
                            state = 9;
                            if (GameCanvas.musicOn)
                                canvas.playTrack(3, false);
                        }
                        break;
                    case 9:
                        boss.release();
                        boss = null;
                        // Stage 5's win loads the final image here; state 10 shows it and, after
                        // 30 ticks, goes to the menu instead of advancing stage.
                        try {
                            gameWinImage = Image.createImage("/gamewin.png");
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 10:
                        stepCount++;
                        if (stepCount > 30)
                        {
                            stepCount = 0;
                            gameWinImage = null;
                            release();
                            MenuScreen menu = new MenuScreen(canvas);
                            menu.state = 10;
                            canvas.setScreen(menu);
                            canvas.releaseMusic();
                        }
                        break;
                    case 11:
                        if (boss != null)
                        {
                            boss.release();
                            boss = null;
                        }
                        map.dispose();
                        map = null;
                        state++;
                        break;
                    case 12:
                        if (++stepCount > 30)
                        {
                            release();
                            MenuScreen menu = new MenuScreen(canvas);
                            menu.state = 10;
                            canvas.setScreen(menu);
                            canvas.releaseMusic();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Axis-aligned box overlap with edges included, so boxes that only share an edge count as
     * hitting. Example: a at x 0 with width 10 and b at x 10 give ax + aw = 10, which is not below
     * 10, so the result is true.
     */
    public static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (ax > bx + bw) return false;
        if (ax + aw < bx) return false;
        if (ay > by + bh) return false;
        if (ay + ah < by) return false;
        return true;
    }

    /**
     * Draws the frame for the current state: a loading bar in 0, the stage title and opening
     * curtains in 1, the map with entities in 2 to 5, and font tiles in 10 and 12. States 9 and 11
     * draw nothing.
     */
    public final void paint(Graphics g) {
        if (paused) {
            g.setColor(0xc7d7ff);
            g.fillRoundRect(72, 84, 36, 40, 6, 6);
            g.setColor(0xfff8c9);
            // The highlight sits at x 94 for CONTINUE (0) and at x 78 for QUIT (1), behind the
            // right and left icon tiles drawn at x 88 and 72.
            g.fillRoundRect(94 - pauseState * 16, 86, 12, 36, 2, 2);
            // Stage 1 loads the icons at its loading step 12; a pause before that shows no icons.
            if (pauseIcon != null) {
                pauseIcon.drawTile(g, 0, 72, 86);
                pauseIcon.drawTile(g, 1, 88, 86);
            }
            return;
        }
        switch (state)
        {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(30, 130, 105);
                g.drawRect(80, 59, 16, 92);
                g.setColor(53, 213, 56);
                // stepCount reaches 28 during loading, so the bar grows to 84 px inside the 92 px
                // frame.
                g.fillRect(81, 60, 14, stepCount * 3);
                break;
            case 1:
                // For subTick 0 to 9 a black screen shows font tile 6 + stage between tiles 4 and
                // 6; stage 1 loads font at step 13, before this state begins.
                if (subTick < 10)
                {
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    switch (stage)
                    {
                        case 1:
                            font.drawTile(g, 7, 80, 104);
                            break;
                        case 2:
                            font.drawTile(g, 8, 80, 104);
                            break;
                        case 3:
                            font.drawTile(g, 9, 80, 104);
                            break;
                        case 4:
                            font.drawTile(g, 10, 80, 104);
                            break;
                        case 5:
                            font.drawTile(g, 11, 80, 104);
                            break;
                    }
                    font.drawTile(g, 4, 80, 80);
                    font.drawTile(g, 6, 80, 128);
                    break;
                }
                map.draw(g);
                g.setColor(0);
                // From subTick 10 the map shows between two black bars that each shrink 8 px per
                // tick from 88 px: at subTick 15 each bar is 48 px and the gap is 80 px wide,
                // centred on x 88.
                g.fillRect(0, 0, 88 - ((subTick - 10) * 8), GameCanvas.screenHeight);
                g.fillRect(88 + ((subTick - 10) * 8), 0, (88 - ((subTick - 10) * 8)), GameCanvas.screenHeight);
                break;
            case 2:
            case 3:
            case 4:
                // Later calls draw over earlier ones, so the HUD ends up on top of every entity.
                map.draw(g);
                player.paint(g);
                renderEnemies(g);
                renderBullets(g);
                renderEffects(g);
                renderPickups(g);
                renderHud(g);
                break;
            case 5:
                // The boss takes the place of renderEnemies and renderPickups here, although both
                // lists are still updated in state 5.
                map.draw(g);
                player.paint(g);
                boss.render(g);
                renderBullets(g);
                renderEffects(g);
                renderHud(g);
                break;
            case 10:
                if (stage == 5)
                {
                    if (gameWinImage != null)
                        g.drawImage(gameWinImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                // For stages 1 to 4, state 10 draws font tiles 0, 1, 5 and 6 in a column; state 12
                // draws 0 and 1 with 2 and 3 instead.
                font.drawTile(g, 0, 72, 80);
                font.drawTile(g, 1, 72, 96);
                font.drawTile(g, 5, 72, 112);
                font.drawTile(g, 6, 72, 128);
                break;
            case 12:
                font.drawTile(g, 0, 72, 80);
                font.drawTile(g, 1, 72, 96);
                font.drawTile(g, 2, 72, 112);
                font.drawTile(g, 3, 72, 128);
                break;
        }
    }

    /**
     * Converts 1/16 px back to pixels with >>4. Types 0 to 4 use the bullet-sheet tile of the same
     * index, 5 and 6 whole images, and 7 to 9 their animated frame [6].
     */
    private void renderBullets(Graphics g) {
        for (int i = 0; i < bullets.size(); i++)
        {
            int[] bullet = (int[])bullets.elementAt(i);
            switch (bullet[0])
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    this.bullet.drawTile(g, bullet[0], (bullet[1])>>4, (bullet[2])>>4);
                    break;
                case 5:
                    g.drawImage(bullet2Image, (bullet[1])>>4, (bullet[2])>>4, Graphics.LEFT | Graphics.TOP);
                    break;
                case 6:
                    g.drawImage(bullet3Image, (bullet[1])>>4, (bullet[2])>>4, Graphics.LEFT | Graphics.TOP);
                    break;
                case 7:
                    bullet4.drawTile(g, bullet[6], (bullet[1])>>4, (bullet[2])>>4);
                    break;
                case 8:
                    mine.drawTile(g, bullet[6], (bullet[1])>>4, (bullet[2])>>4);
                    break;
                case 9:
                    bullet5.drawTile(g, bullet[6], (bullet[1])>>4, (bullet[2])>>4);
                    break;
            }
        }
    }

    /**
     * Draws each effect's current frame [4] from the sheet of its variant at its pixel position.
     */
    private void renderEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            int[] effect = (int[])effects.elementAt(i);
            switch (effect[0]) {
            case 0:
                gas.drawTile(g, effect[4], effect[1], effect[2]);
                break;
            case 1:
                bomb.drawTile(g, effect[4], effect[1], effect[2]);
                break;
            case 2:
                hit.drawTile(g, effect[4], effect[1], effect[2]);
                break;
            case 3:
                fog.drawTile(g, effect[4], effect[1], effect[2]);
                break;
            case 4:
                explosion.drawTile(g, effect[4], effect[1], effect[2]);
                break;
            }
        }
    }

    /**
     * Types 0 to 2 share the power sheet at two frames each, offset 0, 2 and 4, so the type cycle
     * in updatePickups changes the picture as well.
     */
    private void renderPickups(Graphics g) {
        for (int i = 0; i < pickups.size(); i++) {
            int[] pickup = (int[])pickups.elementAt(i);
            switch (pickup[0]) {
            case 0:
                power.drawTile(g, pickup[4], pickup[1], pickup[2]);
                break;
            case 1:
                power.drawTile(g, pickup[4] + 2, pickup[1], pickup[2]);
                break;
            case 2:
                power.drawTile(g, pickup[4] + 4, pickup[1], pickup[2]);
                break;
            case 3:
                star.drawTile(g, pickup[4], pickup[1], pickup[2]);
                break;
            case 4:
                oil.drawTile(g, pickup[4], pickup[1], pickup[2]);
                break;
            }
        }
    }

    /**
     * The flash flag [6] chooses the normal or White sheets. Variants 2 to 6 share one sheet by
     * tile index variant - 2, one still tile each; variant 7 draws its door 24 px below the body
     * with [5] as the door frame.
     */
    private void renderEnemies(Graphics g)
    {
        for (int i = 0; i < enemies.size(); ++i)
        {
            int[] enemy = (int[])enemies.elementAt(i);
            if (enemy[6] == 0)
            {
                switch (enemy[0])
                {
                case 0:
                    con1.drawTile(g, enemy[5], enemy[1], enemy[2]);
                    break;
                case 1:
                    con2.drawTile(g, enemy[5], enemy[1], enemy[2]);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    this.enemy.drawTile(g, enemy[0] - 2, enemy[1], enemy[2]);
                    break;
                case 7:
                    g.drawImage(motherImage, enemy[1], enemy[2], Graphics.LEFT | Graphics.TOP);
                    door.drawTile(g, enemy[5], enemy[1], enemy[2] + 24);
                    break;
                case 8:
                    if (enemy[7] == 0) {
                        robot.drawTile(g, enemy[5], enemy[1], enemy[2]);
                    } else {
                        robotAlt.drawTile(g, enemy[5], enemy[1], enemy[2]);
                    }
                    break;
                }
            }
            else
            {
                switch (enemy[0])
                {
                case 0:
                    con1White.drawTile(g, enemy[5], enemy[1], enemy[2]);
                    break;
                case 1:
                    con2White.drawTile(g, enemy[5], enemy[1], enemy[2]);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    enemyWhite.drawTile(g, enemy[0] - 2, enemy[1], enemy[2]);
                    break;
                case 7:
                    g.drawImage(motherWhiteImage, enemy[1], enemy[2], Graphics.LEFT | Graphics.TOP);
                    doorWhite.drawTile(g, enemy[5], enemy[1], enemy[2] + 24);
                    break;
                case 8:
                    if (enemy[7] == 0) {
                        robotWhite.drawTile(g, enemy[5], enemy[1], enemy[2]);
                    } else {
                        robotWhiteAlt.drawTile(g, enemy[5], enemy[1], enemy[2]);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Draws the HUD: the score digits, the background2Image panel anchored to the right edge, the
     * hp tile, a column of background1 tiles, and one sitem pip per item level. The hp tile index
     * is the lives count, and a negative count draws no tile.
     */
    private void renderHud(Graphics g)
    {
        // The six digits of player.score are drawn in a column at x 163, from y 157 down in 8
        // px steps.
        num.drawTile(g, player.score / 100000, 0xa3, 0x9d);
        num.drawTile(g, (player.score / 10000 % 10), 0xa3, 0xa5);
        num.drawTile(g, (player.score / 1000 % 10), 0xa3, 0xad);
        num.drawTile(g, (player.score / 100 % 10), 0xa3, 0xb5);
        num.drawTile(g, (player.score / 10 % 10), 0xa3, 0xbd);
        num.drawTile(g, player.score % 10, 0xa3, 0xc5);
        g.drawImage(background2Image, GameCanvas.screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
        if (player.lives >= 0) {
            hp.drawTile(g, player.lives, 154, 4);
        }
        for (int i = 0; i < 4; i++)
        {
            background1.drawTile(g, 0, 159, 39 + (i * 13));
        }
        background1.drawTile(g, 1, 159, 91);
        // updatePickups raises no level past 2, so each item shows up to two pips: bombs at y 40
        // and 50, weapons at 60 and 70, flames at 80 and 90.
        if (player.bombType != 0)
        {
            for (int i = 1; i <= player.bombType; i++)
            {
                sitem.drawTile(g, 0, 162, 30 + (i * 10));
            }
        }
        if (player.weaponType != 0)
        {
            for (int i = 1; i <= player.weaponType; i++)
            {
                sitem.drawTile(g, 1, 162, 50 + (i * 10));
            }
        }
        if (player.flameType != 0)
        {
            for (int i = 1; i <= player.flameType; i++)
            {
                sitem.drawTile(g, 2, 162, 70 + (i * 10));
            }
        }
    }

    /**
     * x, y and speeds are in 1/16 px. [5] and [6] start at 0 from array creation, so counters and
     * frames start fresh.
     */
    public final void addBullet(int bulletType, int x, int y, int speedX, int speedY) {
        int[] bullet = new int[7];
        bullet[0] = bulletType;
        bullet[1] = x;
        bullet[2] = y;
        bullet[3] = speedX;
        bullet[4] = speedY;
        bullets.addElement(bullet);
    }

    /**
     * The tick, frame and finished flag start at 0, so the effect begins on its first frame.
     */
    public final void addEffect(int variant, int x, int y) {
        int[] effect = new int[6];
        effect[0] = variant;
        effect[1] = x;
        effect[2] = y;
        effects.addElement(effect);
    }

    /**
     * Tick and frame start at 0; for types 0 to 2 the type itself may change later in
     * updatePickups.
     */
    private void addPickup(int type, int x, int y) {
        int[] pickup = new int[5];
        pickup[0] = type;
        pickup[1] = x;
        pickup[2] = y;
        pickups.addElement(pickup);
    }

    /**
     * Only the hit points differ by variant: 1 for 0 and 3 to 6, 3 for 1, 2 for 2, 10 for 7 and 6
     * for 8. Variant 8 gets nine slots for its facing [7] and mode [8], both starting at 0, so it
     * begins by deciding.
     */
    private void addEnemy(int variant, int x, int y) {
        int[] entry = null;
        switch (variant) {
        case 0:
            entry = new int[7];
            entry[4] = 1;
            break;
        case 1:
            entry = new int[7];
            entry[4] = 3;
            break;
        case 2:
            entry = new int[7];
            entry[4] = 2;
            break;
        case 3:
            entry = new int[7];
            entry[4] = 1;
            break;
        case 4:
            entry = new int[7];
            entry[4] = 1;
            break;
        case 5:
            entry = new int[7];
            entry[4] = 1;
            break;
        case 6:
            entry = new int[7];
            entry[4] = 1;
            break;
        case 7:
            entry = new int[7];
            entry[4] = 10;
            break;
        case 8:
            entry = new int[9];
            entry[4] = 6;
            break;
        default:
            break;
        }
        if (entry != null) {
            entry[0] = variant;
            entry[1] = x;
            entry[2] = y;
        }
        enemies.addElement(entry);
    }

    /**
     * Moves the view by 2 px on each axis that needs it and shifts every entity the opposite way
     * so it stays put on the map: 2 for pixel positions, 32 for bullets in 1/16 px. An axis
     * scrolls when the player's centre (+10, +15) is past half the screen, that direction is
     * enabled in scrollFlags, and the map tile at the leading edge is in range and non-zero.
     */
    private void scrollView() {
        int newScrollX = map.scrollPos[0];
        int newScrollY = map.scrollPos[1];
        boolean needsScroll = false;
        // Masks 13, 14, 7 and 11 gate right, left, down and up. The right test samples column
        // scrollPos/16 + 11, the first past the 11 on screen, at row scrollPos/16 + 13, and
        // requires that column to lie inside mapSize[0]; a cell value of 0 there blocks scrolling.
        if ((scrollFlags & 13) != 0 && player.position[0] + 10 > GameCanvas.screenWidth / 2
                && (map.scrollPos[0] + 2) / 16 + 11 < map.mapSize[0]
                && map.tiles[(map.scrollPos[0] + 2) / 16 + 11][map.scrollPos[1] / 16 + 13] > 0) {
            newScrollX += 2;
            player.position[0] -= 2;
            for (int k = 0; k < enemies.size(); k++) {
                int[] enemy = (int[]) enemies.elementAt(k);
                enemy[1] -= 2;
            }
            for (int k = 0; k < bullets.size(); k++) {
                int[] bullet = (int[]) bullets.elementAt(k);
                bullet[1] -= 32;
            }
            for (int k = 0; k < effects.size(); k++) {
                int[] effect = (int[]) effects.elementAt(k);
                effect[1] -= 2;
            }
            for (int k = 0; k < pickups.size(); k++) {
                int[] pickup = (int[]) pickups.elementAt(k);
                pickup[1] -= 2;
            }
            needsScroll = true;
        } else if ((scrollFlags & 14) != 0 && player.position[0] + 10 < GameCanvas.screenWidth / 2
                && map.scrollPos[0] - 2 >= 0 && (map.scrollPos[0] - 2) / 16 >= 0
                && map.tiles[(map.scrollPos[0] - 2) / 16][map.scrollPos[1] / 16] > 0) {
            newScrollX -= 2;
            player.position[0] += 2;
            for (int k = 0; k < enemies.size(); k++) {
                int[] enemy = (int[]) enemies.elementAt(k);
                enemy[1] += 2;
            }
            for (int k = 0; k < bullets.size(); k++) {
                int[] bullet = (int[]) bullets.elementAt(k);
                bullet[1] += 32;
            }
            for (int k = 0; k < effects.size(); k++) {
                int[] effect = (int[]) effects.elementAt(k);
                effect[1] += 2;
            }
            for (int k = 0; k < pickups.size(); k++) {
                int[] pickup = (int[]) pickups.elementAt(k);
                pickup[1] += 2;
            }
            needsScroll = true;
        }
        // The vertical axis is tested independently of the horizontal one, so both can move in the
        // same tick.
        if ((scrollFlags & 7) != 0 && player.position[1] + 15 > GameCanvas.screenHeight / 2
                && (map.scrollPos[1] + 2) / 16 + 13 < map.mapSize[1]
                && map.tiles[map.scrollPos[0] / 16 + 11][(map.scrollPos[1] + 2) / 16 + 13] > 0) {
            newScrollY += 2;
            player.position[1] -= 2;
            for (int k = 0; k < enemies.size(); k++) {
                int[] enemy = (int[]) enemies.elementAt(k);
                enemy[2] -= 2;
            }
            for (int k = 0; k < bullets.size(); k++) {
                int[] bullet = (int[]) bullets.elementAt(k);
                bullet[2] -= 32;
            }
            for (int k = 0; k < effects.size(); k++) {
                int[] effect = (int[]) effects.elementAt(k);
                effect[2] -= 2;
            }
            for (int k = 0; k < pickups.size(); k++) {
                int[] pickup = (int[]) pickups.elementAt(k);
                pickup[2] -= 2;
            }
            needsScroll = true;
        } else if ((scrollFlags & 11) != 0 && player.position[1] + 15 < GameCanvas.screenHeight / 2
                && map.scrollPos[1] - 2 >= 0 && (map.scrollPos[1] - 2) / 16 >= 0
                && map.tiles[map.scrollPos[0] / 16][(map.scrollPos[1] - 2) / 16] > 0) {
            newScrollY -= 2;
            player.position[1] += 2;
            for (int k = 0; k < enemies.size(); k++) {
                int[] enemy = (int[]) enemies.elementAt(k);
                enemy[2] += 2;
            }
            for (int k = 0; k < bullets.size(); k++) {
                int[] bullet = (int[]) bullets.elementAt(k);
                bullet[2] += 32;
            }
            for (int k = 0; k < effects.size(); k++) {
                int[] effect = (int[]) effects.elementAt(k);
                effect[2] += 2;
            }
            for (int k = 0; k < pickups.size(); k++) {
                int[] pickup = (int[]) pickups.elementAt(k);
                pickup[2] += 2;
            }
            needsScroll = true;
        }
        if (needsScroll) {
            // scrollTo receives a fresh array and is not called when neither axis moved.
            map.scrollTo(new int[] {newScrollX, newScrollY});
        }
    }

    /**
     * Integer square root rounded down, by Newton's method from a start of at least 100, stopping
     * once the estimate stops falling. Example for 2500: 2500, 1250, 626, 315, 161, 88, 58, 50,
     * then 50 again, so 50. Zero or negative input gives 0.
     */
    public static int sqrt(int a) {
        if (a <= 0) {
            return 0;
        }
        int x1 = (a > 100) ? a : 100;
        int x2 = (x1 + a / x1) >> 1;
        while (x2 < x1) {
            x1 = x2;
            x2 = (x1 + a / x1) >> 1;
        }
        return x1;
    }
}
