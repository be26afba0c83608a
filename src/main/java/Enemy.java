import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One enemy: a formation enemy (type 1), a trickle enemy (types 2, 4, 5, 6, 7, 11, 12) or a
 * boss (types 0, 8, 9, 10). GameScreen builds and places enemies (initLevel, spawnWaves,
 * updateState, layoutAliens) and calls only paint, hit, damage and setState: each enemy moves,
 * fires, dies and draws itself inside paint. A finished enemy (killed or gone) ends in state 4.
 */
public final class Enemy implements GameData {
    /** The GameScreen every enemy works in; startLevel sets it before any enemy exists. */
    public static GameScreen gs;
    /**
     * Per-stage counter written by GameScreen: groups spawned, entry edge, timer limit, or the row
     * group allowed to move on stages 12/82.
     */
    public static int waveType;
    /** Enemies destroyed this stage (shot, blown up or rammed); every stage target reads it. */
    public static int killed;
    public static boolean waveDone;
    /** Frames between two shots of one enemy on this stage (delayTable); 0 = nobody shoots. */
    public static int waveOffset;
    public static int waveCounter;

    /** Sprite sizes per type; types 4 and 11 grow 6 px per level, type 12 reads formationTable. */
    private static final short[] WIDTHS = {124, 24, 32, 24, 16, 26, 32, 30, 100, 80, 124, 18, 40};
    private static final short[] HEIGHTS = {90, 22, 30, 22, 16, 24, 18, 24, 70, 80, 90, 18, 66};
    /** Damage a type takes on stages 0-39 (x2 from 40, x3 from 80); bosses use speedTable[5]. */
    private static final short[] HEALTH = {0, 10, 40, 10, 10, 20, 30, 30, 0, 0, 0, 20, 30};
    /** Speed (px per frame) of an enemy flying to its place or along a path. */
    private static final int FLY = 6;
    private static Image[] images;
    private static Image blast;

    public int type;
    public int level;
    public int colorIndex;
    public int row;
    public int frame;
    public int index;
    public int heading;
    public int baseY;
    public int x;
    public int y;
    public int moveMode;
    public int entryEdge;
    public int state;
    public int phase;
    public int timer;
    public int hits;
    public int maxHits;
    public boolean alive;
    public boolean locked;
    public boolean collided;
    public Image image;
    public Bullet[] bullets;

    /** Frames since the enemy was armed, placed or killed. */
    private int tick;
    /** Degrees turned on the current circle of a path. */
    private int travel;

    public Enemy(GameScreen gs, byte type) {
        Enemy.gs = gs;
        // An unknown type becomes a formation enemy.
        this.type = (type < 0 || type >= WIDTHS.length) ? 1 : type;
        if (this.type == 4 || this.type == 11 || this.type == 12) {
            this.level = gs.randomInRange(0, 3);
        }
        // Colour changes every 10 stages and repeats after 9; stage 57 gives 5.
        this.colorIndex = gs.stage < 0 ? 0 : gs.stage / 10 % 9;
        // The slot about to receive this enemy is the first empty one; spawners that fill another
        // slot set index themselves. This is how the two parts of the 60/90 boss get 0 and 1.
        if (gs.sprites != null) {
            // Runs downwards and overwrites, so it ends on the lowest empty slot; with no empty
            // slot index stays 0.
            for (int i = gs.sprites.length - 1; i >= 0; i--) {
                if (gs.sprites[i] == null) {
                    this.index = i;
                }
            }
        }
        this.bullets = new Bullet[this.isBoss() ? 6 : 3];
        loadImages();
        this.reset();
        if (this.isBoss()) {
            int w = frameWidth((short) this.type, 0);
            // In the two-part boss, part 1 starts at the right edge heading left, and part 0
            // starts centred heading right.
            this.moveMode = this.index == 1 ? -1 : 1;
            this.x = this.index == 1 ? GameScreen.screenWidth - w : (GameScreen.screenWidth - w) / 2;
            this.y = -frameHeight((short) this.type, 0);
            // Type 9 keeps (x, y) at its centre, so the top-left placement is moved by half its
            // size.
            if (this.type == 9) {
                this.x += w / 2;
                this.y /= 2;
            }
        }
    }

    /**
     * Per-stage class reset: zeroes the kill counter and takes the stage's shot interval.
     */
    public static void reset(byte stage) {
        killed = 0;
        // 5555 in delayTable, or a stage outside it, means nobody shoots on that stage.
        int d = (stage >= 0 && stage < delayTable.length) ? delayTable[stage] : 5555;
        waveOffset = d == 5555 ? 0 : d;
        loadImages();
    }

    /**
     * Re-arms a finished enemy; colorIndex, row, moveMode, type, level and its shots in flight stay.
     * Trickle enemies get a default start above the screen.
     */
    public void reset() {
        this.alive = true;
        this.state = 0;
        this.phase = 0;
        this.locked = false;
        this.collided = false;
        this.hits = 0;
        this.tick = 0;
        this.travel = 0;
        this.maxHits = this.capacity();
        // A random first delay, so enemies spawned together do not all shoot on the same frame.
        this.timer = waveOffset > 0 ? gs.randomInRange(0, waveOffset) : 0;
        this.x = gs.randomInRange(0, GameScreen.screenWidth - frameWidth((short) this.type, this.level));
        // Two heights above the top, so the start is out of sight.
        this.y = -frameHeight((short) this.type, this.level) * 2;
        this.image = images[this.type];
    }

    public static int frameWidth(short type, int level) {
        if (level < 0 || level > 2) {
            level = 0;
        }
        if (type == 12) {
            // Columns 2 and 3 of formationTable are the size; draw takes 0 and 1 as the source
            // corner.
            return formationTable[level][2];
        }
        if (type < 0 || type >= WIDTHS.length) {
            type = 1;
        }
        // A level-2 type 4 is 16 + 12 = 28 px wide.
        return WIDTHS[type] + ((type == 4 || type == 11) ? 6 * level : 0);
    }

    public static int frameHeight(short type, int level) {
        if (level < 0 || level > 2) {
            level = 0;
        }
        if (type == 12) {
            return formationTable[level][3];
        }
        if (type < 0 || type >= HEIGHTS.length) {
            type = 1;
        }
        return HEIGHTS[type] + ((type == 4 || type == 11) ? 6 * level : 0);
    }

    public void setPosition(int x, int y, int mode) {
        this.x = x;
        this.y = y;
        this.moveMode = mode;
        this.tick = 0;
    }

    /**
     * Stages 8/52/105: true once this group has come back as often as the stage's kill target
     * needs (3, 2 and 1 waves), so spawnWaves no longer revives it.
     */
    public boolean isReady() {
        int waves = gs.stage == 8 ? 3 : gs.stage == 52 ? 2 : 1;
        // moveMode counts the group's returns; stage 8 needs moveMode 2 or more.
        return this.moveMode + 1 >= waves;
    }

    /**
     * The ship rammed this enemy (GameScreen passes 0): an ordinary enemy is destroyed, a boss
     * only flashes.
     */
    public void setState(int s) {
        this.collided = true;
        // Any value other than 0 only sets collided.
        if (s == 0 && !this.isBoss()) {
            this.die(false);
        }
    }

    /**
     * A ship shot struck; beams of type 2 strike every frame and deal a quarter of a shot. type is
     * an int so the int Bullet.type can be passed as it is.
     */
    public void hit(int type, int power, int level) {
        // A beam of power below 4 rounds to 0 here, and takeDamage raises that to 1.
        this.takeDamage(type == 2 ? power / 4 : power);
    }

    /** n points of a missile blast: an ordinary enemy is destroyed, a boss loses n tenths. */
    public void damage(int n) {
        // A blast of 3 takes 60 from a boss with maxHits 200.
        this.takeDamage(this.isBoss() ? n * this.maxHits / 10 : this.maxHits);
    }

    public void paint(Graphics g) {
        try {
            this.tick++;
            // State 1 plays the blast even though alive is already false.
            if (this.state == 1) {
                this.drawBlast(g);
                return;
            }
            if (!this.alive) {
                return;
            }
            if (this.isBoss()) {
                this.moveBoss();
            } else if (this.type == 1) {
                this.moveFormation();
            } else {
                this.moveTrickle();
            }
            // Moving can finish the enemy, and a finished enemy neither shoots nor is drawn.
            if (!this.alive) {
                return;
            }
            this.fire();
            this.draw(g);
        } catch (Exception e) {
            // One failing enemy is logged and skipped for this frame, so the others still paint.
            System.out.println("err in Enemy.paint>>" + e);
        }
    }

    private static void loadImages() {
        if (images != null) {
            return;
        }
        images = new Image[WIDTHS.length];
        for (int i = 0; i < images.length; i++) {
            // Nothing builds type 3, so it has no image.
            if (i != 3) {
                try {
                    images[i] = Image.createImage("/enemies/enemy" + i + ".png");
                } catch (Exception e) {
                    System.out.println("Enemy image " + i + " " + e);
                }
            }
        }
        try {
            blast = Image.createImage("/enemies/explosion.png");
        } catch (Exception e) {
            System.out.println("Enemy explosion image " + e);
        }
    }

    private boolean isBoss() {
        return this.type == 0 || this.type == 8 || this.type == 9 || this.type == 10;
    }

    private int capacity() {
        int s = gs.stage < 0 ? 0 : gs.stage;
        if (this.isBoss()) {
            // Boss capacity steps every 10 stages and keeps the last entry beyond the table.
            return speedTable[5][Math.min(s / 10, speedTable[5].length - 1)];
        }
        int hp = HEALTH[this.type];
        if (this.type == 4 || this.type == 11 || this.type == 12) {
            hp *= this.level + 1;
        }
        // Type 5 on stage 85 gets 20 * 3 = 60; a level-2 type 4 on stage 45 gets 10 * 3 * 2 = 60.
        return hp * (1 + s / 40);
    }

    /** The other part of the two-part boss of stages 60/90, or null. */
    private Enemy partner() {
        if (this.type != 0 || (gs.stage != 60 && gs.stage != 90) || gs.sprites.length < 2) {
            return null;
        }
        // Parts 0 and 1 find each other through slots 0 and 1.
        Enemy p = gs.sprites[1 - (this.index & 1)];
        return p == this ? null : p;
    }

    private void takeDamage(int d) {
        if (!this.alive) {
            return;
        }
        if (d < 1) {
            d = 1;
        }
        // The two parts of the 60/90 boss share one capacity, so the HUD bar (both parts' damage
        // over part 0's maxHits) runs from 100 to 0 and both parts die together.
        Enemy p = this.partner();
        // Room left in the shared capacity; with no partner it is just the enemy's own.
        int room = this.maxHits - this.hits - (p != null ? p.hits : 0);
        this.hits += Math.min(d, room);
        // hits never passes the capacity, and the blow that fills it kills.
        if (d >= room) {
            if (p != null) {
                // The partner dies without a pickup, so only the part struck last drops one.
                p.die(false);
            }
            this.die(true);
        }
    }

    private void die(boolean drop) {
        // Dying twice would count the kill and the points twice.
        if (!this.alive) {
            return;
        }
        this.alive = false;
        this.state = 1;
        // Locked until drawBlast has played the last frame.
        this.locked = true;
        this.tick = 0;
        killed++;
        gs.addPoints(pointValues[this.type]);
        if (drop) {
            this.dropPickup();
        }
    }

    /** Left the screen unharmed: the slot is free again and nothing is counted as killed. */
    private void finish() {
        this.alive = false;
        this.state = 4;
        this.locked = false;
    }

    /** Pickup types (Enemy2): 0 food, 1 weapon, 2 power, 3 missile, 4 life. */
    private void dropPickup() {
        int cx = this.centreX();
        int cy = this.centreY();
        int r = gs.randomInRange(0, 100);
        if (this.isBoss()) {
            gs.spawnPickup(cx - 8, cy, (byte) 4);
            gs.spawnPickup(cx + 8, cy, (byte) 1);
        } else if (this.type == 6) {
            gs.spawnPickup(cx, cy, (byte) 3);
        } else if (r < 3) {
            gs.spawnPickup(cx, cy, (byte) 2);
        } else if (r < 4 || (this.colorIndex == 55 && r < 15)) {
            // The rare special look (colour 55) brings a weapon more often.
            gs.spawnPickup(cx, cy, (byte) 1);
        } else if (r < 30 && this.type != 4 && this.type != 11) {
            gs.spawnPickup(cx, cy, (byte) 0);
        }
    }

    /** Whole pixels to move this frame at a speed given in hundredths of a pixel per frame. */
    private int step(int speed) {
        // Speeds are in hundredths of a px; at 150 the steps go 1, 2, 1, 2, which keeps the
        // average exact. tick must rise by one each frame.
        return this.tick * speed / 100 - (this.tick - 1) * speed / 100;
    }

    private static int norm(int a) {
        // Java's % keeps the sign, so a negative angle is moved back into 0..359.
        a %= 360;
        return a < 0 ? a + 360 : a;
    }

    /** Moves toward (tx, ty) at v px per frame; true once there. */
    private boolean flyTo(int tx, int ty, int v) {
        int dx = tx - this.x;
        int dy = ty - this.y;
        int d = (int) Math.sqrt(dx * dx + dy * dy);
        // Snapping when within one step avoids both overshoot and a division by zero.
        if (d <= v) {
            this.x = tx;
            this.y = ty;
            return true;
        }
        this.x += dx * v / d;
        this.y += dy * v / d;
        return false;
    }

    /** Phase 0 flies to the place; from then on (phase 2) the enemy stays on it. */
    private void follow(int tx, int ty) {
        if (this.phase == 0) {
            // 8 px a frame toward the place.
            if (this.flyTo(tx, ty, FLY + 2)) {
                this.phase = 2;
            }
        } else {
            this.x = tx;
            this.y = ty;
        }
    }

    private void orbit(int cx, int cy, int a, int r) {
        a = norm(a);
        // cosFixed and sinFixed are scaled by 256, so the radius is in px.
        this.follow(cx + GameScreen.cosFixed(a) * r / 256, cy + GameScreen.sinFixed(a) * r / 256);
    }

    /** Formation enemies: how they enter and where they stay depends on the stage family. */
    private void moveFormation() {
        int s = frameWidth((short) 1, 0);
        int sy = frameHeight((short) 1, 0);
        int cc = gs.columnCount > 0 ? gs.columnCount : 1;
        // k is the place within the group and g the group, for columnCount places per group.
        int k = this.index % cc;
        int g = this.index / cc;
        switch (gs.stage) {
            case 5:
            case 53:
            case 62:
            case 88:
                // Rows fall at the scroll speed; updateState drops them below the screen.
                this.y += gs.directions[0];
                break;
            case 12:
            case 82:
                this.moveRow();
                break;
            case 18:
            case 75:
                this.moveLoop(g);
                break;
            case 2:
            case 35:
            case 115:
                this.movePath(g, s);
                break;
            case 32:
            case 65:
            case 113:
                this.moveAcross();
                break;
            case 4:
            case 14:
            case 24:
            case 34:
            case 54:
            case 64:
            case 74:
            case 84:
            case 104:
            case 114:
                // Each group is a row: members stand side by side right of the anchor.
                this.follow(this.heading + k * s, this.baseY);
                break;
            case 13:
            case 73:
            case 103:
                // Rings of six turning with the group's angle.
                this.orbit(this.heading, this.baseY, gs.angles[this.index / 6] + this.index % 6 * 60, s * 5 / 4);
                break;
            case 28:
            case 58:
            case 102:
            case 118:
                // The radius grows with the group size: 6 places give 24 px.
                this.orbit(this.heading, this.baseY, gs.angles[g] + k * 360 / cc, cc * s / 6);
                break;
            case 22:
            case 38:
            case 63:
                // angles[g] is the ring radius, shrinking once the ring is complete.
                this.orbit(this.heading, this.baseY, gs.angle + k * 360 / cc, gs.angles[g]);
                break;
            case 8:
            case 52:
            case 105: {
                // angles holds each group's end slot; groups circle the centre, every other one
                // the other way round.
                int start = 0;
                g = 0;
                // Stops at the first group whose end slot lies beyond this index; the last group
                // takes whatever is left.
                while (g < gs.angles.length - 1 && this.index >= gs.angles[g]) {
                    start = gs.angles[g];
                    g++;
                }
                int size = Math.max(1, gs.angles[g] - start);
                int a = (g % 2 == 0 ? gs.angle : -gs.angle) + (this.index - start) * 360 / size;
                // Each group's ring is 24 px wider than the one inside it.
                this.orbit(this.heading, this.baseY, a, 30 + g * 24);
                break;
            }
            case 33:
            case 68:
            case 83:
                // Blocks of 3 x 2 under the falling anchor; phase 2 lets updateState count the
                // ones that fall out of the screen.
                this.follow(this.heading + (this.index % 3 - 1) * s, this.baseY + this.index % 6 / 3 * sy);
                break;
            default:
                // Stages 1 and 7 and their families: each group is a column under its anchor.
                this.follow(this.heading, this.baseY + k * sy);
                break;
        }
    }

    /** Stages 12/82: rows of 12 run across the screen in turn and wrap round until shot. */
    private void moveRow() {
        int g = this.index / 12;
        // waveType is the last row released; later rows wait off screen.
        if (waveType < g) {
            return;
        }
        int w = frameWidth((short) 1, 0);
        // Twelve places of w + w / 3: 384 px for w = 24.
        int span = 12 * (w + w / 3);
        int dir = g % 2 == 0 ? 1 : -1;
        this.x += dir * this.step(speedTable[1][gs.stage == 82 ? 1 : 0]);
        // Wrapping by the whole span keeps the spacing within the row.
        if (dir > 0 && this.x > GameScreen.screenWidth + w) {
            this.x -= span;
        } else if (dir < 0 && this.x + w < -w) {
            this.x += span;
        }
        // Phase 3 (on screen) lets updateState release the next row.
        if (this.x + w > 0 && this.x < GameScreen.screenWidth) {
            this.phase = 3;
        }
    }

    /**
     * Stages 18/75: along the entry line to the top or bottom of the circle round the anchor,
     * once round it (heading = start angle, baseY = turn), then out at the far side (phase 3).
     */
    private void moveLoop(int g) {
        if (g >= gs.xPositions.length) {
            g = 0;
        }
        int cx = gs.xPositions[g];
        int cy = gs.yPositions[g];
        int r = gs.angles[g];
        int h = norm(this.heading);
        // The direction along the entry line follows the sign of -sin(heading) * baseY.
        int dir = -GameScreen.sinFixed(h) * this.baseY > 0 ? 1 : -1;
        switch (this.phase) {
            case 0:
                this.x += dir * FLY;
                if (dir > 0 ? this.x >= cx : this.x <= cx) {
                    this.x = cx;
                    this.phase = 1;
                    this.travel = 0;
                }
                break;
            case 1: {
                this.travel += 4;
                // baseY multiplies the travel, so its sign sets the turning direction; at 4
                // degrees a frame a loop takes 90 frames.
                int a = norm(h + this.baseY * this.travel);
                this.x = cx + GameScreen.cosFixed(a) * r / 256;
                this.y = cy + GameScreen.sinFixed(a) * r / 256;
                if (this.travel >= 360) {
                    this.phase = 2;
                }
                break;
            }
            default:
                this.x += dir * FLY;
                if (dir > 0 ? this.x > GameScreen.screenWidth : this.x + frameWidth((short) 1, 0) < 0) {
                    this.phase = 3;
                    this.finish();
                }
                break;
        }
    }

    /**
     * Stages 2/35/115: round the group's first circle, then its second (both set by
     * setSpawnPosition at slots 2g and 2g+1), then out over the top (phase 6).
     */
    private void movePath(int g, int s) {
        int c = 2 * g + (this.phase < 2 ? 0 : 1);
        if (c >= gs.xPositions.length) {
            c = 0;
        }
        int r = 3 * s;
        // directions[c] sets which way round circle c is run.
        int a = norm(gs.angles[c] + gs.directions[c] * this.travel);
        int px = gs.xPositions[c] + GameScreen.cosFixed(a) * r / 256;
        int py = gs.yPositions[c] + GameScreen.sinFixed(a) * r / 256;
        switch (this.phase) {
            case 0:
            case 2:
                if (this.flyTo(px, py, FLY)) {
                    this.phase++;
                }
                break;
            case 1:
            case 3:
                this.x = px;
                this.y = py;
                // 5 degrees a frame, 72 frames for each circle.
                this.travel += 5;
                if (this.travel >= 360) {
                    this.travel = 0;
                    this.phase++;
                }
                break;
            default:
                // Odd entry codes leave to the upper left, even ones to the upper right.
                if (this.flyTo(this.heading % 2 == 1 ? -2 * s : GameScreen.screenWidth + s, -2 * s, FLY)) {
                    this.phase = 6;
                    this.finish();
                }
                break;
        }
    }

    /** Stages 32/65/113: straight across from the moveMode edge with a wobble, then gone. */
    private void moveAcross() {
        int d = this.step(speedTable[1][Math.min(gs.stage / 40, 2)]);
        // wob, at most 2 px, is added every frame, so it bends the line rather than shaking it.
        int wob = GameScreen.sinFixed(norm(this.tick * 8)) * 2 / 256;
        boolean gone;
        switch (this.moveMode) {
            case 0:
                this.x += d;
                this.y += wob;
                gone = this.x > GameScreen.screenWidth;
                break;
            case 1:
                this.x -= d;
                this.y += wob;
                gone = this.x + frameWidth((short) 1, 0) < 0;
                break;
            case 2:
                this.y += d;
                this.x += wob;
                gone = this.y > GameScreen.screenHeight;
                break;
            default:
                this.y -= d;
                this.x += wob;
                gone = this.y + frameHeight((short) 1, 0) < 0;
                break;
        }
        if (gone) {
            this.finish();
        }
    }

    /** Trickle enemies cross the screen from where their spawner put them and are then gone. */
    private void moveTrickle() {
        int stage = gs.stage;
        int vx = 0;
        int vy = 0;
        int sp;
        switch (this.type) {
            case 2:
                vy = 1;
                sp = speedTable[2][Math.min(stage / 30, 3)];
                break;
            case 5:
                vy = 1;
                sp = speedTable[0][stage >= 60 ? 1 : 0];
                break;
            case 6:
                // Stage 25 enters from the top, 15 and 72 from the bottom.
                vy = stage == 25 ? 1 : -1;
                sp = speedTable[1][Math.min(stage / 25, 2)];
                break;
            case 7:
                vx = 1;
                sp = speedTable[1][Math.min(stage / 40, 2)];
                break;
            default:
                // Types 4, 11, 12 by entry edge: 0 top, 1 left, 2 right, 3 top-right corner,
                // 4 top-left corner, 5 bottom.
                switch (this.entryEdge) {
                    case 0:
                        vy = 1;
                        break;
                    case 1:
                        vx = 1;
                        break;
                    case 2:
                        vx = -1;
                        break;
                    case 3:
                        vx = -1;
                        vy = 1;
                        break;
                    case 4:
                        vx = 1;
                        vy = 1;
                        break;
                    default:
                        vy = -1;
                        break;
                }
                // Speed is chosen by level, from speedTable[3] for type 12 and speedTable[1]
                // otherwise.
                sp = (this.type == 12 ? speedTable[3] : speedTable[1])[this.level];
                break;
        }
        int d = this.step(sp);
        this.x += vx * d;
        this.y += vy * d;
        int wave = GameScreen.sinFixed(norm(this.tick * 6)) * 2 / 256;
        if (this.type == 2 || this.type == 6) {
            // setPosition mode 1 mirrors the sway, so the pairs of stage 72 weave apart.
            this.x += this.moveMode == 1 ? -wave : wave;
        } else if (this.type == 7) {
            this.y += wave;
        }
        // Only leaving by the edge it is heading for counts, so an enemy that starts off screen is
        // not finished at once.
        if ((vx > 0 && this.x > GameScreen.screenWidth)
                || (vx < 0 && this.x + frameWidth((short) this.type, this.level) < 0)
                || (vy > 0 && this.y > GameScreen.screenHeight)
                || (vy < 0 && this.y + frameHeight((short) this.type, this.level) < 0)) {
            this.finish();
        }
    }

    /**
     * Bosses come down from above, then sweep from side to side, faster below half health. The
     * second part of the 60/90 boss keeps a lower band and starts the other way.
     */
    private void moveBoss() {
        int w = frameWidth((short) this.type, 0);
        int h = frameHeight((short) this.type, 0);
        // Part 1 of the two-part boss rests 80 px lower than part 0.
        int top = 24 + (this.partner() != null && this.index == 1 ? 80 : 0);
        int min = 0;
        int max = GameScreen.screenWidth - w;
        // Type 9 is centred on (x, y), so the resting height and the limits move by half its size.
        if (this.type == 9) {
            top += h / 2;
            min = w / 2;
            max += w / 2;
        }
        if (this.phase == 0) {
            this.y += 2;
            if (this.y >= top) {
                this.y = top;
                this.phase = 1;
            }
            return;
        }
        // speedTable[6][0] until half the capacity is gone, then [1].
        this.x += this.moveMode * this.step(speedTable[6][this.hits * 2 < this.maxHits ? 0 : 1]);
        if (this.x < min) {
            this.x = min;
            this.moveMode = 1;
        } else if (this.x > max) {
            this.x = max;
            this.moveMode = -1;
        }
        // Bobs 10 px above and below the resting height.
        this.y = top + GameScreen.sinFixed(norm(this.tick * 4)) * 10 / 256;
    }

    /** Shoots when the timer runs out, if the stage lets enemies shoot and this one may. */
    private void fire() {
        // Types 4 and 11 return before the decrement, so their timer never runs down.
        if (waveOffset <= 0 || this.type == 4 || this.type == 11 || --this.timer > 0) {
            return;
        }
        // The next shot comes after between waveOffset and twice waveOffset frames.
        this.timer = waveOffset + gs.randomInRange(0, waveOffset);
        int w = frameWidth((short) this.type, this.level);
        int h = frameHeight((short) this.type, this.level);
        int left = this.centreX() - w / 2;
        int bottom = this.centreY() + h / 2;
        if (this.isBoss()) {
            if (this.phase == 0) {
                return;
            }
        } else if (left < 0 || left + w > GameScreen.screenWidth || bottom - h < 0
                || (gs.player != null && bottom >= gs.player.y)) {
            return;
        }
        switch (this.type) {
            case 0:
                // Alternates between shot types 7 and 10 on even and odd ticks.
                this.shoot(left + gs.randomInRange(w / 4, w * 3 / 4), bottom, (this.tick & 1) == 0 ? 7 : 10, 0);
                break;
            case 8: {
                // A falling wall with a gap: level 1 runs from 0 for attachOffset px, level 0 from
                // the end of the gap to the right edge.
                int gap = gs.randomInRange(0, GameScreen.screenWidth - 60);
                // shoot subtracts half the 240 px width, so this piece starts at gap + 60 and
                // leaves a gap 60 px wide.
                this.shoot(gap + 60 + Bullet.spriteWidth((short) 8, 0) / 2, bottom, 8, 0);
                // This piece starts at x 0; attachOffset makes it reach to the start of the gap.
                Bullet b = this.shoot(Bullet.spriteWidth((short) 8, 1) / 2, bottom, 8, 1);
                if (b != null) {
                    b.attachOffset = gap;
                }
                break;
            }
            case 9:
                this.shoot(this.x, bottom, 9, 0);
                if (gs.randomInRange(0, 3) == 0) {
                    this.shoot(this.x - w / 4, this.y, 11, 0);
                    this.shoot(this.x + w / 4, this.y, 11, 1);
                }
                break;
            case 10:
                this.shoot(left + w / 4, bottom, 10, 0);
                this.shoot(left + w * 3 / 4, bottom, 10, 0);
                break;
            case 6:
            case 12:
                this.shoot(left + w / 2, bottom, 9, 0);
                break;
            default:
                this.shoot(left + w / 2, bottom, 7, 0);
                break;
        }
    }

    /** Puts a shot centred on cx into a free slot of bullets; null when all are busy. */
    private Bullet shoot(int cx, int y, int type, int level) {
        for (int i = 0; i < this.bullets.length; i++) {
            if (this.bullets[i] == null || !this.bullets[i].alive) {
                // A dead shot's slot is taken over.
                this.bullets[i] = new Bullet(gs, cx - Bullet.spriteWidth((short) type, level) / 2, y, type, level);
                return this.bullets[i];
            }
        }
        return null;
    }

    private int centreX() {
        return this.type == 9 ? this.x : this.x + frameWidth((short) this.type, this.level) / 2;
    }

    private int centreY() {
        return this.type == 9 ? this.y : this.y + frameHeight((short) this.type, this.level) / 2;
    }

    private void draw(Graphics g) {
        int w = frameWidth((short) this.type, this.level);
        int h = frameHeight((short) this.type, this.level);
        int left = this.centreX() - w / 2;
        int top = this.centreY() - h / 2;
        if (this.image == null) {
            this.image = images[this.type];
        }
        if (this.image != null) {
            if (this.type == 12) {
                g.drawRegion(this.image, formationTable[this.level][0], formationTable[this.level][1], w, h, Sprite.TRANS_NONE, left, top, Graphics.TOP | Graphics.LEFT);
            } else {
                // A strip of 3 frames side by side; type 1 has one row per colour, the last for 55.
                int cellW = frameWidth((short) this.type, 2);
                int cellH = frameHeight((short) this.type, 2);
                int f = (this.frame + this.tick / 3) % 3;
                // Row 9 is the special look, the others follow colorIndex.
                int r = this.type != 1 ? 0 : this.colorIndex == 55 ? 9 : this.colorIndex % 9;
                g.drawRegion(this.image, f * cellW, r * cellH, w, h, Sprite.TRANS_NONE, left, top, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.setColor(0xC0C0C0);
            g.fillRect(left, top, w, h);
        }
        // collided stays set until reset, so a rammed boss keeps the outline.
        if (this.collided && this.isBoss()) {
            g.setColor(0xFFFFFF);
            g.drawRect(left, top, w - 1, h - 1);
        }
    }

    /** State 1: the explosion frames of bossTable (x, y, w, h, offset x, offset y), then state 4. */
    private void drawBlast(Graphics g) {
        // Each frame lasts 2 ticks; an ordinary enemy shows only the first 3 frames.
        int f = this.tick / 2;
        if (f >= (this.isBoss() ? bossTable.length : 3)) {
            this.state = 4;
            this.locked = false;
            return;
        }
        int n = this.isBoss() ? 3 : 1;
        int w = frameWidth((short) this.type, this.level);
        for (int i = 0; i < n; i++) {
            // Each frame is laid out round a point 10 px right of and 9 px below its offset.
            int cx = this.centreX() + (i - n / 2) * w / 3 - 10;
            int cy = this.centreY() - 9;
            if (blast != null) {
                g.drawRegion(blast, bossTable[f][0], bossTable[f][1], bossTable[f][2], bossTable[f][3], Sprite.TRANS_NONE, cx + bossTable[f][4], cy + bossTable[f][5], Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0xFFA000);
                // Without the image, a circle that grows by 8 px each frame.
                g.fillArc(cx + 10 - 6 - 4 * f, cy + 9 - 6 - 4 * f, 12 + 8 * f, 12 + 8 * f, 0, 360);
            }
        }
    }
}
