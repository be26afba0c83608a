import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ship's missile (key *). It starts on the ship and flies in direction (keypad code: 2 up,
 * 8 down, 4 left, 6 right, 1/3/7/9 diagonals) toward the screen centre; there, or on leaving the
 * screen, it blows up: gs.missileBlast() damages every enemy on screen and clears their shots.
 * The blast is drawn for a few frames, then alive is false and GameScreen drops it.
 */
public final class EnemyShot {
    private static final int SIZE = 10;
    private static final int SPEED = 6;
    private static final int BLAST = 10;
    private static Image image;

    public int direction;
    public boolean alive = true;

    private GameScreen gs;
    private int x;
    private int y;
    private int blast = -1;

    /**
     * x, y: the ship's top-left; type: the kind of missile (11, the only one); half: 0 when the
     * ship is in the upper half of the screen, else 1, which gives the default direction.
     */
    public EnemyShot(int x, int y, byte type, byte half, GameScreen gs) {
        this.gs = gs;
        this.x = x + PlayerShip.halfWidth() - SIZE / 2;
        this.y = y + PlayerShip.halfHeight() - SIZE / 2;
        this.direction = half == 0 ? 8 : 2;
        load();
    }

    /**
     * Per-stage class reset: makes sure the image is loaded.
     */
    public static void reset(byte stage) {
        load();
    }

    public void paint(Graphics g) {
        if (!this.alive) {
            return;
        }
        int cx = this.x + SIZE / 2;
        int cy = this.y + SIZE / 2;
        if (this.blast < 0) {
            int dir = ((this.direction >= 1) && (this.direction <= 9)) ? this.direction : 5;
            int dx = (dir - 1) % 3 - 1;
            int dy = (dir - 1) / 3 - 1;
            int step = ((dx != 0) && (dy != 0)) ? SPEED * 3 / 4 : SPEED;
            this.x += dx * step;
            this.y += dy * step;
            cx += dx * step;
            cy += dy * step;
            int mx = GameScreen.screenWidth / 2;
            int my = GameScreen.screenHeight / 2;
            if (((dx > 0) && (cx >= mx)) || ((dx < 0) && (cx <= mx)) ||
                ((dy > 0) && (cy >= my)) || ((dy < 0) && (cy <= my)) ||
                ((dx == 0) && (dy == 0)) ||
                (cx < 0) || (cx > GameScreen.screenWidth) || (cy < 0) || (cy > GameScreen.screenHeight)) {
                this.blast = 0;
                this.gs.missileBlast();
            } else {
                if (image != null) {
                    g.drawImage(image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(0xFF4000);
                    g.fillArc(this.x, this.y, SIZE, SIZE, 0, 360);
                }
                return;
            }
        }
        // the blast: a ring growing over the screen
        int r = 10 + this.blast * 12;
        g.setColor(this.blast < BLAST / 2 ? 0xFFFFFF : 0xFFA000);
        if (this.blast < 3) {
            g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
        } else {
            g.drawArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
            g.drawArc(cx - r + 2, cy - r + 2, 2 * r - 4, 2 * r - 4, 0, 360);
        }
        this.blast++;
        if (this.blast > BLAST) {
            this.alive = false;
        }
    }

    private static void load() {
        if (image == null) {
            try {
                image = Image.createImage("/ship/missile.png");
            } catch (Exception e) {
                System.out.println("EnemyShot image /ship/missile.png " + e);
            }
        }
    }
}
