import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pickup dropped by a destroyed enemy (GameScreen.spawnPickup). It falls, is drawn, and ends
 * below the screen; GameScreen hides a collected one and passes type and value to
 * PlayerShip.collect.
 * Types: 0 food (value: food units), 1 weapon change (value: the new weapon level 0..6),
 * 2 power (value: fire power added), 3 missile (value: missiles added), 4 extra life (value:
 * lives added).
 */
public final class Enemy2 {
    private static final byte[] widths = {12, 16, 14, 8, 14};
    private static final byte[] heights = {12, 16, 14, 16, 14};
    private static final String[] imageNames = {"/pickups/food.png", "/pickups/weapon.png",
        "/pickups/power.png", "/pickups/missile.png", "/pickups/life.png"};
    private static Image[] images;
    private static int fallSpeed = 2;

    public int x;
    public int y;
    public int type;
    public int value;
    public boolean alive;

    /**
     * The value is the type's own; b is unused (spawnPickup passes 0).
     */
    public Enemy2(int x, int y, byte type, byte b, GameScreen gs) {
        this.x = x;
        this.y = y;
        this.type = (type < 0 || type >= widths.length) ? 0 : type;
        if (this.type == 1) {
            this.value = gs.randomInRange(0, 7);
        } else if (this.type == 2) {
            this.value = 2;
        } else {
            this.value = 1;
        }
        this.alive = true;
        loadImages();
    }

    /**
     * Per-stage class reset: pickups fall faster on later stages (2 px a frame, up to 5 at 120).
     */
    public static void reset(byte stage) {
        fallSpeed = 2 + (stage < 0 ? 0 : stage / 40);
        loadImages();
    }

    public static int width(short type) {
        return widths[(type < 0 || type >= widths.length) ? 0 : type];
    }

    public static int height(short type) {
        return heights[(type < 0 || type >= heights.length) ? 0 : type];
    }

    public void paint(Graphics g) {
        this.y += fallSpeed;
        if (this.y > GameScreen.screenHeight) {
            this.alive = false;
            return;
        }
        if (images[this.type] != null) {
            g.drawImage(images[this.type], this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void loadImages() {
        if (images != null) {
            return;
        }
        images = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            try {
                images[i] = Image.createImage(imageNames[i]);
            } catch (Exception e) {
                System.out.println("Enemy2 image " + imageNames[i] + " " + e);
            }
        }
    }
}
