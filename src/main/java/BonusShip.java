import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The ship of the bonus stages 10, 40, 70, 100 and 120 (mode 1, 4, 7, 10, 12). It enters from
 * above, moves, fires at the player, takes damage and, once destroyed, plays its explosion and
 * reports finished; GameScreen then drops it and the stage can clear.
 * Modes 1-12 keep (x, y) as the top-left corner (only the upper half of the box is the hull);
 * the mode-12 mothership, at half damage, breaks up and its core flies on as mode 13, whose box
 * is centred on (x, y).
 */
public final class BonusShip implements GameData {
    /**
     * Rest line of the hull in px from the top; entry ends here, and the bobbing of modes 1-12 is
     * centred on it.
     */
    private static final int TOP = 24;
    private static final int[] shotTypes = {7, 9, 10};
    private static Image[] images = new Image[14];
    private static Image explosion;

    public int mode;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean alive = true;
    public boolean finished = false;
    public int hits = 0;
    public int maxHits;
    public Vector shots = new Vector();

    private GameScreen gs;
    private int frames;
    private int shotLevel;
    private int speed;
    private int value;
    private int dx;
    private boolean entering = true;
    private int angle = 0;
    private int tick = 0;
    private int fired = 0;
    private int deathTick = 0;

    /**
     * frames: frames in the ship's image strip; shotLevel: level of its Bullets; speed: px per
     * frame; value: points for destroying it (its health is value / 100).
     */
    public BonusShip(GameScreen gs, byte mode, int x, int y, int width, int height,
                     byte frames, byte shotLevel, byte speed, int value) {
        this.gs = gs;
        this.mode = mode;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.frames = frames;
        this.shotLevel = shotLevel;
        this.speed = speed;
        this.value = value;
        // At least one hit, so a value below 100 still leaves a ship that can be destroyed; a
        // value of 2500 gives 25 hits.
        this.maxHits = Math.max(1, value / 100);
        this.dx = gs.randomInRange(0, 2) == 0 ? -speed : speed;
        loadImage(mode);
        if (explosion == null) {
            explosion = load("/bonus/explosion.png");
        }
    }

    /**
     * Damage from a ship shot. A type-2 beam strikes on every frame it rests on the ship, so it
     * deals a quarter of the power. type is an int so the int Bullet.type can be passed as it is.
     */
    public void hit(int type, int power, int level) {
        // The +1 keeps a beam of power below 4 from dealing nothing; power 8 gives 3 per frame.
        damage(type == 2 ? power / 4 + 1 : power);
    }

    /**
     * n points of damage from a missile blast.
     */
    public void advance(int n) {
        damage(n);
    }

    public void paint(Graphics g) {
        // tick keeps running after death, so the hull animation and the blast timing share one
        // clock.
        this.tick++;
        if (this.alive) {
            move();
            fire();
        } else {
            this.deathTick++;
        }
        paintShots(g);
        draw(g);
    }

    private void damage(int n) {
        if (!this.alive) {
            return;
        }
        this.hits += n;
        if (this.hits >= this.maxHits) {
            // Clamped so hits never passes maxHits, however large the last blow.
            this.hits = this.maxHits;
            this.alive = false;
            // Shots in flight vanish with the ship, so none can strike the player during the
            // explosion.
            this.shots.removeAllElements();
            this.gs.addPoints(this.value);
            // A bonus ship leaves a power pickup; the last one (stage 120) ends the game.
            if (this.mode < 12) {
                this.gs.spawnPickup(this.x + this.width / 2 - Enemy2.width((short)2) / 2,
                                    this.y + this.height / 4, (byte)2);
            }
        }
    }

    private void move() {
        // The break-up happens at half damage, checked once per frame before moving.
        if ((this.mode == 12) && (this.hits * 2 >= this.maxHits)) {
            this.mode = 13;
            this.x = GameScreen.screenWidth / 2;
            // Uses the old height, so this must stay before height is set; the core's centre
            // starts level with the centre of the old box.
            this.y += this.height / 2;
            this.width = 64;
            this.height = 48;
            loadImage(13);
        }
        if (this.entering) {
            this.y += this.speed;
            // The overshoot of up to speed - 1 px is gone on the next frame, when the bobbing sets
            // y from TOP.
            if (this.y >= TOP) {
                this.entering = false;
            }
            return;
        }
        // 4 degrees a frame is one full cycle of the path every 90 frames.
        this.angle = (this.angle + 4) % 360;
        switch (this.mode) {
            case 12:
                this.y = TOP + GameScreen.sinFixed(this.angle) * 4 / 256;
                break;
            case 13: {
                // a figure of eight over the upper screen, eased so the path stays smooth
                int tx = GameScreen.screenWidth / 2 + GameScreen.cosFixed(this.angle)
                        * (GameScreen.screenWidth / 2 - this.width / 2) / 256;
                // Doubling the angle gives two vertical swings per horizontal one, which draws the
                // eight; centre 90 px, amplitude 40 px.
                int ty = 90 + GameScreen.sinFixed(this.angle * 2 % 360) * 40 / 256;
                // A quarter of the remaining distance per frame.
                this.x += (tx - this.x) / 4;
                this.y += (ty - this.y) / 4;
                break;
            }
            default:
                // every 60 frames it turns toward the player, and bobs deeper in later modes
                if (this.tick % 60 == 0) {
                    // Compares the player's centre with the ship's centre.
                    this.dx = (this.gs.player.x + PlayerShip.halfWidth() < this.x + this.width / 2)
                            ? -this.speed : this.speed;
                }
                this.x += this.dx;
                if ((this.x < 0) || (this.x > GameScreen.screenWidth - this.width)) {
                    this.dx = -this.dx;
                    // Twice dx undoes this frame's step and takes one step the other way, putting
                    // the ship back inside.
                    this.x += 2 * this.dx;
                }
                // Amplitude 4 + 2 * mode px: 6 px in mode 1, 24 px in mode 10.
                this.y = TOP + GameScreen.sinFixed(this.angle) * (4 + this.mode * 2) / 256;
                break;
        }
    }

    private void fire() {
        // Fires every 40 - 2 * mode frames (38 in mode 1, 16 in mode 12, 14 in mode 13), never
        // while entering or while the player is not in state 0.
        if (this.entering || (this.gs.player.state != 0) || (this.tick % (40 - this.mode * 2) != 0)) {
            return;
        }
        int n = this.mode >= 12 ? 3 : (this.mode >= 7 ? 2 : 1);
        // The mode-13 box is centred on x, so its left edge is half a width further left.
        int left = this.mode == 13 ? this.x - this.width / 2 : this.x;
        for (int i = 0; i < n; i++) {
            // fired runs across volleys, so the types 7, 9 and 10 keep rotating from one shot to
            // the next.
            int t = shotTypes[this.fired % shotTypes.length];
            this.fired++;
            // Shot centres sit at (2i+1)/(2n) of the width; for n = 3 and width 90 they fall at
            // 15, 45 and 75.
            int bx = left + (2 * i + 1) * this.width / (2 * n) - Bullet.spriteWidth((short)t, this.shotLevel) / 2;
            this.shots.addElement(new Bullet(this.gs, bx, this.y + this.height / 2, t, this.shotLevel));
        }
    }

    /**
     * Moves and draws its shots, tests them against the player as GameScreen does for enemy shots,
     * and drops the finished or marked ones.
     */
    private void paintShots(Graphics g) {
        PlayerShip p = this.gs.player;
        // Runs backwards so that removeElementAt does not skip the next shot.
        for (int i = this.shots.size() - 1; i >= 0; i--) {
            Bullet b = (Bullet)this.shots.elementAt(i);
            if (b.alive && !b.marked) {
                b.paint(g, this.x, this.y);
                // Tested again after paint, which can end a shot that has left the screen.
                if (b.alive && (b.state == 0) && (p.state == 0) &&
                    overlaps(b.x, b.y, Bullet.spriteWidth(b.type, b.level),
                             Bullet.spriteHeight(b.type, b.level),
                             p.x + playerHitbox[0], p.y + playerHitbox[1], playerHitbox[2], playerHitbox[3])) {
                    b.alive = false;
                    p.state = 1;
                    this.gs.playSound(6);
                }
            }
            if (!b.alive || b.marked || (b.y > GameScreen.screenHeight)) {
                this.shots.removeElementAt(i);
            }
        }
    }

    /**
     * Draws the hull, and once destroyed the explosion frames of bossTable (source x, y, width,
     * height, then the offset from the blast point); finished is set when the last frame is over.
     */
    private void draw(Graphics g) {
        int left = this.mode == 13 ? this.x - this.width / 2 : this.x;
        int top = this.mode == 13 ? this.y - this.height / 2 : this.y;
        Image img = images[this.mode];
        // The hull stays visible for the first 6 frames of the explosion.
        if ((img != null) && (this.alive || this.deathTick < 6)) {
            // Frame count is at least 1, which avoids a modulo by zero, and no more than the strip
            // holds.
            int n = Math.max(1, Math.min(this.frames, img.getWidth() / this.width));
            g.drawRegion(img, (this.tick / 3 % n) * this.width, 0, this.width,
                         Math.min(this.height, img.getHeight()), Sprite.TRANS_NONE, left, top,
                         Graphics.TOP | Graphics.LEFT);
        }
        if (this.alive) {
            return;
        }
        // one blast per 50 px of width, each two frames after the last
        int blasts = Math.max(1, this.width / 50);
        boolean any = false;
        for (int i = 0; i < blasts; i++) {
            int t = this.deathTick - i * 2;
            // Each bossTable frame lasts 3 ticks; a blast that has not started yet or has run past
            // the table draws nothing.
            if ((t >= 0) && (t / 3 < bossTable.length)) {
                any = true;
                short[] r = bossTable[t / 3];
                int bx = left + (2 * i + 1) * this.width / (2 * blasts);
                int by = this.mode == 13 ? this.y : top + this.height / 4;
                if (explosion != null) {
                    g.drawRegion(explosion, r[0], r[1], r[2], r[3], Sprite.TRANS_NONE, bx + r[4], by + r[5],
                                 Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (!any) {
            this.finished = true;
        }
    }

    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return (ax < bx + bw) && (bx < ax + aw) && (ay < by + bh) && (by < ay + ah);
    }

    private static void loadImage(int mode) {
        if (images[mode] == null) {
            // Images are cached per mode in a static array, so ships after the first reuse them.
            images[mode] = load("/bonus/ship" + mode + ".png");
        }
    }

    private static Image load(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            System.out.println("BonusShip image " + name + " " + e);
            // A missing image leaves null; draw then skips the hull or the explosion.
            return null;
        }
    }
}
