/*
 * Each shot keeps its own position and behaviour, and its owner advances it one step per frame by
 * calling paint with the owner's current position. Enemy shots move in 1/256 px fixed point
 * through fx, fy, vx and vy, while ship shots move in whole pixels. Beams take their place from
 * the owner coordinates instead. The static block loads every image once, and a shot without an
 * image is filled with its colour instead. reset sets a class-wide speed bonus that only
 * constructors read, so it must run before the stage's shots are built; hit tests are left to
 * callers, which read x, y, state, marked and the sprite sizes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A shot; paint moves and draws it. Ship types: 0, 1, 3 fly up; 2 and 4 are beams standing on the
 * ship while fire is held, drawn attachOffset long while attached to a target. Enemy types: 7
 * falls, 9 flies at the ship, 10 falls steering toward it, 8 is a falling horizontal beam (level
 * 0 from x to the right edge, level 1 from the left edge attachOffset long) and 11 hangs at its
 * owner, swinging (level 0 to the left, 1 to the right), for 60 frames. A struck shot (state 1)
 * flashes and ends, except beam 8, which falls on until it leaves the screen.
 */
public final class Bullet {
    /**
     * Indexed by type; types 5 and 6 have no file and always fall back to the fill colour at the
     * same index.
     */
    private static final String[] imageNames = {"/ship/shot0.png", "/ship/shot1.png",
        "/ship/shot2.png", "/ship/shot3.png", "/ship/shot4.png", null, null, "/ship/shot7.png",
        "/ship/shot8.png", "/ship/shot9.png", "/ship/shot10.png", "/ship/shot11.png"};
    private static final int[] colours = {0xFFFF40, 0x40FF40, 0x40FFFF, 0xFF8000, 0x4080FF, 0, 0,
        0xFFFFFF, 0xFF2020, 0xFF40FF, 0xFFA0A0, 0xC0C0FF};
    /**
     * Whole pixels per frame for rising ship shots; stageSpeed does not affect it.
     */
    private static final int SHIP_SPEED = 12;
    private static Image[] images;
    /**
     * Read only in the constructor, so shots already in flight keep their speed when reset changes
     * it.
     */
    private static int stageSpeed = 0;

    public int x;
    public int y;
    /** short, as GameScreen passes it straight to spriteWidth/spriteHeight(short, int). */
    public short type;
    public int level;
    public int state = 0;
    /**
     * Length of an attached ship beam, or the length of a level-1 type-8 wall.
     */
    public int attachOffset = 0;
    /**
     * Unattached beams force it to 0; an attached beam with mode 2 flashes with radius 6 instead
     * of 4.
     */
    public int mode = 0;
    public boolean alive = true;
    public boolean attached = false;
    /**
     * A marked shot dies at its next paint without being drawn.
     */
    public boolean marked = false;

    private GameScreen gs;
    // enemy shots in flight: position and speed in 1/256 px
    private int fx;
    private int fy;
    private int vx;
    private int vy;
    // type 11: place relative to the owner, taken at the first paint
    private int ox;
    private int oy;
    private int age = 0;

    static {
        images = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            if (imageNames[i] != null) {
                try {
                    images[i] = Image.createImage(imageNames[i]);
                } catch (Exception e) {
                    System.out.println("Bullet image " + imageNames[i] + " " + e);
                }
            }
        }
    }

    public Bullet(GameScreen gs, int x, int y, int type, int level) {
        this.gs = gs;
        this.x = x;
        this.y = y;
        this.type = (short)type;
        this.level = level;
        // For example, x = 10 gives fx = 2560, and fx >> 8 later turns it back into 10.
        this.fx = x << 8;
        this.fy = y << 8;
        // For example, level 1 at stage 85 gives (4 + 1 + 2) << 8 = 1792, so the shot falls 7 px
        // per frame.
        int sp = (4 + tier(level) + stageSpeed) << 8;
        this.vy = sp;
        if (type == 8) {
            // both halves of a wall fall together, whatever their level
            this.vy = (2 + stageSpeed) << 8;
        }
        // Aims the shot from its centre to the player's centre at speed sp. With dx = 30, dy = 40,
        // d = 50 and sp = 1280, this gives vx = 768 and vy = 1024, that is 3 and 4 px per frame.
        // If d is 0, the shot keeps falling straight down.
        if ((type == 9) && (gs != null) && (gs.player != null)) {
            int dx = gs.player.x + PlayerShip.halfWidth() - (x + spriteWidth((short)type, level) / 2);
            int dy = gs.player.y + PlayerShip.halfHeight() - (y + spriteHeight((short)type, level) / 2);
            int d = (int)Math.sqrt((double)dx * dx + (double)dy * dy);
            if (d > 0) {
                this.vx = dx * sp / d;
                this.vy = dy * sp / d;
            }
        }
    }

    /**
     * Per-stage class reset: enemy shots get faster every 40 stages.
     */
    public static void reset(byte stage) {
        // Stages 0-39 give 0, 40-79 give 1 and 80-119 give 2; a negative stage counts as 0.
        stageSpeed = stage < 0 ? 0 : stage / 40;
    }

    /**
     * These sizes serve both drawing and callers' hit tests; any unlisted type is 4 x 4.
     */
    public static int spriteWidth(short type, int level) {
        int l = tier(level);
        switch (type) {
            case 0:
                return 4 + 2 * l;
            case 1:
                return 6 + 2 * l;
            case 2:
                return 6;
            case 3:
                return 8 + 2 * l;
            case 4:
                return 10;
            case 7:
            case 9:
                return 6 + 2 * l;
            case 8:
                return 240;
            case 10:
                return 8 + 2 * l;
            case 11:
                return 10;
            default:
                return 4;
        }
    }

    public static int spriteHeight(short type, int level) {
        int l = tier(level);
        switch (type) {
            case 0:
                return 10;
            case 1:
                return 12;
            case 2:
            case 4:
                return 299;
            case 3:
                return 14;
            case 7:
                return 8 + 2 * l;
            case 8:
                return 6;
            case 9:
                return 6 + 2 * l;
            case 10:
                return 8 + 2 * l;
            case 11:
                return 30;
            default:
                return 4;
        }
    }

    /**
     * Only beams and type 11 read ownerX and ownerY.
     */
    public void paint(Graphics g, int ownerX, int ownerY) {
        if (!this.alive) {
            return;
        }
        if (this.marked) {
            this.alive = false;
            return;
        }
        this.age++;
        int w = spriteWidth(this.type, this.level);
        int h = spriteHeight(this.type, this.level);
        switch (this.type) {
            case 2:
            case 4: {
                PlayerShip p = (this.gs == null) ? null : this.gs.player;
                // The beam ends as soon as fire is released, the ship is struck, or the weapon
                // level no longer equals this beam type.
                if ((p == null) || !this.gs.firing || (p.state == 1) || (PlayerShip.weaponLevel != this.type)) {
                    this.alive = false;
                    this.attached = false;
                    return;
                }
                this.x = ownerX + PlayerShip.halfWidth() - w / 2;
                // An unattached beam reaches from the ship up to y 0. An attached one is cut to
                // attachOffset, clamped to 0..ownerY: ownerY 280 with attachOffset 100 draws from
                // y 180.
                int len = this.attached ? Math.max(0, Math.min(ownerY, this.attachOffset)) : ownerY;
                if (!this.attached) {
                    this.mode = 0;
                }
                this.y = ownerY - len;
                draw(g, this.type, this.x, this.y, w, len);
                if (this.attached) {
                    flash(g, this.x + w / 2, this.y, this.mode == 2 ? 6 : 4);
                }
                return;
            }
            case 8: {
                this.fy += this.vy;
                this.y = this.fy >> 8;
                // The wall never checks state, so a struck wall keeps falling until it passes the
                // bottom.
                if (this.y > GameScreen.screenHeight) {
                    this.alive = false;
                } else if (this.level == 1) {
                    draw(g, 8, 0, this.y, this.attachOffset, h);
                } else {
                    int left = Math.max(0, this.x);
                    draw(g, 8, left, this.y, GameScreen.screenWidth - left, h);
                }
                return;
            }
            case 11: {
                // The offset from the owner is taken on the first paint, so the shot later moves
                // with its owner.
                if (this.age == 1) {
                    this.ox = this.x - ownerX;
                    this.oy = this.y - ownerY;
                }
                if (this.age > 60) {
                    this.alive = false;
                    return;
                }
                // The angle runs over 0..174 degrees, so the swing grows from 0 to about 12 px
                // near age 15 and falls back by age 30, then repeats until age 60.
                int swing = GameScreen.sinFixed(this.age * 6 % 180) * 12 / 256;
                this.x = ownerX + this.ox + (this.level == 1 ? swing : -swing);
                this.y = ownerY + this.oy;
                draw(g, 11, this.x, this.y, w, h);
                return;
            }
        }
        // Only the flying types reach this point; a struck one flashes once where it stands and
        // dies without moving.
        if (this.state != 0) {
            flash(g, this.x + w / 2, this.y + h / 2, 5);
            this.alive = false;
            return;
        }
        if (this.type <= 3) {
            this.y -= SHIP_SPEED;
        } else {
            if (this.type == 10) {
                PlayerShip p = (this.gs == null) ? null : this.gs.player;
                if (p != null) {
                    // Steers by 24/256 px per frame toward the player's centre each frame, with vx
                    // capped at 2 px per frame either way.
                    this.vx += (p.x + PlayerShip.halfWidth() > this.x + w / 2) ? 24 : -24;
                    this.vx = Math.max(-512, Math.min(512, this.vx));
                }
            }
            this.fx += this.vx;
            this.fy += this.vy;
            this.x = this.fx >> 8;
            this.y = this.fy >> 8;
        }
        // A shot dies before drawing once its box lies wholly off any edge.
        if ((this.y + h < 0) || (this.y > GameScreen.screenHeight) ||
            (this.x + w < 0) || (this.x > GameScreen.screenWidth)) {
            this.alive = false;
            return;
        }
        draw(g, this.type, this.x, this.y, w, h);
    }

    private static int tier(int level) {
        return level < 0 ? 0 : (level > 2 ? 2 : level);
    }

    private static void draw(Graphics g, int type, int x, int y, int w, int h) {
        Image img = ((type >= 0) && (type < images.length)) ? images[type] : null;
        if (img != null) {
            // The region always starts at 0,0, so a shorter beam or wall shows only the top-left
            // part of its image.
            w = Math.min(w, img.getWidth());
            h = Math.min(h, img.getHeight());
        }
        // An attached beam with length 0 draws nothing.
        if ((w <= 0) || (h <= 0)) {
            return;
        }
        if (img != null) {
            g.drawRegion(img, 0, 0, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(((type >= 0) && (type < colours.length)) ? colours[type] : 0xFFFFFF);
            g.fillRect(x, y, w, h);
        }
    }

    private static void flash(Graphics g, int cx, int cy, int r) {
        g.setColor(0xFFFFA0);
        g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
    }
}
