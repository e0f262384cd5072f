/*
 * Controls the player submarine on a GameScreen, using a small state machine: 0 is normal play, 1
 * is a hit animation and 2 is the explosion. update advances counters, runs movement and firing
 * only in state 0, and steps frameIndex through the current sprite's tileData. hurt moves the
 * submarine into state 1 or 2, and paint draws from the same state, timer and frameIndex. Shots
 * and effects are not kept here; they are passed to the screen through addBullet and addEffect.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Submarine {

    /**
     * Pixel coordinates of the sprite's top-left corner, with x in index 0 and y in index 1.
     */
    public int[] position;
    public int[][] hitBox;
    /**
     * Starts at 3, and hurt only ends the game once this drops below zero, so it takes four hits
     * to reach state 2.
     */
    public int lives;

    /**
     * Counts updates since the last accepted hit and caps at 50. Below 30, hits are ignored and
     * paint makes the sprite blink.
     */
    public int timer;
    /**
     * Cycles from 0 to 21 and back, so ticks == 10 in handleMovement fires one volley every 22
     * updates.
     */
    public int ticks;
    public int frameIndex;
    public int speed;

    public int weaponType;
    public int bombType;
    public int flameType;
    public int score;

    public int state;

    public TileSheet subSprite;
    public TileSheet boomSprite;

    public GameScreen screen;

    public Submarine(GameScreen screen) {
        this.screen = screen;

        position = new int[2];

        hitBox = new int[2][2];

        lives = 3;
        speed = 4;

        subSprite = new TileSheet("/sub.png", 20, 30);
        // Frame sequence for state 1: after a hit the sprite alternates tiles 1 and 2, then
        // returns to tile 0.
        subSprite.tileData = new int[] {0, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 0};

        boomSprite = new TileSheet("/boom.png", 27, 30);
        boomSprite.tileData = new int[] {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 7};

        // Starts horizontally centred near the top. The zero default of timer means the sprite
        // also blinks and ignores hits for the first 30 updates.
        position[0] = GameCanvas.screenWidth/2;
        position[1] = 5;

        hitBox[0][0] = 3;
        hitBox[0][1] = 14;
        hitBox[1][0] = 8;
        hitBox[1][1] = 8;
    }

    public final void update() {
        // timer stops at 50, so it never overflows. paint and hurt only compare it against
        // 30.
        if (timer < 50) {
            timer++;
        }

        if (state == 0) {
            handleMovement();
        }

        // This runs in every state, so firing keeps its rhythm across hits.
        ticks = (ticks > 20) ? 0 : (ticks + 1);

        if (state == 1) {
            if (frameIndex < subSprite.tileData.length - 1) {
                frameIndex = frameIndex + 1;
            }
            else {
                // Resetting frameIndex matters because paint draws subSprite.tileData[frameIndex],
                // and state 0 should show tile 0.
                state = 0;
                frameIndex = 0;
            }
        }

        if (state == 2) {
            if (frameIndex < boomSprite.tileData.length - 1) {
                frameIndex++;
            }
            else {
                // Once the last explosion frame is reached, frameIndex stops advancing and this
                // branch runs on every later update for as long as update is called.
                screen.state = 11;
                if (GameCanvas.musicOn) {
                    screen.canvas.playTrack(4, false);
                }
            }
        }
    }

    private void handleMovement() {
        int moveCode = screen.canvas.heldKey;

        // A move happens only if every probe point one step ahead is tile 1. Up and down probe at
        // x+5 and x+15; left and right probe at y+5, y+15 and y+25.
        if (moveCode == Canvas.UP &&
                screen.map.tileAt(position[0] + 5, position[1] - speed) == 1 &&
                screen.map.tileAt(position[0] + 15, position[1] - speed) == 1) {
            position[1] -= speed;
        }

        if (moveCode == Canvas.DOWN &&
                screen.map.tileAt(position[0] + 5, position[1] + subSprite.tileHeight + speed) == 1 &&
                screen.map.tileAt(position[0] + 15, position[1] + subSprite.tileHeight + speed) == 1) {
            position[1] += speed;
        }

        if (moveCode == Canvas.LEFT &&
                screen.map.tileAt(position[0] - speed, position[1] + 5) == 1 &&
                screen.map.tileAt(position[0] - speed, position[1] + 15) == 1 &&
                screen.map.tileAt(position[0] - speed, position[1] + 25) == 1) {
            position[0] -= speed;
        }

        if (moveCode == Canvas.RIGHT &&
                screen.map.tileAt(position[0] + subSprite.tileWidth + speed, position[1] + 5) == 1 &&
                screen.map.tileAt(position[0] + subSprite.tileWidth + speed, position[1] + 15) == 1 &&
                screen.map.tileAt(position[0] + subSprite.tileWidth + speed, position[1] + 25) == 1) {
            position[0] += speed;
        }

        if (screen.canvas.keyCode == 1024) {
            GameScreen.paused = true;
            screen.canvas.playTrack(-1, false);
        }

        if (ticks == 10) {
            switch (weaponType) {
                case 0:
                    // Positions are shifted left by 4, which multiplies them by 16, before being
                    // passed to addBullet. Any weaponType outside 0 to 2 fires nothing from this
                    // switch.
                    screen.addBullet(0, (position[0] + 5) << 4, (position[1] + 38) << 4, -8, 32);
                    break;
                case 1:
                    screen.addBullet(1, (position[0] + 5) << 4, (position[1] + 38) << 4, -8, 32);
                    break;
                case 2:
                    screen.addBullet(2, (position[0] + 5) << 4, (position[1] + 38) << 4, -8, 32);
                    break;
            }

            // bombType 0, 1 and 2 spawn one, two and three type-6 shots, which differ only in the
            // last argument: 0, 16 and -16.
            switch (bombType) {
                case 0:
                    screen.addBullet(6, (position[0] + 13) << 4, (position[1] + 17) << 4, 64, 0);
                    break;
                case 1:
                    screen.addBullet(6, (position[0] + 13) << 4, (position[1] + 17) << 4, 64, 16);
                    screen.addBullet(6, (position[0] + 13) << 4, (position[1] + 17) << 4, 64, -16);
                    break;
                case 2:
                    screen.addBullet(6, (position[0] + 13) << 4, (position[1] + 17) << 4, 64, 0);
                    screen.addBullet(6, (position[0] + 13) << 4, (position[1] + 17) << 4, 64, 16);
                    screen.addBullet(6, (position[0] + 13) << 4, (position[1] + 17) << 4, 64, -16);
                    break;
            }

            switch (flameType) {
                case 0:
                    screen.addBullet(8, position[0] << 4, (position[1] + 15) << 4, -16, 0);
                    break;
                case 1:
                    screen.addBullet(8, position[0] << 4, (position[1] + 15) << 4, -16, 0);
                    break;
                case 2:
                    screen.addBullet(8, position[0] << 4, (position[1] + 12) << 4, -16, 0);
                    screen.addBullet(8, position[0] << 4, (position[1] + 20) << 4, -16, 0);
                    break;
            }

            screen.addEffect(3, (position[0] + 11), (position[1] + 14));
        }

        // This nudges the sprite back by one speed step per update instead of clamping it, so it
        // can sit up to about 5 pixels past an edge.
        if (position[0] < -5) {
            position[0] = position[0] + speed;
        }
        else if (position[0] + 19 > GameCanvas.screenWidth + 5) {
            position[0] = position[0] - speed;
        }

        if (position[1] < -5) {
            position[1] = position[1] + speed;
        }
        else if (position[1] + 29 > GameCanvas.screenHeight + 5) {
            position[1] = position[1] - speed;
        }
    }

    public final void paint(Graphics gfx) {
        if (state == 2) {
            boomSprite.drawTile(gfx, boomSprite.tileData[frameIndex], position[0], position[1]);
        }
        else if (timer < 30 && timer/3%2 == 0 || timer > 30) {
            subSprite.drawTile(gfx, subSprite.tileData[frameIndex], position[0], position[1]);
        }
    }

    public final void hurt() {
        // A hit counts only after 30 updates of timer and only in state 0, so repeated calls
        // during a hit animation cost no extra lives.
        if (timer >= 30 && state == 0) {
            lives--;
            if (lives >= 0) {
                state = 1;
                timer = 0;
            }
            else {
                state = 2;
            }
        }
    }

}
