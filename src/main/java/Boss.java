/*
 * Drives one of three scripted boss enemies: the constructor picks sprite sheets, start position
 * and hit points by type, update advances a per-type state machine once per call, and render draws
 * the matching tiles. Each type cycles through numbered phases, using timer as a per-phase tick
 * counter and frame as the pose that render reads. Update and render share state only through
 * these fields and pos. Attacks go out through the owning GameScreen's addBullet and addEffect,
 * and takeDamage moves any type into the shared defeat phase 10. The hit flag set by takeDamage is
 * cleared at the start of the next update, so a flash shows only if render runs in between.
 */
import javax.microedition.lcdui.Graphics;

public final class Boss {
   /**
    * Selects the sprite set, hit points and attack script; the constructor, update and render
    * handle only the values 1, 2 and 3.
    */
   public int type;
   /**
    * Remaining hit points; defeat starts only once this drops below zero, so type 1's 30 needs 31
    * points of damage.
    */
   public int hp;
   /**
    * Set by takeDamage and cleared at the start of update; render shows the hit tiles while it is
    * true.
    */
   public boolean hit;
   /**
    * Top-left pixel position {x, y}, used as the drawing origin for every tile and as the origin
    * of the contact hitbox; bullets receive it scaled by 16.
    */
   public int[] pos;
   /**
    * Pose index read by render; types 1 and 2 draw tiles only for values 0 to 4.
    */
   public int frame;
   /**
    * Body sheet; its tile width and height also size the contact hitbox in update.
    */
   public TileSheet bodySprite;
   public TileSheet armSprite;
   public TileSheet headSprite;
   /**
    * Current step of the attack script; 0 is the entrance, 10 is defeat, and 11 is reached when
    * the defeat drift ends.
    */
   public int phase;
   /**
    * Ticks since the current phase began, reset to 0 at most phase changes and tested with modulo
    * to space shots and poses.
    */
   public int timer;
   /**
    * Owning screen; supplies the player position and the bullet and effect queues.
    */
   public GameScreen game;
   /**
    * Starts every boss at y = GameCanvas.screenHeight so phase 0 can raise it into view. Type 3
    * loads only a body sheet, leaving armSprite and headSprite null, which render and release both
    * allow for.
    */
   public Boss(GameScreen game, int type) {
      this.game = game;
      this.pos = new int[2];
      this.type = type;
      switch(type) {
      case 1:
         this.bodySprite = new TileSheet("/boss11.png", 76, 90);
         this.armSprite = new TileSheet("/boss12.png", 12, 18);
         this.headSprite = new TileSheet("/boss13.png", 16, 10);
         this.pos[0] = 50;
         this.pos[1] = GameCanvas.screenHeight;
         this.hp = 30;
         break;
      case 2:
         this.bodySprite = new TileSheet("/boss21.png", 29, 55);
         this.armSprite = new TileSheet("/boss22.png", 13, 29);
         this.headSprite = new TileSheet("/boss23.png", 13, 18);
         this.pos[0] = 30;
         this.pos[1] = GameCanvas.screenHeight;
         this.hp = 40;
         break;
      case 3:
         this.bodySprite = new TileSheet("/boss3.png", 51, 82);
         this.pos[0] = 60;
         this.pos[1] = GameCanvas.screenHeight;
         this.hp = 50;
      }

   }

   /**
    * Advances one tick: clears hit, runs the current phase of the type's script, then checks body
    * contact with the player. The label done marks the outer switch, so both break done and a
    * plain break lead to the contact check; no path skips it.
    */
   public final void update() {
      if (this.hit) {
         this.hit = false;
      }

      int bulletType;
      done:
      switch(this.type) {
      case 1:
         switch(this.phase) {
         case 0:
            // Rises 3 px per tick from the bottom edge until y is 120 or less; frame 2 then shows
            // the first head pose for phase 1.
            if (this.pos[1] > 120) {
               this.pos[1] -= 3;
            } else {
               ++this.phase;
               this.frame = 2;
            }
            break done;
         case 1:
            ++this.timer;
            // Advances the pose every fourth tick. Entering from phase 0 with frame 2 and timer 0,
            // frame becomes 3 at tick 3, 4 at tick 7, and phase 2 starts at tick 11; coming from
            // phase 5 with frame 0, the same steps take 19 ticks.
            if (this.timer % 4 == 3) {
               if (this.frame == 4) {
                  ++this.phase;
                  this.timer = 0;
               } else {
                  ++this.frame;
               }
            }
            break done;
         case 2:
            ++this.timer;
            // Volleys fire at ticks 9, 19 and 29, then phase 3 starts at tick 31 with frame 0.
            if (this.timer % 10 == 9) {
               bulletType = 5;
               // Positions are passed in fixed point with four fractional bits; + binds tighter
               // than <<, so pos[0] + 10 << 4 is (pos[0] + 10) * 16. Velocities are passed
               // unscaled.
               this.game.addBullet(bulletType, this.pos[0] + 10 << 4, this.pos[1] + 48 << 4, 0, -64);
               this.game.addBullet(bulletType, this.pos[0] + 16 << 4, this.pos[1] + 48 << 4, 0, -64);
               this.game.addBullet(bulletType, this.pos[0] + 22 << 4, this.pos[1] + 48 << 4, 0, -64);
               this.game.addEffect(3, this.pos[0] + 10, this.pos[1] + 48);
            }

            if (this.timer > 30) {
               ++this.phase;
               this.timer = 0;
               this.frame = 0;
            }
            break done;
         case 3:
            ++this.timer;
            // Moves right on ticks 1 to 9, 27 px in all; phase 5 moves back by the same 27 px, so
            // x at the end of each loop matches its start.
            if (this.timer < 10) {
               this.pos[0] += 3;
            } else {
               this.timer = 0;
               ++this.phase;
            }
            break done;
         case 4:
            ++this.timer;
            // Frame 1, which draws the arms with tile 0, shows two ticks before each shot at ticks
            // 9, 19 and 29, and frame 0 returns as the bullets leave.
            if (this.timer % 10 == 7) {
               this.frame = 1;
            }

            if (this.timer % 10 == 9) {
               // The three spawn points sit one pixel left of the arm tiles that render draws at
               // offsets 38, 50 and 60.
               this.game.addBullet(4, this.pos[0] + 59 << 4, this.pos[1] + 25 << 4, 0, -64);
               this.game.addBullet(4, this.pos[0] + 49 << 4, this.pos[1] + 12 << 4, 0, -64);
               this.game.addBullet(4, this.pos[0] + 37 << 4, this.pos[1] + 1 << 4, 0, -64);
               this.frame = 0;
            }

            if (this.timer > 30) {
               ++this.phase;
               this.timer = 0;
            }
            break done;
         case 5:
            ++this.timer;
            if (this.timer < 10) {
               this.pos[0] -= 3;
            } else {
               this.timer = 0;
               // Returns to phase 1 rather than 0 so the entrance is not repeated; phase 1 then
               // replays the head build-up from frame 0.
               this.phase = 1;
            }
            break done;
         case 6:
         case 7:
         case 8:
         case 9:
         // Phases 6 to 9 and 11 do nothing here; 11 is where the defeat drift ends.
         default:
            break done;
         case 10:
            // Defeated: drift left while spawning explosions
            ++this.timer;
            // Drifts 2 px left per tick until x is -16 or less, then moves to phase 11 with timer
            // 0.
            if (this.pos[0] > -16) {
               this.pos[0] -= 2;
            } else {
               this.timer = 0;
               ++this.phase;
            }

            // timer mod 3 picks one of three explosion points on the body in turn, so one effect
            // is added on every tick of the drift.
            if (this.timer % 3 == 0) {
               this.game.addEffect(1, this.pos[0] + 34, this.pos[1] + 3);
            } else if (this.timer % 3 == 1) {
               this.game.addEffect(1, this.pos[0] + 53, this.pos[1] + 19);
            } else {
               this.game.addEffect(1, this.pos[0] + 24, this.pos[1] + 37);
            }
         }
         break;
      case 2:
         switch(this.phase) {
         case 0:
            ++this.timer;
            // frame is 0 when timer mod 4 is 0 or 1 and 1 otherwise, alternating every two ticks:
            // timer 1 gives 0, 2 and 3 give 1, 4 and 5 give 0.
            if (this.timer % 4 != 0 && this.timer % 4 != 1) {
               this.frame = 1;
            } else {
               this.frame = 0;
            }

            // Rises 2 px per tick until y is 150 or less, then starts phase 1 with timer 0.
            if (this.pos[1] > 150) {
               this.pos[1] -= 2;
            } else {
               ++this.phase;
               this.timer = 0;
            }
            break;
         case 1:
            ++this.timer;
            // timer is incremented before the switch, so the counts tested here start at 1: frame
            // 2 at tick 2, frame 3 at tick 4, the fan at tick 6, frame 2 again at 14, and phase 2
            // at tick 16.
            switch(this.timer) {
            case 0:
               this.frame = 0;
               break;
            case 2:
               this.frame = 2;
               break;
            case 4:
               this.frame = 3;
               break;
            case 6:
               bulletType = 4;
               // Twelve bullets from one point above the body, each velocity pair about 76 to 82
               // long, sweeping x from -82 to 73 while y stays negative, so they spread as a fan
               // on the negative-y side.
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, -82, -3);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, -79, -17);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, -72, -36);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, -59, -53);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, -43, -65);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, -24, -73);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, -3, -76);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, 18, -73);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, 37, -65);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, 53, -53);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, 64, -36);
               this.game.addBullet(bulletType, this.pos[0] + 6 << 4, this.pos[1] - 4 << 4, 73, -17);
               break;
            case 14:
               this.frame = 2;
               break;
            case 16:
               this.frame = 0;
               ++this.phase;
               this.timer = 0;
            }
            break;
         case 2:
            ++this.timer;
            if (this.timer % 4 != 0 && this.timer % 4 != 1) {
               this.frame = 1;
            } else {
               this.frame = 0;
            }

            // Moves right 27 px over ticks 1 to 9 while the same two-tick frame alternation runs;
            // phase 4 moves back by the same amount.
            if (this.timer < 10) {
               this.pos[0] += 3;
            } else {
               this.timer = 0;
               ++this.phase;
            }
            break;
         case 3:
            ++this.timer;
            if (this.timer % 10 == 0) {
               this.frame = 0;
            }

            // Frame 4, which swaps in arm tile 1, shows at ticks 7, 17 and 27; shots follow at 9,
            // 19 and 29, and frame 0 returns at 10, 20 and 30.
            if (this.timer % 10 == 7) {
               this.frame = 4;
            }

            if (this.timer % 10 == 9) {
               // Aimed shot towards the player
               int dx = this.game.player.position[0] + 10 - this.pos[0] - 31;
               int dy = this.game.player.position[1] + 15 - this.pos[1] - 8;
               // Clamped to at least 1 so the divisions below cannot divide by zero when the
               // player sits on the aim point.
               int dist = Math.max(1, GameScreen.sqrt(dx * dx + dy * dy));
               bulletType = 9;
               // Scales the direction to a length of about 128: with dx = 30, dy = -40 and a sqrt
               // of 50, the velocity is (76, -102). The y part is forced negative by -Math.abs, so
               // the shot moves towards negative y even when the player is on the other side.
               this.game.addBullet(bulletType, this.pos[0] + 31 << 4, this.pos[1] + 8 << 4, dx * 128 / dist, -Math.abs(dy * 128 / dist));
               this.game.addEffect(3, this.pos[0] + 31, this.pos[1] + 8);
            }

            if (this.timer > 30) {
               ++this.phase;
               this.timer = 0;
            }
            break;
         case 4:
            ++this.timer;
            if (this.timer < 10) {
               this.pos[0] -= 3;
            } else {
               this.timer = 0;
               // Returns to phase 1 so the fan, move, aimed shots and move back repeat without the
               // entrance.
               this.phase = 1;
            }
            break;
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            // Phases 5 to 9 and 11 do nothing; 11 is where the defeat drift ends.
            break done;
         case 10:
            // Same defeat drift and three-point explosion cycle as type 1.
            ++this.timer;
            if (this.pos[0] > -16) {
               this.pos[0] -= 2;
            } else {
               this.timer = 0;
               ++this.phase;
            }

            if (this.timer % 3 == 0) {
               this.game.addEffect(1, this.pos[0] + 34, this.pos[1] + 3);
            } else if (this.timer % 3 == 1) {
               this.game.addEffect(1, this.pos[0] + 53, this.pos[1] + 19);
            } else {
               this.game.addEffect(1, this.pos[0] + 24, this.pos[1] + 37);
            }
         }
         break;
      case 3:
         switch(this.phase) {
         case 0:
            ++this.timer;
            // Rises 3 px per tick until y is 140 or less; timer is reset on leaving, so its count
            // here has no effect.
            if (this.pos[1] > 140) {
               this.pos[1] -= 3;
            } else {
               ++this.phase;
               this.timer = 0;
            }
            break done;
         case 1:
            ++this.timer;
            // The direction is computed from (x + 31, y + 8), as for type 2, while the bullet and
            // flash start at (x + 17, y + 21). Shots come at ticks 9, 19 and 29, and phase 2
            // starts at tick 31.
            if (this.timer % 10 == 9) {
               int dx = this.game.player.position[0] + 10 - this.pos[0] - 31;
               int dy = this.game.player.position[1] + 15 - this.pos[1] - 8;
               int dist = Math.max(1, GameScreen.sqrt(dx * dx + dy * dy));
               bulletType = 9;
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 21 << 4, dx * 128 / dist, -Math.abs(dy * 128 / dist));
               this.game.addEffect(3, this.pos[0] + 17, this.pos[1] + 21);
            }

            if (this.timer > 30) {
               ++this.phase;
               this.timer = 0;
            }
            break done;
         case 2:
            ++this.timer;
            // At tick 8 fires the same twelve-bullet fan as type 2 from (x + 30, y + 15); phase 3
            // starts at tick 16.
            switch(this.timer) {
            case 8:
               bulletType = 4;
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, -82, -3);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, -79, -17);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, -72, -36);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, -59, -53);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, -43, -65);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, -24, -73);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, -3, -76);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, 18, -73);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, 37, -65);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, 53, -53);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, 64, -36);
               this.game.addBullet(bulletType, this.pos[0] + 30 << 4, this.pos[1] + 15 << 4, 73, -17);
               this.game.addEffect(3, this.pos[0] + 30, this.pos[1] + 15);
               break;
            case 16:
               ++this.phase;
               this.timer = 0;
            }
            break done;
         case 3:
            ++this.timer;
            // Moves up 3 px on ticks 1 to 29, 87 px in all; phase 5 moves down the same 87 px
            // before looping to phase 1.
            if (this.timer < 30) {
               this.pos[1] -= 3;
            } else {
               this.timer = 0;
               ++this.phase;
            }
            break done;
         case 4:
            ++this.timer;
            // At tick 8 fires 24 bullets from (x + 17, y + 76): the twelve fan directions plus six
            // more with positive y on each side, so the shots cover every direction. Phase 5
            // starts at tick 16.
            switch(this.timer) {
            case 8:
               bulletType = 4;
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -3, 82);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -24, 79);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -43, 71);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -59, 59);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -72, 42);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -79, 23);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -82, -3);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -79, -17);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -72, -36);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -59, -53);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -43, -65);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -24, -73);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, -3, -76);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 18, -73);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 37, -65);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 53, -53);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 64, -36);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 73, -17);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 76, 3);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 73, 23);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 66, 42);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 53, 59);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 37, 71);
               this.game.addBullet(bulletType, this.pos[0] + 17 << 4, this.pos[1] + 76 << 4, 18, 79);
               this.game.addEffect(3, this.pos[0] + 17, this.pos[1] + 76);
               break;
            case 16:
               ++this.phase;
               this.timer = 0;
            }
            break done;
         case 5:
            ++this.timer;
            if (this.timer < 30) {
               this.pos[1] += 3;
            } else {
               this.timer = 0;
               // Returns to phase 1 so the attack loop repeats without the entrance.
               this.phase = 1;
            }
            break done;
         case 6:
         case 7:
         case 8:
         case 9:
         default:
            break done;
         case 10:
            ++this.timer;
            // Same defeat drift and three-point explosion cycle as types 1 and 2.
            if (this.pos[0] > -16) {
               this.pos[0] -= 2;
            } else {
               this.timer = 0;
               ++this.phase;
            }

            if (this.timer % 3 == 0) {
               this.game.addEffect(1, this.pos[0] + 34, this.pos[1] + 3);
            } else if (this.timer % 3 == 1) {
               this.game.addEffect(1, this.pos[0] + 53, this.pos[1] + 19);
            } else {
               this.game.addEffect(1, this.pos[0] + 24, this.pos[1] + 37);
            }
         }
      }

      // Contact with the boss body hurts the player (20x30 hitbox)
      if (GameScreen.intersects(this.pos[0], this.pos[1], this.bodySprite.tileWidth, this.bodySprite.tileHeight, this.game.player.position[0], this.game.player.position[1], 20, 30)) {
         // Runs every tick in every phase, including the defeat drift; how often this costs the
         // player is left to player.hurt.
         this.game.player.hurt();
      }

   }

   /**
    * Chooses tiles by phase, hit and frame in that priority: the defeat blink overrides the hit
    * flash, which overrides normal poses. Within each pose the body is drawn first so head and arm
    * tiles land on top of it.
    */
   public final void render(Graphics graphics) {
      if (this.phase == 10) {
         switch(this.type) {
         case 1:
            // Alternates tile 1 and tile 0 on each tick of the defeat drift to make a blink; type
            // 2 uses tile 2 instead of 1.
            if (this.timer % 2 == 0) {
               this.bodySprite.drawTile(graphics, 1, this.pos[0], this.pos[1]);
            } else {
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
            }
            break;
         case 2:
            if (this.timer % 2 == 0) {
               this.bodySprite.drawTile(graphics, 2, this.pos[0], this.pos[1]);
            } else {
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
            }
            break;
         case 3:
            if (this.timer % 2 == 0) {
               this.bodySprite.drawTile(graphics, 1, this.pos[0], this.pos[1]);
            } else {
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
            }
         }
      } else if (this.hit) {
         // Hit frames keep the normal layout with hit tiles: type 1 uses body tile 2, arm tile 3
         // or 2 in place of 1 or 0, and head tiles 5, 4 and 3 in place of 2, 1 and 0.
         switch(this.type) {
         case 1:
            switch(this.frame) {
            case 0:
               this.bodySprite.drawTile(graphics, 2, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 60, this.pos[1] + 25);
               break;
            case 1:
               this.bodySprite.drawTile(graphics, 2, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 2, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 2, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 2, this.pos[0] + 60, this.pos[1] + 25);
               break;
            case 2:
               this.bodySprite.drawTile(graphics, 2, this.pos[0], this.pos[1]);
               this.headSprite.drawTile(graphics, 5, this.pos[0] + 10, this.pos[1] + 55);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 60, this.pos[1] + 25);
               break;
            case 3:
               this.bodySprite.drawTile(graphics, 2, this.pos[0], this.pos[1]);
               this.headSprite.drawTile(graphics, 4, this.pos[0] + 10, this.pos[1] + 53);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 60, this.pos[1] + 25);
               break;
            case 4:
               this.bodySprite.drawTile(graphics, 2, this.pos[0], this.pos[1]);
               this.headSprite.drawTile(graphics, 3, this.pos[0] + 10, this.pos[1] + 48);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 3, this.pos[0] + 60, this.pos[1] + 25);
            }
            break;
         case 2:
            // Type 2 draws the same hit tiles for every frame, so its pose changes do not show
            // while hit is set.
            switch(this.frame) {
            case 0:
               this.bodySprite.drawTile(graphics, 3, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 2, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 3, this.pos[0] + 4, this.pos[1] - 6);
               break;
            case 1:
               this.bodySprite.drawTile(graphics, 3, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 2, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 3, this.pos[0] + 4, this.pos[1] - 6);
               break;
            case 2:
               this.bodySprite.drawTile(graphics, 3, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 2, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 3, this.pos[0] + 4, this.pos[1] - 6);
               break;
            case 3:
               this.bodySprite.drawTile(graphics, 3, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 2, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 3, this.pos[0] + 4, this.pos[1] - 6);
               break;
            case 4:
               this.bodySprite.drawTile(graphics, 3, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 2, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 3, this.pos[0] + 4, this.pos[1] - 6);
            }
            break;
         case 3:
            // Type 3 has only a body sheet, so tile 2 alone marks a hit.
            this.bodySprite.drawTile(graphics, 2, this.pos[0], this.pos[1]);
         }
      } else {
         switch(this.type) {
         case 1:
            // Frames 0 and 1 draw no head; frame 1 swaps the arms to tile 0 for the firing pose of
            // phase 4. Frames 2 to 4 add the head, raised from y + 55 to y + 48 as it unfolds in
            // phase 1.
            switch(this.frame) {
            case 0:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 60, this.pos[1] + 25);
               break;
            case 1:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 0, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 0, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 0, this.pos[0] + 60, this.pos[1] + 25);
               break;
            case 2:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.headSprite.drawTile(graphics, 2, this.pos[0] + 10, this.pos[1] + 55);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 60, this.pos[1] + 25);
               break;
            case 3:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.headSprite.drawTile(graphics, 1, this.pos[0] + 10, this.pos[1] + 53);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 60, this.pos[1] + 25);
               break;
            case 4:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.headSprite.drawTile(graphics, 0, this.pos[0] + 10, this.pos[1] + 48);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 38, this.pos[1] + 1);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 50, this.pos[1] + 12);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 60, this.pos[1] + 25);
            }
            break;
         case 2:
            // Type 2 poses: frame 1 swaps the body to tile 1, frames 2 and 3 swap the head to
            // tiles 1 and 2, and frame 4 swaps the arm to tile 1.
            switch(this.frame) {
            case 0:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 0, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 0, this.pos[0] + 4, this.pos[1] - 6);
               break;
            case 1:
               this.bodySprite.drawTile(graphics, 1, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 0, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 0, this.pos[0] + 4, this.pos[1] - 6);
               break;
            case 2:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 0, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 1, this.pos[0] + 4, this.pos[1] - 6);
               break;
            case 3:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 0, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 2, this.pos[0] + 4, this.pos[1] - 6);
               break;
            case 4:
               this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
               this.armSprite.drawTile(graphics, 1, this.pos[0] + 26, this.pos[1] + 8);
               this.headSprite.drawTile(graphics, 0, this.pos[0] + 4, this.pos[1] - 6);
            }
            break;
         case 3:
            // Type 3 has one normal pose, so frame is not read.
            this.bodySprite.drawTile(graphics, 0, this.pos[0], this.pos[1]);
         }
      }

   }

   /**
    * Ignored during phase 10 so the defeat drift is not restarted; otherwise subtracts damage and
    * sets hit even on the blow that defeats. Damage that leaves hp at exactly 0 does not start
    * defeat; the next hit does.
    */
   public final void takeDamage(int damage) {
      if (this.phase != 10) {
         this.hp -= damage;
         if (this.hp < 0) {
            // Phase 10 with timer 0 starts the drift and blink; update's defeat case takes over
            // from the next tick.
            this.phase = 10;
            this.timer = 0;
         }

         this.hit = true;
      }
   }

   /**
    * Drops the sprite references so their images can be collected; arm and head are already null
    * for type 3. Update and render both read bodySprite, so neither can run after this.
    */
   public final void release() {
      this.bodySprite = null;
      if (this.armSprite != null) {
         this.armSprite = null;
      }

      if (this.headSprite != null) {
         this.headSprite = null;
      }

   }
}
