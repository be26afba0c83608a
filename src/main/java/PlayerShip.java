import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The player's ship. paint moves it while a direction key is held (GameScreen.shipDirection),
 * draws it, and plays being hit: once GameScreen sets state 1 it explodes, loses a life and comes
 * back at the start place, blinking and not hittable for a while (state 2, it may fire), then
 * state 0 again; with no lives left it calls gs.returnToMenu(). update() fires the current
 * weapon (a row of weaponTable) into bullets; draw shows it on the map screen.
 */
public final class PlayerShip implements GameData {
    private static final int FRAME_W = 30;
    private static final int FRAME_H = 30;
    // explosion: frames[1] holds 4 frames, each shown 4 paints; then the blink after coming back
    private static final int EXPLODE = 16;
    private static final int BLINK = 40;
    private static final int MAX_POWER = 50;
    // shots per volley of each weapon; 2 and 4 are beams
    private static final byte[] volley = {1, 2, 0, 1, 0, 3, 3};

    /** frames[0]: the ship, 3 frames side by side (straight, left, right); frames[1]: explosion. */
    public static Image[] frames;
    public static int lives = 5;
    public static short weaponLevel = 0;
    public static int height = FRAME_H;

    public int x;
    public int y;
    public Bullet[][] bullets = new Bullet[10][5];
    public int state = 0;
    public int firePower = 10;
    public int missiles = 3;
    public int food = 0;
    public int shield = 5;
    public int energy = 0;
    public int speed = 5;
    public boolean moving = false;
    public int moveTimer = 0;
    public boolean firing = false;
    public boolean exhausted = false;
    public boolean active = true;
    public boolean canCollect = true;
    /** 0 in play, 1 exploding, 2 back and blinking. */
    public int mode = 0;
    /** Frames of the hit sequence so far, and its length; hitFrame = hitFrames ends it. */
    public int hitFrame;
    public int hitFrames = EXPLODE + BLINK;

    private GameScreen gs;
    private int tick = 0;

    static {
        frames = new Image[2];
        frames[0] = load("/ship/ship.png", FRAME_W * 3, FRAME_H);
        frames[1] = load("/ship/explosion.png", FRAME_W * 4, FRAME_H);
    }

    public PlayerShip(GameScreen gs) {
        this.gs = gs;
        this.hitFrame = this.hitFrames;
        this.x = startX();
        this.y = startY();
    }

    /**
     * Per-stage class reset: keeps the weapon level a row of weaponTable (a loaded game may bring
     * anything).
     */
    public static void reset(byte stage) {
        if ((weaponLevel < 0) || (weaponLevel >= weaponTable.length)) {
            weaponLevel = 0;
        }
    }

    public static int halfWidth() {
        return FRAME_W / 2;
    }

    public static int halfHeight() {
        return FRAME_H / 2;
    }

    /**
     * Makes the ship ready to play again: not hit, not moving, its shots ended.
     */
    public void reset() {
        this.state = 0;
        this.mode = 0;
        this.hitFrame = this.hitFrames;
        this.moving = false;
        this.moveTimer = 0;
        this.active = true;
        this.canCollect = true;
        endShots(false);
    }

    /**
     * Fires one volley of the current weapon. A beam (weapons 2 and 4) is started only when none
     * stands already: it lasts while fire is held.
     */
    public void update() {
        if ((this.state == 1) || (this.bullets == null)) {
            return;
        }
        int w = ((weaponLevel >= 0) && (weaponLevel < volley.length)) ? weaponLevel : 0;
        if ((w == 2) || (w == 4)) {
            int free = -1;
            for (int i = 0; i < this.bullets.length * 5; i++) {
                Bullet b = slot(i);
                if ((b != null) && b.alive && (b.type == w)) {
                    return;
                }
                if ((free < 0) && ((b == null) || !b.alive)) {
                    free = i;
                }
            }
            if (free >= 0) {
                int bw = Bullet.spriteWidth((short)w, 0);
                put(free, new Bullet(this.gs, this.x + FRAME_W / 2 - bw / 2, this.y, w, 0));
            }
            return;
        }
        // a volley takes a whole row, side by side above the ship's centre
        for (int r = 0; r < this.bullets.length; r++) {
            if (rowFree(r)) {
                if ((this.bullets[r] == null) || (this.bullets[r].length < volley[w])) {
                    this.bullets[r] = new Bullet[5];
                }
                int t = weaponTable[w][0];
                int lv = Math.max(0, Math.min(2, (this.firePower - 10) / 20));
                int bw = Bullet.spriteWidth((short)t, lv);
                int bh = Bullet.spriteHeight((short)t, lv);
                int n = volley[w];
                int left = this.x + FRAME_W / 2 - (n * (bw + 2) - 2) / 2;
                for (int i = 0; i < n; i++) {
                    this.bullets[r][i] = new Bullet(this.gs, left + i * (bw + 2), this.y - bh + 4, t, lv);
                }
                return;
            }
        }
    }

    /**
     * In play: moves, handles being hit, draws.
     */
    public void paint(Graphics g) {
        this.tick++;
        if (!this.gs.firing) {
            // beams end on release even where GameScreen does not paint the shots (stage 0)
            endShots(true);
        }
        if ((this.state == 1) && (this.mode == 0)) {
            this.mode = 1;
            this.hitFrame = 0;
            this.active = false;
            this.canCollect = false;
            this.moving = false;
            this.moveTimer = 0;
            if (lives > 0) {
                lives--;
            }
        }
        if (this.mode == 1) {
            if (this.hitFrame < EXPLODE) {
                drawCell(g, frames[1], this.hitFrame / 4, this.x, this.y, Graphics.TOP | Graphics.LEFT);
                this.hitFrame++;
                return;
            }
            if (lives <= 0) {
                // game over, once
                if (this.hitFrame == EXPLODE) {
                    this.hitFrame++;
                    this.gs.returnToMenu();
                }
                return;
            }
            this.x = startX();
            this.y = startY();
            this.mode = 2;
            this.state = 2;
            this.active = true;
            this.canCollect = true;
        }
        if (this.mode == 2) {
            this.hitFrame++;
            if (this.hitFrame >= this.hitFrames) {
                this.mode = 0;
                this.state = 0;
            }
        }
        move();
        if ((this.mode == 0) || (this.tick % 4 < 2)) {
            int f = 0;
            if (this.moving && (this.gs.shipDirection == 1)) {
                f = 1;
            } else if (this.moving && (this.gs.shipDirection == 2)) {
                f = 2;
            }
            drawCell(g, frames[0], f, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * On the map screen: only draws, centred on x, y (there the node it is at).
     */
    public void draw(Graphics g) {
        drawCell(g, frames[0], 0, this.x, this.y, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Applies a pickup (Enemy2 type, value):
     *   0 food      food += value, 100 points each; every 100 food gives a missile
     *   1 weapon    weaponLevel = value (0..6, a row of weaponTable)
     *   2 power     firePower += value, at most 50
     *   3 missile   missiles += value
     *   4 life      lives += value
     */
    public void collect(int type, int value) {
        switch (type) {
            case 0:
                this.missiles += (this.food + value) / 100 - this.food / 100;
                this.food += value;
                this.gs.addPoints(100 * value);
                break;
            case 1:
                if ((value >= 0) && (value < weaponTable.length)) {
                    weaponLevel = (short)value;
                }
                break;
            case 2:
                this.firePower = Math.min(MAX_POWER, this.firePower + value);
                break;
            case 3:
                this.missiles += value;
                break;
            case 4:
                lives += value;
                break;
        }
    }

    private void move() {
        if (!this.moving) {
            return;
        }
        this.moveTimer++;
        int step = Math.min(this.speed, 1 + this.moveTimer / 2);
        switch (this.gs.shipDirection) {
            case 1:
                this.x -= step;
                break;
            case 2:
                this.x += step;
                break;
            case 3:
                this.y -= step;
                break;
            case 4:
                this.y += step;
                break;
        }
        // kept on screen, above the bottom bar
        int bottom = GameScreen.screenHeight - FRAME_H;
        if (this.gs.bottomBar != null) {
            bottom -= this.gs.bottomBar.getHeight();
        }
        this.x = Math.max(0, Math.min(GameScreen.screenWidth - FRAME_W, this.x));
        this.y = Math.max(0, Math.min(bottom, this.y));
    }

    private void endShots(boolean beamsOnly) {
        if (this.bullets == null) {
            return;
        }
        for (int i = 0; i < this.bullets.length * 5; i++) {
            Bullet b = slot(i);
            if ((b != null) && (!beamsOnly || (b.type == 2) || (b.type == 4))) {
                b.alive = false;
            }
        }
    }

    private boolean rowFree(int r) {
        if (this.bullets[r] == null) {
            return true;
        }
        for (int i = 0; i < this.bullets[r].length; i++) {
            if ((this.bullets[r][i] != null) && this.bullets[r][i].alive) {
                return false;
            }
        }
        return true;
    }

    // slot i of the 10 x 5 grid, row by row
    private Bullet slot(int i) {
        Bullet[] row = this.bullets[i / 5];
        return ((row == null) || (i % 5 >= row.length)) ? null : row[i % 5];
    }

    private void put(int i, Bullet b) {
        if (this.bullets[i / 5] == null) {
            this.bullets[i / 5] = new Bullet[5];
        }
        if (i % 5 < this.bullets[i / 5].length) {
            this.bullets[i / 5][i % 5] = b;
        }
    }

    private static int startX() {
        return GameScreen.screenWidth / 2 - frames[0].getWidth() / 6;
    }

    private static int startY() {
        return GameScreen.screenHeight - frames[0].getHeight() * 5 / 2;
    }

    private static void drawCell(Graphics g, Image img, int cell, int x, int y, int anchor) {
        int n = img.getWidth() / FRAME_W;
        if (n < 1) {
            return;
        }
        g.drawRegion(img, Math.min(cell, n - 1) * FRAME_W, 0, FRAME_W, Math.min(FRAME_H, img.getHeight()),
                     Sprite.TRANS_NONE, x, y, anchor);
    }

    // a missing image becomes a blank one of the size the code expects
    private static Image load(String name, int w, int h) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            System.out.println("PlayerShip image " + name + " " + e);
            return Image.createImage(w, h);
        }
    }
}
