import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * A Canvas that also runs as a thread. The collision code reads sizeTable, shotTable, frameTable,
 * offsetX and offsetY without qualification.
 */
public final class GameScreen extends Canvas implements Runnable, GameData {

    /**
     * Static and shared by all instances. It serves as the right edge of the kind-8 variant-0
     * enemy beam.
     */
    public static int screenWidth;
    public boolean firing = false;
    public boolean isPaused = false;
    public static ChickenInvaders game;
    private Thread gameThread;
    public Font smallFont,  font,  largeFont;
    public byte state = 0;
    public byte subState = 0;
    public boolean running = true;
    /**
     * Gates kind-4 damage. It is cleared each time that beam deals a hit.
     */
    private boolean galaxyActive = false;
    public PlayerShip galaxy;
    /**
     * May hold null entries for removed enemies, and every loop skips them.
     */
    public Enemy sprites[] = null;
    public int tickCount = 0;
    public int frameCount = 0;
    /**
     * Index into sprites of the beam's chosen target, or -1 for none. It is overwritten by each
     * beam shot's search, so after checkPlayerShots it holds the last beam's result.
     */
    public int lastMenuKey = -1;

    /**
     * Tests the player's box against every enemy body and every enemy bullet. The box is galaxy's
     * position plus offsetY, read as x, y, width and height. A hit sets galaxy.hitFlag to 1 and
     * then calls onKey(6). Expects sprites and galaxy to be non-null, and each non-null sprite's
     * bullets array to be non-null. Null entries in sprites are skipped.
     */
    private void checkEnemyHits() {

        for (int i = 0; i < sprites.length; i++) {

            // Once the player is hit, the remaining sprites are skipped. The sprite currently
            // being processed can still register further hits in the same pass.
            if (galaxy.hitFlag != 0) { // Игрок уже поражен...
                break;
            }

            if (sprites[i] == null) { // Удаленные спрайты
                continue;
            }

            // Body contact needs a live enemy. The bullet loop below runs for dead enemies too, so
            // shots already in flight keep counting, except kind 11.
            if (sprites[i].alive) {
                    switch (sprites[i].type) {
                        case 0:
                        case 10: {
                            // Types 0 and 10 are built from every box in sizeTable, and any box
                            // touching the player counts as a hit. Each box that misses clears
                            // collided.
                            for (int k = 0; k < sizeTable.length; k++) {
                                if (rectanglesOverlap(galaxy.x + offsetY[0],
                                        galaxy.y + offsetY[1],
                                        offsetY[2],
                                        offsetY[3],
                                        sprites[i].x + sizeTable[k][0],
                                        sprites[i].y + sizeTable[k][1],
                                        sizeTable[k][2],
                                        sizeTable[k][3])) {                                    
                                    galaxy.hitFlag = 1;                                    
                                    onKey(6);
                                    sprites[i].setState(0);
                                } else {
                                    sprites[i].collided = false;
                                }
                            }
                            break;
                        }
                        case 12: {
                            // Type 12 takes its box from shotTable, indexed by the current frame,
                            // so frame must stay within shotTable's rows.
                            if (rectanglesOverlap(galaxy.x + offsetY[0],
                                    galaxy.y + offsetY[1],
                                    offsetY[2],
                                    offsetY[3],
                                    sprites[i].x + shotTable[sprites[i].frame][0],
                                    sprites[i].y + shotTable[sprites[i].frame][1],
                                    shotTable[sprites[i].frame][2],
                                    shotTable[sprites[i].frame][3])) {
                                galaxy.hitFlag = 1;
                                onKey(6);
                                sprites[i].setState(0);
                            }
                            break;
                        }
                        default: {
                            // Other types use the frame-dependent sprite size, with x, y as the
                            // top-left corner.
                            if (rectanglesOverlap(galaxy.x + offsetY[0],
                                    galaxy.y + offsetY[1],
                                    offsetY[2],
                                    offsetY[3],
                                    sprites[i].x,
                                    sprites[i].y,
                                    Enemy.spriteWidth((short) sprites[i].type, sprites[i].frame),
                                    Enemy.spriteHeight((short) sprites[i].type, sprites[i].frame))) {
                                galaxy.hitFlag = 1;
                                onKey(6);
                                sprites[i].setState(0);                                
                            }
                        }
                    }
            }

            // Выстрелы (в последнюю очередь)
            for (int l = 0; l < sprites[i].bullets.length; l++) {
                if (sprites[i].bullets[l] != null) {
                    if (sprites[i].bullets[l].active) {
                    // Only active bullets in state 0 are tested. State 1 marks a bullet that has
                    // already struck.
                    if (sprites[i].bullets[l].state == 0) {
                        switch (sprites[i].bullets[l].kind) {
                            // These kinds are switched off on a hit so they cannot strike twice.
                            // Kinds not listed in this switch never hit the player.
                            case 7:
                            case 9:
                            case 10: {
                                if (rectanglesOverlap(galaxy.x + offsetY[0],
                                        galaxy.y + offsetY[1],
                                        offsetY[2],
                                        offsetY[3],
                                        sprites[i].bullets[l].x,
                                        sprites[i].bullets[l].y,
                                        Bullet.spriteWidth(sprites[i].bullets[l].kind, sprites[i].bullets[l].variant),
                                        Bullet.spriteHeight(sprites[i].bullets[l].kind, sprites[i].bullets[l].variant))) {

                                    // Игрок поражен - пулю отключим
                                    sprites[i].bullets[l].active = false;
                                    galaxy.hitFlag = 1;
                                    onKey(6);
                                    StringBuffer b = new StringBuffer();
                                    b.append(sprites[i].bullets[l].kind).append(" PLAYER AND ENEMIES AMMO ");
                                }
                                break;
                            }

                            // Kind 8 is a horizontal beam. Variant 0 spans from the bullet's x to
                            // the screen's right edge: with screenWidth 176 and x 100 the width is
                            // 76. Variants other than 0 and 1 are never tested.
                            case 8: {
                                switch (sprites[i].bullets[l].variant) {

                                    case 0: {
                                        if (sprites[i].bullets[l].active) {
                                            if (rectanglesOverlap(galaxy.x + offsetY[0],
                                                    galaxy.y + offsetY[1],
                                                    offsetY[2],
                                                    offsetY[3],
                                                    sprites[i].bullets[l].x,
                                                    sprites[i].bullets[l].y,
                                                    screenWidth - sprites[i].bullets[l].x,
                                                    Bullet.spriteHeight(sprites[i].bullets[l].kind, sprites[i].bullets[l].variant))) {
                                                // State 1 removes the beam from the state-0 test
                                                // above while leaving it active.
                                                sprites[i].bullets[l].state = 1;
                                                galaxy.hitFlag = 1;
                                                onKey(6);
                                            }
                                        }
                                        break;
                                    }

                                    case 1: {
                                        if (sprites[i].bullets[l].active) {
                                            // Variant 1 starts at x 0, and attachOffset serves as
                                            // its length.
                                            if (rectanglesOverlap(galaxy.x + offsetY[0],
                                                    galaxy.y + offsetY[1],
                                                    offsetY[2],
                                                    offsetY[3],
                                                    0,
                                                    sprites[i].bullets[l].y,
                                                    sprites[i].bullets[l].attachOffset, // длина
                                                    Bullet.spriteHeight(sprites[i].bullets[l].kind, sprites[i].bullets[l].variant))) {
                                                sprites[i].bullets[l].state = 1;
                                                galaxy.hitFlag = 1;
                                                onKey(6);
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }

                            // Kind 11 hits only while its owner is alive. Nothing here changes the
                            // bullet after a hit, so it registers again on every call while it
                            // overlaps. Variants other than 0 and 1 are ignored.
                            case 11: {
                                switch (sprites[i].bullets[l].variant) {
                                    
                                    case 0: {
                                        if (sprites[i].alive) {
                                            if (rectanglesOverlap(galaxy.x + offsetY[0],
                                                    galaxy.y + offsetY[1],
                                                    offsetY[2],
                                                    offsetY[3],
                                                    sprites[i].bullets[l].x,
                                                    sprites[i].bullets[l].y,
                                                    Bullet.spriteWidth(sprites[i].bullets[l].kind, sprites[i].bullets[l].variant),
                                                    Bullet.spriteHeight(sprites[i].bullets[l].kind, sprites[i].bullets[l].variant))) {
                                                galaxy.hitFlag = 1;
                                                onKey(6);
                                                System.out.println(sprites[i].bullets[l].kind + " PLAYER AND ENEMIES AMMO " + sprites[i].bullets[l].variant);
                                            }
                                        }
                                        break;
                                    }

                                    case 1: {
                                        if (sprites[i].alive) {
                                            if (rectanglesOverlap(galaxy.x + offsetY[0],
                                                    galaxy.y + offsetY[1],
                                                    offsetY[2],
                                                    offsetY[3],
                                                    sprites[i].bullets[l].x,
                                                    sprites[i].bullets[l].y,
                                                    Bullet.spriteWidth(sprites[i].bullets[l].kind, sprites[i].bullets[l].variant),
                                                    Bullet.spriteHeight(sprites[i].bullets[l].kind, sprites[i].bullets[l].variant))) {
                                                galaxy.hitFlag = 1;
                                                onKey(6);
                                                System.out.println(sprites[i].bullets[l].kind + " PLAYER AND ENEMIES AMMO " + sprites[i].bullets[l].variant);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } // if enemy bullet is active
                }
            }
            }
        }
    }

    /**
     * Определяет попадание выстрелов игрока во врагов.
     */
    private void checkPlayerShots() {
        // Kinds 0, 1 and 3 are tested box against box. Kinds 2 and 4 lock onto the lowest enemy in
        // their column. Any other kind is ignored.
        for (int k = 0; k < galaxy.shotGrid.length; k++) {
            // galaxy.active is checked for every row, so an inactive ship processes no shots at
            // all. Null rows are skipped.
            if (galaxy.active && galaxy.shotGrid[k] != null) {
                
                for (int m = 0; m < galaxy.shotGrid[k].length; m++) {
                    
                    // Shots are filtered by active only. Setting state to 1 does not by itself
                    // stop a shot from being tested again.
                    if (galaxy.shotGrid[k][m] != null && galaxy.shotGrid[k][m].active) {
                        switch (galaxy.shotGrid[k][m].kind) {
                            case 0:
                            case 1:
                            case 3: {
                                for (int l = 0; l < sprites.length; l++) {
                                    if (sprites[l] == null) {
                                        continue;
                                    }
                                    if (!sprites[l].alive) {
                                        continue;
                                    }

                                    switch (sprites[l].type) {
                                        case 0:
                                        case 10: {
                                            // Against player shots, types 0 and 10 use only the
                                            // first sizeTable box, not every box as in the player
                                            // check. There is no on-screen test here, and a hit
                                            // also sets collided.
                                            if (rectanglesOverlap(galaxy.shotGrid[k][m].x,
                                                    galaxy.shotGrid[k][m].y,
                                                    Bullet.spriteWidth(galaxy.shotGrid[k][m].kind, galaxy.shotGrid[k][m].variant),
                                                    Bullet.spriteHeight(galaxy.shotGrid[k][m].kind, galaxy.shotGrid[k][m].variant),
                                                    sprites[l].x + sizeTable[0][0],
                                                    sprites[l].y + sizeTable[0][1],
                                                    sizeTable[0][2],
                                                    sizeTable[0][3])) {
                                                // Враг поражен - отключим
                                                sprites[l].hit(galaxy.shotGrid[k][m].kind, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                galaxy.shotGrid[k][m].state = 1;
                                                sprites[l].collided = true;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (galaxy.shotGrid[k][m].active) {
                                                // Type 1 uses the frameTable[0] box. The enemy must
                                                // be on screen, so targets still outside the screen
                                                // cannot be hit.
                                                if (rectanglesOverlap(galaxy.shotGrid[k][m].x,
                                                        galaxy.shotGrid[k][m].y,
                                                        Bullet.spriteWidth(galaxy.shotGrid[k][m].kind, galaxy.shotGrid[k][m].variant),
                                                        Bullet.spriteHeight(galaxy.shotGrid[k][m].kind, galaxy.shotGrid[k][m].variant),
                                                        sprites[l].x + frameTable[0][0],
                                                        sprites[l].y + frameTable[0][1],
                                                        frameTable[0][2],
                                                        frameTable[0][3])) {
                                                    // Цель на экране
                                                    if (isOnScreen(sprites[l].x + frameTable[0][0], sprites[l].y + frameTable[0][1],
                                                            frameTable[0][2], frameTable[0][3])) {
                                                        sprites[l].hit(galaxy.shotGrid[k][m].kind, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                        galaxy.shotGrid[k][m].state = 1;
                                                    }
                                                }
                                            }

                                            break;
                                        }

                                        case 9: {
                                            if (galaxy.shotGrid[k][m].active) {
                                                // Type 9 positions are centres. For example, x 60
                                                // with width 20 gives a box from 50 to 70. The
                                                // on-screen test uses the same centred box.
                                                if (rectanglesOverlap(galaxy.shotGrid[k][m].x,
                                                        galaxy.shotGrid[k][m].y,
                                                        Bullet.spriteWidth(galaxy.shotGrid[k][m].kind, galaxy.shotGrid[k][m].variant),
                                                        Bullet.spriteHeight(galaxy.shotGrid[k][m].kind, galaxy.shotGrid[k][m].variant),
                                                        sprites[l].x - Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame) / 2,
                                                        sprites[l].y - Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) / 2,
                                                        Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame),
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame))) {
                                                    if (isOnScreen(
                                                            sprites[l].x - Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame) / 2,
                                                            sprites[l].y - Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) / 2,
                                                            Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame),
                                                            Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame))) {
                                                        
                                                        sprites[l].hit(galaxy.shotGrid[k][m].kind, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                        galaxy.shotGrid[k][m].state = 1;
                                                    }
                                                }
                                            }

                                            break;
                                        }

                                        default: {
                                            if (galaxy.shotGrid[k][m].active) {

                                                // Other types use x, y as the top-left corner. They
                                                // also need to be on screen to take a hit.
                                                if (rectanglesOverlap(galaxy.shotGrid[k][m].x,
                                                        galaxy.shotGrid[k][m].y,
                                                        Bullet.spriteWidth(galaxy.shotGrid[k][m].kind, galaxy.shotGrid[k][m].variant),
                                                        Bullet.spriteHeight(galaxy.shotGrid[k][m].kind, galaxy.shotGrid[k][m].variant),
                                                        sprites[l].x,
                                                        sprites[l].y,
                                                        Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame),
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame))) {

                                                    if (isOnScreen(sprites[l].x,
                                                            sprites[l].y,
                                                            Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame),
                                                            Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame))) {
                                                        // Враг поражен - отключим
                                                        sprites[l].hit(galaxy.shotGrid[k][m].kind, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                        galaxy.shotGrid[k][m].state = 1;
                                                    }
                                                }
                                            }
                                        } // default
                                    } // switch(sprites[l].type)
                                } // for


                                break;
                            }


                            // Beam shot. The first pass picks one target into lastMenuKey, where
                            // -1 means none. The second pass deals the hit and attaches the beam
                            // to that target. The field is shared across shots and calls, so it
                            // must be reset to -1 before every search.
                            case 2: {
                                // Определим первого ёжика на его пути
                                lastMenuKey = -1;
                                for (int l = 0; l < sprites.length; l++) {

                                    if (sprites[l] == null) {
                                        continue;
                                    }

                                    switch (sprites[l].type) {

                                        case 0:
                                        case 10: {
                                            // Targets are searched only while fire is held.
                                            // Otherwise lastMenuKey stays -1 and the second pass
                                            // clears attached.
                                            if (!firing) {
                                                break;
                                            }
                                            if (!sprites[l].alive) {
                                                break;
                                            }
                                            // The beam is tested as a one-pixel-wide column at the
                                            // shot's centre, running from y 0 down to the player's
                                            // y. For example, a shot at x 40 whose kind-2 sprite
                                            // is 6 wide gives a column at x 43 with height
                                            // galaxy.y. Of the enemies this column crosses, the
                                            // one with the largest y wins, meaning the one nearest
                                            // the player. Both sides of the comparison add the
                                            // current sprite's height, so only y decides. Equal y
                                            // keeps the earlier index.
                                            if (rectanglesOverlap(galaxy.shotGrid[k][m].x + Bullet.spriteWidth((short) 2, galaxy.shotGrid[k][m].variant) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    galaxy.y,
                                                    sprites[l].x + sizeTable[0][0],
                                                    sprites[l].y + sizeTable[0][1],
                                                    sizeTable[0][2],
                                                    sizeTable[0][3])) {
                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (lastMenuKey == -1 || sprites[l].y +
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) >
                                                        sprites[lastMenuKey].y + Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    lastMenuKey = l;
                                                }
                                            }
                                            break;
                                        }

                                        case 9: {
                                            if (!firing) {
                                                break;
                                            }
                                            if (!galaxy.shotGrid[k][m].active) {
                                                break;
                                            }
                                            // The box is centred on x, y and then shifted by
                                            // offsetX[0] and offsetX[1]. This case tests the
                                            // shot's active flag rather than the enemy's alive
                                            // flag.
                                            if (rectanglesOverlap(galaxy.shotGrid[k][m].x + Bullet.spriteWidth((short) 2, galaxy.shotGrid[k][m].variant) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    galaxy.y,
                                                    sprites[l].x - Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame) / 2 + offsetX[0],
                                                    sprites[l].y - Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) / 2 + offsetX[1],
                                                    Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame),
                                                    Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame))) {
                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (lastMenuKey == -1 || sprites[l].y +
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) >
                                                        sprites[lastMenuKey].y + Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    lastMenuKey = l;
                                                }
                                            }

                                            break;
                                        }

                                        default:
                                            if (!firing) {
                                                break;
                                            }
                                            if (!sprites[l].alive) {
                                                break;
                                            }
                                            if (rectanglesOverlap(galaxy.shotGrid[k][m].x + Bullet.spriteWidth((short) 2, galaxy.shotGrid[k][m].variant) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    galaxy.y,
                                                    sprites[l].x,
                                                    sprites[l].y,
                                                    Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame),
                                                    Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame))) {
                                                StringBuffer b = new StringBuffer();
                                                b.append("COLLISION WITH THE PLAYER AMMO AND THE ENEMY ").append(l);

                                                // Текущий находится на пути?
                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (lastMenuKey != -1 && sprites[l].y +
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) <=
                                                        sprites[lastMenuKey].y + Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame)) {
                                                    // An enemy whose y is not greater than the current
                                                    // pick leaves the pick in place. This is the same
                                                    // lowest-wins rule, written as an early break.
                                                    break;
                                                }
                                                // Да, текущий ниже (он продвинулся дальше)
                                                lastMenuKey = l;
                                            }
                                            break;
                                    }
                                }

                                // Second pass. If every entry of sprites is null, attached is
                                // never touched and keeps its previous value.
                                for (int l = 0; l < sprites.length; l++) {
                                    if (sprites[l] == null) {
                                        continue;
                                    }
                                    switch (sprites[l].type) {
                                        case 0:
                                        case 10: {
                                            if (lastMenuKey != -1 && sprites[lastMenuKey] != null && sprites[lastMenuKey].alive) {
                                                sprites[lastMenuKey].hit((short) 2, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                galaxy.shotGrid[k][m].attached = true;
                                                // attachOffset is the distance from the player's y
                                                // up to the bottom of the target's first sizeTable
                                                // box. For example, galaxy.y 200, target y 80, box y
                                                // offset 4 and box height 20 give 200 - 104 = 96.
                                                galaxy.shotGrid[k][m].attachOffset = galaxy.y -
                                                        (sprites[lastMenuKey].y +
                                                        sizeTable[0][1] + sizeTable[0][3]);
                                            } else {
                                                galaxy.shotGrid[k][m].attached = false;
                                            }
                                            break;
                                        }
                                        case 9: {
                                            if (lastMenuKey != -1 && sprites[lastMenuKey] != null && sprites[lastMenuKey].alive) {
                                                sprites[lastMenuKey].hit((short) 2, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                galaxy.shotGrid[k][m].attached = true;
                                                galaxy.shotGrid[k][m].attachOffset = galaxy.y -
                                                        (sprites[l].y +
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) / 2);
                                                // mode is set to 2 on attach here and in the default
                                                // branch, but not in the 0/10 branch.
                                                galaxy.shotGrid[k][m].mode = 2;
                                            } else {
                                                galaxy.shotGrid[k][m].attached = false;
                                            }
                                            break;
                                        }
                                        default: {
                                            // The hit is dealt only when the loop reaches the
                                            // chosen index itself, so this branch hits at most
                                            // once per pass.
                                            if (lastMenuKey != -1 && sprites[lastMenuKey] != null && sprites[lastMenuKey].alive && lastMenuKey == l) {
                                                sprites[lastMenuKey].hit((short) 2, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                // Связываем пулю с целью
                                                galaxy.shotGrid[k][m].attached = true;
                                                // Here the offset runs to the bottom of the full
                                                // sprite. For example, galaxy.y 200, target y 80 and
                                                // sprite height 24 give 96.
                                                galaxy.shotGrid[k][m].attachOffset = galaxy.y -
                                                        (sprites[lastMenuKey].y + Enemy.spriteHeight((short) sprites[lastMenuKey].type, sprites[lastMenuKey].frame));
                                                galaxy.shotGrid[k][m].mode = 2;
                                            } else if (lastMenuKey == -1){
                                                galaxy.shotGrid[k][m].attached = false;
                                            }
                                            break;
                                        }
                                    }
                                }

                                break;
                            } // laser beam


                            // Kind 4 uses the same two-pass target search as kind 2. The column
                            // width comes from Bullet.spriteWidth with the fixed variant 99, not
                            // the shot's own variant, and no mode is set on attach.
                            case 4: {

                                // Определим первого ёжика на его пути
                                lastMenuKey = -1;
                                for (int l = 0; l < sprites.length; l++) {

                                    if (sprites[l] == null) {
                                        continue;
                                    }

                                    switch (sprites[l].type) {

                                        case 0:
                                        case 10: {

                                            if (!firing) {
                                                break;
                                            }
                                            if (!sprites[l].alive) {
                                                break;
                                            }

                                            if (rectanglesOverlap(galaxy.shotGrid[k][m].x + Bullet.spriteWidth((short) 4, 99) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    galaxy.y,
                                                    sprites[l].x + sizeTable[0][0],
                                                    sprites[l].y + sizeTable[0][1],
                                                    sizeTable[0][2],
                                                    sizeTable[0][3])) {

                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (lastMenuKey == -1 || sprites[l].y +
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) >
                                                        sprites[lastMenuKey].y + Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    lastMenuKey = l;
                                                }
                                            }

                                            break;
                                        }

                                        case 9: {

                                            if (!firing) {
                                                break;
                                            }
                                            if (!galaxy.shotGrid[k][m].active) {
                                                break;
                                            }

                                            if (rectanglesOverlap(galaxy.shotGrid[k][m].x + Bullet.spriteWidth((short) 4, 99) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    galaxy.y,
                                                    sprites[l].x - Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame) / 2 + offsetX[0],
                                                    sprites[l].y - Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) / 2 + offsetX[1],
                                                    Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame),
                                                    Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame))) {

                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (lastMenuKey == -1 || sprites[l].y +
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) >
                                                        sprites[lastMenuKey].y + Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    lastMenuKey = l;
                                                }
                                            }

                                            break;
                                        }

                                        default:

                                            if (!firing) {
                                                break;
                                            }
                                            if (!sprites[l].alive) {
                                                break;
                                            }

                                            if (rectanglesOverlap(galaxy.shotGrid[k][m].x + Bullet.spriteWidth((short) 4, 99) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    galaxy.y,
                                                    sprites[l].x,
                                                    sprites[l].y,
                                                    Enemy.spriteWidth((short) sprites[l].type, sprites[l].frame),
                                                    Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame))) {
                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (lastMenuKey == -1 || sprites[l].y +
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) >
                                                        sprites[lastMenuKey].y + Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    lastMenuKey = l;
                                                }
                                            }

                                            break;
                                    }
                                }

                                for (int l = 0; l < sprites.length; l++) {
                                    if (sprites[l] == null) {
                                        continue;
                                    }
                                    switch (sprites[l].type) {
                                        case 0:
                                        case 10: {
                                            if (lastMenuKey != -1 && sprites[lastMenuKey] != null && sprites[lastMenuKey].alive) {
                                                // Damage is dealt only while galaxyActive is set,
                                                // and the flag is cleared before the hit, so each
                                                // setting allows one hit. The attachment and its
                                                // offset are still refreshed on every call.
                                                if (galaxyActive) {
                                                    galaxyActive = false;
                                                    sprites[lastMenuKey].hit((short) 4, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                }
                                                // Связываем пулю с целью
                                                galaxy.shotGrid[k][m].attached = true;
                                                galaxy.shotGrid[k][m].attachOffset = galaxy.y -
                                                        (sprites[lastMenuKey].y +
                                                        sizeTable[0][1] + sizeTable[0][3]);
                                            } else {
                                                galaxy.shotGrid[k][m].attached = false;
                                            }
                                            break;
                                        }

                                        case 9: {
                                            if (lastMenuKey != -1 && sprites[lastMenuKey] != null && sprites[lastMenuKey].alive) {
                                                if (galaxyActive) {
                                                    galaxyActive = false;
                                                    sprites[lastMenuKey].hit((short) 4, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                }
                                                // Связываем пулю с целью
                                                galaxy.shotGrid[k][m].attached = true;
                                                galaxy.shotGrid[k][m].attachOffset = galaxy.y -
                                                        (sprites[l].y +
                                                        Enemy.spriteHeight((short) sprites[l].type, sprites[l].frame) / 2);
                                            } else {
                                                galaxy.shotGrid[k][m].attached = false;
                                            }

                                            break;
                                        }

                                        default:
                                            if (lastMenuKey != -1 && sprites[lastMenuKey] != null && sprites[lastMenuKey].alive) {
                                                if (galaxyActive) {
                                                    galaxyActive = false;
                                                    sprites[lastMenuKey].hit((short) 4, galaxy.powerLevel, galaxy.shotGrid[k][m].variant);
                                                }
                                                // Связываем пулю с целью
                                                galaxy.shotGrid[k][m].attached = true;
                                                galaxy.shotGrid[k][m].attachOffset = galaxy.y -
                                                        (sprites[lastMenuKey].y + Enemy.spriteHeight((short) sprites[lastMenuKey].type, sprites[lastMenuKey].frame));
                                            } else {
                                                galaxy.shotGrid[k][m].attached = false;
                                            }

                                            break;
                                    }
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }
    }
   
}
