import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable,
        GameData {

    public static int screenWidth;
    public static int screenHeight;

    public Enemy[] enemies;
    public BonusShip bonusShip;

    private int arcX = 0;
    private int aliveCount = 0;
    /**
     * Starts at -1, which matches no case, so updateState does nothing until a stage is set.
     */
    public byte stage = -1;

    public int count;
    public int rowCount;
    public int columnCount;

    public int[] xPositions;
    public int[] yPositions;

    public byte groupCount;
    public byte[] formationDir;
    public byte[] directions;

    private boolean[] cleared;
    public int angle;
    public int[] angles;

    private Graphics graphics;

    private Image backgroundImage;
    private Image bottomBarFront;
    private Image backImage;
    private Image hudRight;
    private Image backBuffer2;
    private Image fillImage;

    public int drawX = 0;
    public int drawY = 0;

    /**
     * Advances the current stage by one frame. The HUD stages also draw the boss health bar.
     * Nothing follows the switch, so "break" and "return" end the call the same way.
     */
    private void updateState() {
        switch (stage) {
            case 60:
            case 90: {
                // health bar percentage of the two boss parts
                arcX = backImage.getWidth() + 5 + hudRight.getWidth();
                // Both boss parts' pendingShot are summed but divided by enemies[0].maxHits only,
                // which must be nonzero. For example, 30 + 20 pending against maxHits 200 gives
                // 100 - 5000/200 = 75. Only the upper bound of 100 is clamped.
                aliveCount = 100 - (enemies[0].pendingShot + enemies[1].pendingShot) * 100 / (enemies[0].maxHits);
                if (aliveCount > 100)
                    aliveCount = 100;

                graphics.drawImage(backBuffer2, arcX, 0, 0);
                // Multiplying before dividing keeps integer precision. An 80-pixel fill at 75
                // draws 80*75/100 = 60 pixels.
                drawImageRegion(graphics, arcX, 0, fillImage, 0, 0, (fillImage
                        .getWidth() * aliveCount) / 100, fillImage.getHeight());
                drawX = backImage.getWidth() + 5 + hudRight.getWidth() + (backBuffer2.getWidth() / 2);
                drawY = 0;
                drawNumber(graphics, aliveCount, 0, false);
                // Draws a 6-pixel-wide slice of bottomBarFront starting at column 40, at the bar's
                // centre.
                drawImageRegion(graphics, drawX, drawY, bottomBarFront, 40, 0, 6, bottomBarFront.getHeight());
            }
            return;

            case 40:
            case 70:
            case 120:
            case 10:
            case 100: {
                // health bar percentage of the bonus ship; keeps the last value while there is none
                arcX = backImage.getWidth() + 5 + hudRight.getWidth();
                if (bonusShip != null)
                    aliveCount = 100 - bonusShip.hits * 100 / (bonusShip.maxHits);
                if (aliveCount > 100)
                    aliveCount = 100;

                graphics.drawImage(backBuffer2, arcX, 0, 0);
                drawImageRegion(graphics, arcX, 0, fillImage, 0, 0, (fillImage
                        .getWidth() * aliveCount) / 100, fillImage.getHeight());
                drawX = backImage.getWidth() + 5 + hudRight.getWidth() + (backBuffer2.getWidth() / 2);
                drawY = 0;
                drawNumber(graphics, aliveCount, 0, false);
                drawImageRegion(graphics, drawX, drawY, bottomBarFront, 40, 0, 6, bottomBarFront.getHeight());
            }
            return;

            case 0:
            case 30:
            case 80:
            case 20:
            case 50:
            case 110: {
                // health bar percentage of the boss
                arcX = backImage.getWidth() + 5 + hudRight.getWidth();
                aliveCount = 100 - enemies[0].pendingShot * 100 / (enemies[0].maxHits);
                if (aliveCount > 100)
                    aliveCount = 100;

                graphics.drawImage(backBuffer2, arcX, 0, 0);
                drawImageRegion(graphics, arcX, 0, fillImage, 0, 0, (fillImage
                        .getWidth() * aliveCount) / 100, fillImage.getHeight());
                drawX = backImage.getWidth() + 5 + hudRight.getWidth() + (backBuffer2.getWidth() / 2);
                drawY = 0;
                drawNumber(graphics, aliveCount, 0, false);
                drawImageRegion(graphics, drawX, drawY, bottomBarFront, 40, 0, 6, bottomBarFront.getHeight());
            }
            return;

            case 33:
            case 68:
            case 83: {
                // angles[0] serves as the index of the newest group. A new wave spawns once that
                // group has fallen 3 cell heights times directions/2. For example, cell height 16
                // and speed 4 give 96. Speeds below 2 give a threshold of 0.
                if (angles[0] < groupCount - 1)
                    if (yPositions[angles[0]] > (Enemy.cellHeight((short) 1, 0)) * 3 * (directions[angles[0]] / 2))
                        spawnWaves();
                // Every six consecutive slots share one group position, advanced once per frame at
                // the group's first slot, even if all six are null.
                for (int i = 0; i < enemies.length; i++) {
                    if ((i % 6) == 0) {
                        xPositions[i / 6] += formationDir[i / 6];
                        yPositions[i / 6] += directions[i / 6];
                    }
                    if (enemies[i] != null) {
                        enemies[i].x = xPositions[i / 6];
                        enemies[i].y = yPositions[i / 6];
                        if (enemies[i].state == 2) {
                            // Enemies in state 2 that leave the bottom are removed and counted in
                            // Enemy.killed.
                            if (enemies[i].posY > screenHeight) {
                                enemies[i] = null;
                                Enemy.killed++;
                            }
                        }
                    }
                }
            }
            break;

            case 5:
            case 53:
            case 88:
            case 62: {
                // angles[0] is used here as a timer, growing by groupCount per frame up to
                // Enemy.phase.
                if (angles[0] < Enemy.phase) {
                    angles[0] += groupCount;
                    yPositions[0] += directions[0];
                    // Each time the row scrolls past the top, it is reset one cell above the
                    // screen and a new row is spawned.
                    if (yPositions[0] > 0) {
                        yPositions[0] = -(Enemy.cellHeight((short) 1, 0));
                        // Swings the row centre across the screen. With width 240, cell width 16
                        // and cosFixed 128, this gives 120 + 104*128/255 = 172.
                        xPositions[0] = screenWidth / 2
                                + (((screenWidth / 2) - (Enemy.cellWidth((short) 1, 0)))
                                * cosFixed(angles[0] % 360)) / 255;
                        // Row length follows sine. With count 6 and sinFixed 128: 6*4*128/255 =
                        // 12, then 12/4 = 3, plus 1 = 4. The result is never below 1 and never
                        // above count + 1.
                        columnCount = Math.abs((count * 4 * sinFixed(angles[0] % 360)) / 255);
                        columnCount = (columnCount / 4);
                        columnCount++;
                        // Shifts left by half the row width so the row is centred on the computed
                        // x.
                        xPositions[0] -= (columnCount * (Enemy
                                .cellWidth((short) 1, 0))) / 2;
                        int j = 0;
                        // formationDir[0] is reused as the next free slot. It is reset to 0 past
                        // length - 1 - count. With at most count + 1 enemies per row, the last
                        // slot written is at most enemies.length - 1.
                        for (int i = formationDir[0]; i < columnCount + formationDir[0]; i++) {
                            enemies[i] = new Enemy(this, (byte) 1);
                            setEnemyColor(enemies[i]);
                            enemies[i].index = i;
                            enemies[i].variant = randomInRange(0, 3);
                            enemies[i].posX = xPositions[0]
                                    + (j * (Enemy.cellWidth((short) 1, 0)));
                            enemies[i].posY = -(Enemy
                                    .cellHeight((short) 1, 0));
                            j++;
                        }
                        formationDir[0] += columnCount;
                        if (formationDir[0] > (enemies.length - 1) - count)
                            formationDir[0] = 0;
                    }
                }
                // Unlike the falling-wave stages, enemies leaving the bottom here are dropped
                // without adding to Enemy.killed.
                for (int i = 0; i < enemies.length; i++)
                    if (enemies[i] != null)
                        if (enemies[i].posY > screenHeight) {
                            enemies[i] = null;
                        }
                // cleared[0] becomes true only if every non-null slot has mode 4, including when
                // all are null. It stays false for an empty array.
                cleared[0] = false;
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i] != null)
                        if ((enemies[i].mode) != 4)
                            break;
                    if (i == enemies.length - 1)
                        cleared[0] = true;
                }
            }
            return;

            case 2:
            case 35:
            case 115: {
                spawnWaves();
            }
            return;

            case 12:
            case 82: {
                // Every slot must be non-null here. aliveCount is reused as the group number:
                // index 0-11 is group 0, 12-23 is 1, 24-35 is 2. Only the bonus-ship HUD case,
                // without a ship, would show this leftover value.
                for (int i = 0; i < enemies.length; i++) {
                    aliveCount = (enemies[i].index < 12) ? 0 : (enemies[i].index < 24) ? 1
                            : (enemies[i].index < 36) ? 2 : 3;
                    switch (aliveCount) {
                        // Phase moves up one step when an enemy of the current group reaches state
                        // 3. Several steps can happen in one pass, since later groups are checked
                        // after earlier ones.
                        case 0:
                            if (Enemy.phase == 0) {
                                if ((enemies[i].state) == 3) {
                                    Enemy.phase = 1;
                                }
                            }
                            break;
                        case 1:
                            if (Enemy.phase == 1) {
                                if ((enemies[i].state) == 3) {
                                    Enemy.phase = 2;
                                }
                            }
                            break;
                        case 2:
                            if (Enemy.phase == 2) {
                                if ((enemies[i].state) == 3) {
                                    Enemy.phase = 3;
                                }
                            }
                            break;
                    }
                }
            }
            break;

            case 18:
            case 75: {
                spawnWaves();
            }
            return;

            case 3:
            case 6:
            case 9:
            case 15:
            case 19:
            case 23:
            case 29:
            case 32:
            case 36:
            case 39:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 55:
            case 59:
            case 65:
            case 69:
            case 72:
            case 76:
            case 78:
            case 79:
            case 85:
            case 89:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 106:
            case 108:
            case 109:
            case 112:
            case 116:
            case 119:
            case 56:
            case 66:
            case 86:
            case 113:
            case 26:
            case 25:
            case 91:
            case 92: {
                spawnWaves();
            }
            return;

            case 4:
            case 14:
            case 24:
            case 34:
            case 54:
            case 64:
            case 74:
            case 84:
            case 104:
            case 114: {
                spawnWaves();
                // All groups reverse together, judged by group 0's edge using columnCount cells as
                // the width.
                if ((xPositions[0] + (columnCount * (Enemy
                        .cellWidth((short) 1, 0)))) > screenWidth
                        || xPositions[0] < 0) {
                    for (int i = 0; i < groupCount; i++)
                        formationDir[i] = (byte) -formationDir[i];
                }

                // j walks enemies continuously, so slots 0 to groupCount*columnCount - 1 must all
                // be non-null.
                for (int i = 0, j = 0; i < groupCount; i++) {
                    xPositions[i] += formationDir[i];
                    yPositions[i] += directions[i];
                    for (int l = 0; l < columnCount; l++) {
                        enemies[j].x = xPositions[i];
                        enemies[j].y = yPositions[i];
                        j++;
                    }
                }
            }
            return;

            case 7:
            case 17:
            case 27:
            case 37:
            case 77:
            case 87:
            case 117:
            case 57:
            case 67:
            case 107: {
                spawnWaves();
                // This formation measures width as groupCount cells rather than columnCount.
                if ((xPositions[0] + (groupCount * (Enemy
                        .cellWidth((short) 1, 0)))) > screenWidth
                        || xPositions[0] < 0) {
                    for (int i = 0; i < groupCount; i++)
                        formationDir[i] = (byte) -formationDir[i];
                }

                for (int i = 0, j = 0; i < groupCount; i++) {
                    xPositions[i] += formationDir[i];
                    yPositions[i] += directions[i];
                    for (int l = 0; l < columnCount; l++) {
                        enemies[j].x = xPositions[i];
                        enemies[j].y = yPositions[i];
                        j++;
                    }
                }
            }
            return;

            case 1:
            case 21:
            case 31:
            case 51:
            case 71:
            case 81:
            case 101:
            case 11:
            case 111:
            case 61: {
                // Stages 1, 21, 61, 81 and 101 bounce on group 0. The others bounce on group 7, so
                // xPositions needs at least 8 entries.
                if ((stage - 1) % 20 == 0) {
                    if ((xPositions[0] + (groupCount * (Enemy
                            .cellWidth((short) 1, 0)))) > screenWidth
                            || xPositions[0] < 0) {
                        for (int i = 0; i < groupCount; i++)
                            formationDir[i] = (byte) -formationDir[i];
                    }
                } else if ((xPositions[7] + (groupCount * (Enemy
                        .cellWidth((short) 1, 0)))) > screenWidth
                        || xPositions[7] < 0) {
                    for (int i = 0; i < groupCount; i++)
                        formationDir[i] = (byte) -formationDir[i];
                }

                for (int i = 0, j = 0; i < groupCount; i++) {
                    xPositions[i] += formationDir[i];
                    yPositions[i] += directions[i];
                    for (int l = 0; l < columnCount; l++) {
                        enemies[j].x = xPositions[i];
                        enemies[j].y = yPositions[i];
                        j++;
                    }
                }
            }
            return;

            case 28:
            case 58:
            case 102:
            case 118: {
                spawnWaves();
                for (int i = 0; i < enemies.length; i++) {
                    // columnCount must be nonzero. Groups bounce between 20 and half the screen
                    // height, and between 20 and screenWidth - 40. Speed is re-drawn only when
                    // moving toward a bound, so a group already turning is not flipped back.
                    if ((i % columnCount) == 0) {
                        if (yPositions[i / columnCount] > (screenHeight / 2) && directions[i / columnCount] > 0)
                            directions[i / columnCount] = (byte) -randomInRange(
                                    2, 5);
                        else if (yPositions[i / columnCount] < 20 && directions[i / columnCount] < 0)
                            directions[i / columnCount] = (byte) randomInRange(
                                    2, 5);

                        if (xPositions[i / columnCount] > (screenWidth - 40) && formationDir[i / columnCount] > 0)
                            formationDir[i / columnCount] = (byte) -randomInRange(
                                    2, 5);
                        else if (xPositions[i / columnCount] < 20 && formationDir[i / columnCount] < 0)
                            formationDir[i / columnCount] = (byte) randomInRange(
                                    2, 5);

                        xPositions[i / columnCount] += formationDir[i
                                / columnCount];
                        yPositions[i / columnCount] += directions[i
                                / columnCount];
                    }
                    if (enemies[i] != null) {
                        enemies[i].x = xPositions[i / columnCount];
                        enemies[i].y = yPositions[i / columnCount];
                    }
                }

                // angles pause at multiples of 45 until a random restart
                for (int i = 0; i < groupCount; i++)
                    if ((angles[i] % 45) != 0 || randomInRange(0, 20) == 0) {
                        angles[i] += 5;
                        if (angles[i] > 360)
                            angles[i] = 0;
                    }
            }
            return;

            case 22:
            case 38:
            case 63: {
                spawnWaves();
                // Wraps to 0 rather than subtracting 360, so 358 + 5 gives 0, not 3.
                angle = angle + columnCount;
                if (angle > 360)
                    angle = 0;

                // Ring i checks all enemies of rings 0 to i. Once none of them is alive in state
                // 0, angles[i] shrinks by 5 per frame, down to columnCount*cellHeight/6.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount * (i + 1); j++) {
                        if (enemies[j] != null && (enemies[j].alive)
                                && (enemies[j].state) == 0) {
                            break;
                        } else {
                            if (j == (columnCount * (i + 1)) - 1) {
                                if (angles[j / columnCount] > columnCount
                                        * (Enemy.cellHeight((short) 1, 0)) / 6)
                                    angles[j / columnCount] -= 5;
                            }
                        }
                    }
                }
            }
            return;

            case 8:
            case 52:
            case 105: {
                spawnWaves();
                angle += 5;
                if (angle > 360)
                    angle = 0;
            }
            return;

            case 13:
            case 73:
            case 103: {
                // Waves keep spawning only while Enemy.phase is below count.
                if (Enemy.phase < count) {
                    spawnWaves();
                }
                for (int i = 0; i < enemies.length; i++) {
                    if ((i % 6) == 0) {
                        if (yPositions[i / 6] > (screenHeight / 2) && directions[i / 6] > 0)
                            directions[i / 6] = (byte) -randomInRange(2, 5);
                        else if (yPositions[i / 6] < 20 && directions[i / 6] < 0)
                            directions[i / 6] = (byte) randomInRange(2, 5);

                        if (xPositions[i / 6] > (screenWidth - 40) && formationDir[i / 6] > 0)
                            formationDir[i / 6] = (byte) -randomInRange(2, 5);
                        else if (xPositions[i / 6] < 20 && formationDir[i / 6] < 0)
                            formationDir[i / 6] = (byte) randomInRange(2, 5);

                        xPositions[i / 6] += formationDir[i / 6];
                        yPositions[i / 6] += directions[i / 6];
                    }
                    if (enemies[i] != null) {
                        // Only mode 0 enemies stay attached to their group's position.
                        if ((enemies[i].mode) == 0) {
                            enemies[i].x = xPositions[i / 6];
                            enemies[i].y = yPositions[i / 6];
                        }
                    }
                }
                // angles pause at multiples of 60 until a random restart
                for (int i = 0; i < angles.length; i++) {
                    // With a step of 10 from 0, multiples of 60 are hit exactly.
                    if ((angles[i] % 60) != 0 || randomInRange(0, 20) == 0) {
                        angles[i] += 10;
                        if (angles[i] > 360)
                            angles[i] = 0;
                    }
                }
            }
            break;
        }
    }
}
