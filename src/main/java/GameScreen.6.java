import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws each frame into a shared back buffer and then copies it to the screen.
 * screenWidth and screenHeight are static and shared by every bounds check.
 */
public final class GameScreen extends Canvas implements Runnable, GameData {

    public static int screenWidth;
    public static int screenHeight;

    public boolean firePressed = false;
    public boolean paused = false;

    public static ChickenInvaders game;
    
	private Thread gameThread;
	public Font font;

    public byte nextState = 0;
    public byte gameState = 0;

    private boolean hideBullets = false;
    private boolean active;
    private boolean galaxyActive = false;
    private boolean autoExit = false;
    private boolean canContinue = true;
    private boolean needsRedraw = false;
    private boolean active2 = true;

    public PlayerShip galaxy;
    public EnemyWave[] sprites;
    public BonusShip bonusShip;

    public Enemy2[] enemies = new Enemy2[18];
    public EnemyShot currentShot;
    
    public Vector shots = new Vector();

    public int score = 0;
    public int bonus = 0;
    public int difficulty = 0;
    
    private int arcY = 0;
    private int energy = 0;
    private int bgOffset = 0;
    private int bannerHeight = 0;

    private byte frame;
    private byte delay = 0;
    
    public byte stage = -1;
    
    private boolean cleared2 = false;
    private boolean intro = true;
    
    private Font font2;
    private Graphics graphics;
    
    private static Image backBuffer = null;
    
    private Image bombImage, cornerImage, backgroundImage, bottomBarFront, bottomBarFront2, backImage, hudRight, energyBarImage;
    
    public Image alienImage;
    
    public int digitIndex = 0;
    
    /**
     * Ten slots are enough for any non-negative int, since the largest int has ten decimal digits.
     */
    public int[] digits = new int[10];
    
    public int drawX = 0;
    public int drawY = 0;
    
    public int groupCounter = 0;
    public int bombsLeft = 0;
    
    public byte frameCounter = 0;
    
    public static String[] helpText;

    // ====== COLLISION: Bullets vs BonusShip ======
    private void checkBulletHits() {
        for (int col = 0; col < galaxy.bullets.length; col++) {
            if (galaxy.bullets[col] == null) continue;

            for (int row = 0; row < galaxy.bullets[col].length; row++) {
                if (galaxy.bullets[col][row] == null) continue;
                if (!galaxy.bullets[col][row].alive) continue;

                // Types 0, 1 and 3 are single shots. On contact they damage the ship once and are
                // set to state 1. Modes that no case lists get no hit test at all.
                switch (galaxy.bullets[col][row].type) {
                    case 0:
                    case 1:
                    case 3: {
                        if (bonusShip == null || !bonusShip.alive) break;
                        if (!galaxy.bullets[col][row].alive) break;

                        switch (bonusShip.mode) {
                            case 1: {
                                // Outside mode 13, (x, y) is the top-left corner and only the
                                // upper half of the height can be hit.
                                if (rectanglesOverlap(galaxy.bullets[col][row].x,
                                               galaxy.bullets[col][row].y,
                                               Bullet.width(galaxy.bullets[col][row].type, galaxy.bullets[col][row].level),
                                               Bullet.height(galaxy.bullets[col][row].type, galaxy.bullets[col][row].level),
                                               bonusShip.x,
                                               bonusShip.y,
                                               bonusShip.width,
                                               bonusShip.height / 2
                                )) {
                                    bonusShip.hit(galaxy.bullets[col][row].type, galaxy.firePower, galaxy.bullets[col][row].level);
                                    galaxy.bullets[col][row].state = 1;
                                }
                                break;
                            }
                            case 4: {
                                if (rectanglesOverlap(galaxy.bullets[col][row].x,
                                               galaxy.bullets[col][row].y,
                                               Bullet.width(galaxy.bullets[col][row].type, galaxy.bullets[col][row].level),
                                               Bullet.height(galaxy.bullets[col][row].type, galaxy.bullets[col][row].level),
                                               bonusShip.x,
                                               bonusShip.y,
                                               bonusShip.width,
                                               bonusShip.height / 2
                                )) {
                                    bonusShip.hit(galaxy.bullets[col][row].type, galaxy.firePower, galaxy.bullets[col][row].level);
                                    galaxy.bullets[col][row].state = 1;
                                }
                                break;
                            }
                            case 7:
                            case 10:
                            case 12: {
                                if (rectanglesOverlap(galaxy.bullets[col][row].x,
                                               galaxy.bullets[col][row].y,
                                               Bullet.width(galaxy.bullets[col][row].type, galaxy.bullets[col][row].level),
                                               Bullet.height(galaxy.bullets[col][row].type, galaxy.bullets[col][row].level),
                                               bonusShip.x,
                                               bonusShip.y,
                                               bonusShip.width,
                                               bonusShip.height / 2
                                )) {
                                    bonusShip.hit(galaxy.bullets[col][row].type, galaxy.firePower, galaxy.bullets[col][row].level);
                                    galaxy.bullets[col][row].state = 1;
                                }
                                break;
                            }
                            case 13: { // box centred on the ship position
                                if (rectanglesOverlap(galaxy.bullets[col][row].x,
                                               galaxy.bullets[col][row].y,
                                               Bullet.width(galaxy.bullets[col][row].type, galaxy.bullets[col][row].level),
                                               Bullet.height(galaxy.bullets[col][row].type, galaxy.bullets[col][row].level),
                                               bonusShip.x - bonusShip.width / 2,
                                               bonusShip.y  - bonusShip.height / 2,
                                               bonusShip.width,
                                               bonusShip.height
                                )) {
                                    bonusShip.hit(galaxy.bullets[col][row].type, galaxy.firePower, galaxy.bullets[col][row].level);
                                    galaxy.bullets[col][row].state = 1;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (bonusShip == null || !bonusShip.alive) break;
                        if (!galaxy.bullets[col][row].alive) break;

                        switch (bonusShip.mode) {
                            case 1:
                            case 4:
                            case 7:
                            case 10:
                            case 12: {
                                // Type 2 is treated as a beam: a 1 px column at the bullet's
                                // centre, running from y 0 to the player's y. It only counts while
                                // fire is held.
                                if (firePressed && rectanglesOverlap(
                                        galaxy.bullets[col][row].x + Bullet.width((short)2, galaxy.bullets[col][row].level)/2,
                                        0,
                                        1,
                                        galaxy.y,
                                        bonusShip.x,
                                        bonusShip.y,
                                        bonusShip.width,
                                        bonusShip.height/2
                                )) {
                                    bonusShip.hit(galaxy.bullets[col][row].type, galaxy.firePower, galaxy.bullets[col][row].level);
                                    // Trims the beam so it ends at the bottom of the upper-half
                                    // box. Example: ship y 50 and height 40 give an end at 70, so
                                    // a player at y 200 gets a length of 130.
                                    galaxy.bullets[col][row].length = galaxy.y - (bonusShip.y + bonusShip.height/2);
                                    galaxy.bullets[col][row].hitting = true;
                                } else {
                                    // Clearing hitting lets the beam draw at full length again
                                    // once it slides off the ship.
                                    galaxy.bullets[col][row].hitting = false;
                                }
                                break;
                            }
                            case 13: {
                                if (firePressed && rectanglesOverlap(
                                        galaxy.bullets[col][row].x + Bullet.width((short)2, galaxy.bullets[col][row].level)/2,
                                        0,
                                        1,
                                        galaxy.y,
                                        bonusShip.x - bonusShip.width/2,
                                        bonusShip.y - bonusShip.height/2,
                                        bonusShip.width,
                                        bonusShip.height
                                )) {
                                    bonusShip.hit(galaxy.bullets[col][row].type, galaxy.firePower, galaxy.bullets[col][row].level);
                                    // The bottom edge of a centred box is y + height/2. Example: y
                                    // 50 and height 20 put it at 60.
                                    int bottomY = bonusShip.y - bonusShip.height/2 + bonusShip.height;
                                    galaxy.bullets[col][row].length = galaxy.y - bottomY;
                                    galaxy.bullets[col][row].hitting = true;
                                } else {
                                    galaxy.bullets[col][row].hitting = false;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (bonusShip == null || !bonusShip.alive) break;
                        if (!galaxy.bullets[col][row].alive) break;

                        switch (bonusShip.mode) {
                            case 1:
                            case 4:
                            case 7:
                            case 10:
                            case 12: {
                                // The width is looked up at level 99 whatever the bullet's level,
                                // so this beam's hit column does not change with level.
                                if (firePressed && rectanglesOverlap(
                                        galaxy.bullets[col][row].x + Bullet.width((short)4, 99)/2,
                                        0,
                                        1,
                                        galaxy.y,
                                        bonusShip.x,
                                        bonusShip.y,
                                        bonusShip.width,
                                        bonusShip.height/2
                                )) {
                                    // damage is applied only once per activation
                                    if (galaxyActive) {
                                        bonusShip.hit(galaxy.bullets[col][row].type, galaxy.firePower, galaxy.bullets[col][row].level);
                                        galaxyActive=false;
                                    }
                                    galaxy.bullets[col][row].length = galaxy.y - (bonusShip.y + bonusShip.height/2);
                                    galaxy.bullets[col][row].hitting = true;
                                } else {
                                    galaxy.bullets[col][row].hitting = false;
                                }
                                break;
                            }
                            case 13: {
                                if (firePressed && rectanglesOverlap(
                                        galaxy.bullets[col][row].x + Bullet.width((short)4, 99)/2,
                                        0,
                                        1,
                                        galaxy.y,
                                        bonusShip.x - bonusShip.width/2,
                                        bonusShip.y - bonusShip.height/2,
                                        bonusShip.width,
                                        bonusShip.height
                                )) {
                                    if (galaxyActive) {
                                        bonusShip.hit(galaxy.bullets[col][row].type, galaxy.firePower, galaxy.bullets[col][row].level);
                                        galaxyActive=false;
                                    }
                                    int bottomY = bonusShip.y - bonusShip.height/2 + bonusShip.height;
                                    galaxy.bullets[col][row].length = galaxy.y - bottomY;
                                    galaxy.bullets[col][row].hitting = true;
                                } else {
                                    galaxy.bullets[col][row].hitting = false;
                                }
                                break;
                            }
                        }
                        break;
                    }
                } // end switch
            }
        }
    }
            

    // ====== COLLISION: Player vs BonusShip ======
    private void checkShipCollision() {
        // If no bonusShip or it's not active, skip
        if (bonusShip == null || !bonusShip.alive) return;

        // Only modes 1, 4, 7, 10, 12 and 13 can hit the player. Mode 13 uses a box centred on (x,
        // y), and the others use the upper half of a box whose top-left is (x, y).
        switch (bonusShip.mode) {
            case 13: {
                // If the galaxy is alive
                if (galaxy.state == 0) {
                    // Mode 13 uses a box centred on the ship position
                    if (rectanglesOverlap(
                            galaxy.x + playerHitbox[0],
                            galaxy.y + playerHitbox[1],
                            playerHitbox[2],
                            playerHitbox[3],
                            bonusShip.x - bonusShip.width / 2,
                            bonusShip.y - bonusShip.height / 2,
                            bonusShip.width,
                            bonusShip.height
                    )) {
                        // Contact happens only while the player is in state 0, so it fires once:
                        // the state moves to 1 before onKey(6) is sent.
                        galaxy.state = 1;
                        onKey(6);
                    }
                }
                break;
            }
            case 1:
            case 4:
            case 7:
            case 10:
            case 12: {
                // Other modes use the upper half of the box
                if (galaxy.state == 0) {
                    if (rectanglesOverlap(
                            galaxy.x + playerHitbox[0],
                            galaxy.y   + playerHitbox[1],
                            playerHitbox[2],
                            playerHitbox[3],
                            bonusShip.x,
                            bonusShip.y,
                            bonusShip.width,
                            bonusShip.height / 2
                    )) {
                        galaxy.state = 1;
                        onKey(6);
                    }
                }
                break;
            }
        }
    }

    // ====== COLLISION: Galaxy vs Enemies ======
    private void checkEnemyCollisions() {
        for (int col = 0; col < enemies.length; col++) {
            if (enemies[col] == null) continue;
            if (!enemies[col].alive) continue;
            // While the player cannot collect, no collectable is tested.
            if (!galaxy.canCollect) continue;

            if (rectanglesOverlap(
                    galaxy.x + playerHitbox[0],
                    galaxy.y   + playerHitbox[1],
                    playerHitbox[2],
                    playerHitbox[3],
                    enemies[col].x,
                    enemies[col].y,
                    enemies[col].width((short)enemies[col].type),
                    enemies[col].height((short)enemies[col].type)
            )) {
                // A touched collectable disappears at once and passes its type and value to the
                // player.
                enemies[col].alive = false;
                galaxy.collect(enemies[col].type, enemies[col].value);
            }
        }
    }
            
	/**
	 * True only when the box lies strictly inside the screen. Touching any edge, for example x ==
	 * 0, counts as off screen.
	 */
	public static boolean isOnScreen(int x, int y, int width, int height) {
        if (x <= 0 || x + width >= screenWidth) {
            return false;
        }
        if (y <= 0 || y + height >= screenHeight) {
            return false;
        }
        return true;
    }

	/**
	 * True when any part of the box shows. Boxes that only touch an edge do not count. Example: x
	 * = -5 and width 10 overlap on a screen starting at 0.
	 */
	private static boolean isOverlappingScreen(int x, int y, int width, int height) {
        if (x + width <= 0 || x >= screenWidth) {
            return false;
        }
        if (y + height <= 0 || y >= screenHeight) {
            return false;
        }
        return true;
    }

	/**
	 * Draws value at (drawX, drawY) and leaves drawX just past the last glyph. Each digit advances
	 * drawX by 4 px, and each comma by its font width. Mode 0 draws from bottomBarFront and can
	 * add thousands separators. Mode 1 draws from bottomBarFront2 with none.
	 */
	private void drawNumber(Graphics graphics, int value, int mode, boolean spaced) {
        try {
            this.digitIndex = 0;
            // bombsLeft keeps the original value because the loop above consumes value. Its
            // decimal length decides where commas go.
            this.bombsLeft = value;
            // For zero, digitIndex stays 0, so exactly one '0' glyph is drawn.
            if (value == 0) {
                for (int i = 0; i < this.digits.length; i++) {
                    this.digits[i] = 0;
                }
            } else {
                // Digits are stored least significant first. digitIndex ends on the most
                // significant digit, and the drawing loops walk it down to -1. Example: 305 gives
                // digits {5,0,3} and digitIndex 2.
                while (value != 0) {
                    this.digits[this.digitIndex] = value % 10;
                    value /= 10;
                    if (value != 0) {
                        this.digitIndex++;
                    }
                }
            }


                        switch (mode) {
                        case 0:
                            this.groupCounter = 1;
                            while (digitIndex >= 0) { // from the most significant digit down
                                // When the digit count is a multiple of 3, the groups are all
                                // full, so a comma follows every third digit drawn as long as
                                // another digit remains. Example: 123456 is drawn as 123,456.
                                if ((new StringBuffer().append("").append(bombsLeft).toString()
                                       .length() % 3) == 0) 
                                {
                                    // ***********
                                    // If the total number of digits is divisible by 3 (so thousands separators fall exactly)
                                    // ***********
                                    if (digits[digitIndex] != 0) {
                                        // The glyph strip is cut into 11 equal cells. Digit d from
                                        // 1 to 9 uses cell d-1, and zero uses cell 9. Example: a
                                        // 110 px strip gives 10 px cells, so digit 3 starts at
                                        // x=20 and zero at x=90.
                                        drawImageRegion(
                                            graphics,
                                            drawX, 
                                            drawY,
                                            bottomBarFront,
                                            bottomBarFront.getWidth() / 11 * (digits[digitIndex] - 1),
                                            0,
                                            bottomBarFront.getWidth() / 11,
                                            bottomBarFront.getHeight()
                                        );
                                    } else {
                                        drawImageRegion(
                                            graphics,
                                            drawX, 
                                            drawY,
                                            bottomBarFront,
                                            (bottomBarFront.getWidth() / 11) * 9,
                                            0,
                                            bottomBarFront.getWidth() / 11,
                                            bottomBarFront.getHeight()
                                        );
                                    }
                                    digitIndex--;
                                    drawX += 4;
                                    if (spaced && (groupCounter % 3) == 0 && digitIndex >= 0) {
                                        graphics.setFont(font2);
                                        graphics.drawString(",", drawX, drawY - 5, 0);
                                        drawX += font2.stringWidth(",");
                                    }
                                    groupCounter++;

                                } else {
                                    if (digits[digitIndex] != 0) {
                                        drawImageRegion(
                                            graphics,
                                            drawX, 
                                            drawY,
                                            bottomBarFront,
                                            bottomBarFront.getWidth() / 11 * (digits[digitIndex] - 1),
                                            0,
                                            bottomBarFront.getWidth() / 11,
                                            bottomBarFront2.getHeight()
                                        );
                                    } else {
                                        drawImageRegion(
                                            graphics,
                                            drawX, 
                                            drawY,
                                            bottomBarFront,
                                            (bottomBarFront.getWidth() / 11) * 9,
                                            0,
                                            bottomBarFront.getWidth() / 11,
                                            bottomBarFront2.getHeight()
                                        );
                                    }
                                    digitIndex--;
                                    drawX += 4;
                                    // Otherwise the leading group holds length % 3 digits and the
                                    // first comma comes right after it; later commas come when
                                    // (groupCounter - lead) is a multiple of 3 and digits remain.
                                    // Example: 1234 has lead 1 and is drawn as 1,234.
                                    if (spaced && 
                                        ((new StringBuffer().append("").append(bombsLeft).toString().length() % 3) == groupCounter)) 
                                    {
                                        graphics.setFont(font2);
                                        graphics.drawString(",", drawX, drawY - 5, 0);
                                        drawX += font2.stringWidth(",");
                                    } 
                                    else if (
                                        spaced 
                                     && 
                                        ((groupCounter - (new StringBuffer()
                                                          .append("")
                                                          .append(bombsLeft)
                                                          .toString()
                                                          .length() 
                                           % 3) 
                                        ) % 3 == 0)
                                     && digitIndex >= 0
                                    ) {
                                        graphics.setFont(font2);
                                        graphics.drawString(",", drawX, drawY - 5, 0);
                                        drawX += font2.stringWidth(",");
                                    }
                                    groupCounter++;
                                }
                            }
                            break;
                        case 1:
                            while (digitIndex >= 0) {
                                if (digits[digitIndex] != 0) {
                                    drawImageRegion(
                                        graphics,
                                        drawX, 
                                        drawY,
                                        bottomBarFront2,
                                        bottomBarFront2.getWidth() / 11 * (digits[digitIndex] - 1),
                                        0,
                                        bottomBarFront2.getWidth() / 11,
                                        bottomBarFront2.getHeight()
                                    );
                                } else {
                                    drawImageRegion(
                                        graphics,
                                        drawX, 
                                        drawY,
                                        bottomBarFront2,
                                        (bottomBarFront2.getWidth() / 11) * 9,
                                        0,
                                        bottomBarFront2.getWidth() / 11,
                                        bottomBarFront2.getHeight()
                                    );
                                }
                                digitIndex--;
                                drawX += 4;
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while drawing is only printed, and the rest of the number is
                    // not drawn.
                    System.out.println(new StringBuffer().append("err in drawValue>>").append(e).toString());
                }
            }
            
	private void drawScene(Graphics screen) {
        boolean flag = false;
        // The listed stages hold the background still. Every other stage scrolls it down 5 px per
        // frame.
        switch (stage) {
            case 0:
            case 10:
            case 20:
            case 30:
            case 50:
            case 60:
            case 80:
            case 90:
            case 110:
            case 120:
                flag = false;
                break;
            default:
                flag = true;
                break;
        }
        if (flag) {
            bgOffset += 5;
            bannerHeight += 5;
            // The wrap keeps bgOffset within 0 up to but not including screenHeight. The slice
            // height screenHeight - bgOffset below depends on that range.
            if (bgOffset >= screenHeight) bgOffset -= screenHeight;
        }

        // The background is tiled in two pieces so it scrolls without a seam. The full image sits
        // bgOffset above its normal place, and the top slice of height screenHeight - bgOffset is
        // drawn again at y = bgOffset.
        graphics.drawImage(backgroundImage, 0, bgOffset - screenHeight, 0);
        graphics.drawRegion(
            backgroundImage, 
            0, 
            0, 
            backgroundImage.getWidth(),
            screenHeight - bgOffset, 
            0, 
            0, 
            bgOffset, 
            0
        );
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].alive) {
                enemies[i].paint(graphics);
            }
        }

        switch (gameState) {
            case 0:
                paintStage();
                break;
            case 2:
            case 5:
                updateScene();
                if (canContinue) {
                    drawWrappedText(helpText[47], graphics, 3, 0, screenHeight/2, (byte)2);
                    frame++;
                    // Once continuing is allowed, the message stays up for about 30 frames. After
                    // that a positive score moves to state 16; otherwise the state 4 screen assets
                    // are loaded first and state 4 follows.
                    if (frame > 30) {
                        if (score > 0) {
                            nextState = 16;
                        } else {
                            needsRedraw = false;
                            loadScreenAssets(4, gameState);
                            nextState = 4;
                        }
                    }
                }
                break;
        }

        // State 5 skips enemy shots, player bullets, timers and the player ship, but still draws
        // the HUD.
        if (gameState != 5) {
            for (int i = 0; i < shots.size(); i++) {
                currentShot = (EnemyShot) shots.elementAt(i);
                if (currentShot.alive) {
                    currentShot.paint(graphics);
                } else {
                    shots.removeElementAt(i);
                }
            }

            switch (stage) {
                case 0:
                    // On stage 0, player bullets are drawn only while fire is held.
                    if (firePressed) {
                        for (int j = 0; j < galaxy.bullets.length; j++) {
                            if (galaxy.bullets[j] != null) {
                                for (int i = 0; i < galaxy.bullets[j].length; i++)
                                    if (galaxy.bullets[j][i] != null && galaxy.bullets[j][i].alive) {
                                        galaxy.bullets[j][i].paint(graphics, galaxy.x, galaxy.y);
                                    }
                            }
                        }
                    }
                    break;
                default:
                    if (!hideBullets) {
                        for (int j = 0; j < galaxy.bullets.length; j++) {
                            // Unlike the stage 0 path, this one indexes bullets[j] without a null
                            // check, so each row must be non-null here.
                            for (int i = 0; i < galaxy.bullets[j].length; i++) {
                                if (galaxy.bullets[j][i] != null && galaxy.bullets[j][i].alive) {
                                    galaxy.bullets[j][i].paint(graphics, galaxy.x, galaxy.y);
                                }
                            }
                        }

                    }
                    break;
            }
        }
        if (gameState != 5) {

            // Holding fire runs the firing timers, and releasing it lets energy recharge.
            if (firePressed) updateTimers();
            else rechargeEnergy();
            galaxy.paint(graphics);
        }

        drawHud();

        // Crossing the threshold grants one life and raises it by 1,000,000 on difficulty 0 or
        // 3,000,000 on difficulty 1. At most one life is granted per frame.
        if (score >= bonus) {
            switch (difficulty) {
                case 0:
                    bonus += 1000000;
                    break;
                case 1:
                    bonus += 3000000;
                    break;
            }
            galaxy.lives++;
        }
        // Everything above draws through graphics into backBuffer. The finished frame reaches the
        // real screen only here.
        screen.drawImage(backBuffer, 0, 0, 0);

        frameCounter++;
        // frameCounter cycles through 0 to 100.
        if (frameCounter > 100) frameCounter = 0;
    }
    
    private void updateScene() {
        updateState();
        // Works only on the current frame: member positions depend on their wave's current x, y.
        for (int j = 0; j < sprites.length; j++) {
            if (sprites[j] != null) {
                // Wave members are painted at offsets from their wave's x, y, before the waves
                // themselves.
                for (int i = 0; i < sprites[j].members.length; i++) {
                    if (sprites[j].members[i] != null && sprites[j].members[i].alive) {
                        sprites[j].members[i].paint(graphics, sprites[j].x, sprites[j].y);
                    }
                }
            }
        }
        for (int j = 0; j < sprites.length; j++) {
            if (sprites[j] != null && (sprites[j].alive || sprites[j].state == 1)) {
                sprites[j].paint(graphics);
            }
        }
        // The bonus ship exists only on stages that are multiples of 10. Its collision checks run
        // only while it is alive, but it is painted until removed.
        if (bonusShip != null && stage % 10 == 0) {
            if (bonusShip.alive) {
                checkBulletHits();
                checkShipCollision();
            }
            bonusShip.paint(graphics);
            // Stage 120 draws the HUD and advances the state a second time within this frame.
            if (stage == 120) {
                drawHud();
                updateState();
            }
        }

        updateEnemies();
        checkEnemyCollisions();
        updateShots();

        active = false;
        for (int j = 0; j < sprites.length; j++) {
            if (sprites[j] != null && (sprites[j].state == 0 || sprites[j].state == 1)) {
                active = true;
                // Setting j to the length ends the scan at the first match.
                j = sprites.length;
            }
        }
        // A dead bonus ship is dropped only once it reports finished. Until then it keeps the
        // stage active.
        if (bonusShip != null && stage % 10 == 0) {
            if (!bonusShip.alive && bonusShip.finished) {
                bonusShip = null;
            } else {
                active = true;
            }
        }

        // The stage counts as clear only when no wave is in state 0 or 1, no bonus ship remains
        // and no collectable is alive. The clear flag is then set after 31 such frames in a row.
        if (!active) {
            active = false;
            for (int j = 0; j < enemies.length; j++) {
                if (enemies[j] != null && enemies[j].alive) {
                    active = true;
                    j = enemies.length;
                }
            }
            if (!active) {
                delay++;
                if (delay > 30) {
                    delay = 0;
                    cleared2 = true;
                }
            }
        }
        // Runs every frame, including frames where the stage is not yet clear.
        checkStageComplete();
    }

    private void drawHud() {
        graphics.setColor(255, 255, 255);
        graphics.drawImage(backImage, 0, 0, 0);
        // Right-aligns the score against the edge of backImage at 4 px per digit. Example: a 60 px
        // image and score 12345 give 60 - 20 - 4 = 36. Commas are not part of this width.
        drawX = backImage.getWidth() - 4 * String.valueOf(score).length() - 4;
        drawY = 3;
        drawNumber(graphics, score, 0, true);
        graphics.drawImage(hudRight, backImage.getWidth(), 0, 0);
        // Energy at or above 1000 shows a full bar. Below that the bar width is proportional:
        // energy 500 on a 40 px bar draws 20 px.
        if (energy > 1000) {
            drawImageRegion(
                graphics,
                backImage.getWidth(), 
                0,
                energyBarImage,
                0,
                0,
                energyBarImage.getWidth(),
                energyBarImage.getHeight()
            );
        } else {
            drawImageRegion(
                graphics,
                backImage.getWidth(), 
                0,
                energyBarImage,
                0,
                0,
                energy * energyBarImage.getWidth() / 1000,
                energyBarImage.getHeight()
            );
        }
        graphics.drawImage(alienImage, 0, screenHeight - alienImage.getHeight(), 0);
        
        // Centres the counter glyphs vertically on the alienImage row, then moves them down 2 px.
        arcY = screenHeight - alienImage.getHeight() + (alienImage.getHeight() / 2 - bottomBarFront2.getHeight() / 2) + 2;
        drawX = 14;
        drawY = arcY;
        drawNumber(graphics, galaxy.lives, 1, false);

        drawX = 37;
        drawY = arcY;
        drawNumber(graphics, galaxy.missiles, 1, false);

        drawX = 60;
        drawY = arcY;
        drawNumber(graphics, galaxy.firePower, 1, false);

        drawX = 86;
        drawY = arcY;
        drawNumber(graphics, galaxy.food, 1, false);
    }
}
