import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that owns the enemy pool and drives wave spawning from the current stage.
 */
public final class GameScreen extends Canvas implements Runnable, GameData
{
    /**
     * Screen size shared by every spawn position calculation.
     */
    public static int screenWidth;
    public static int screenHeight;
    public boolean isPaused = false;

    public static ChickenInvaders game;
    private Thread gameThread;

    public Font smallFont;
    public Font font;
    public Font largeFont;

    public byte gameState = 0;
    public boolean canAdvance = true;
    public boolean running = true;
    private boolean anyActive = false;
    private boolean autoExit = false;
    private boolean needsRedraw = false;
    private boolean active2 = true;

    /**
     * This is the enemy pool. Trickle stages leave slots null until first use. Formation stages
     * address group g, member n at g * columnCount + n, so the pool must hold groupCount *
     * columnCount entries.
     */
    public Enemy[] sprites;
    public int level = 0;
    private int aliveCount = 0;
    public byte stage = -1;
    public int count;
    public int rowCount;
    public int columnCount;
    public int formationKind = 0;
    public int[] xPositions;
    public int[] yPositions;
    public byte groupCount;
    public byte[] formationDir;
    public byte[] directions;
    /**
     * Counts respawned groups in the stage 13, 22 and 28 families and feeds kind and step.
     */
    public byte spawnCounter;
    /**
     * One flag per group, rebuilt or consumed by the formation cases.
     */
    private boolean[] cleared;
    /**
     * The meaning depends on the stage. It holds re-entry counters, group end slots, vertical
     * offsets or the last group index.
     */
    public int[] angles;
    private Image bombImage;
    private Image cornerImage;
    private Image backgroundImage;
    private Image backImage;
    public Image alienImage;
    /**
     * Frame counter that throttles trickle spawns. Most cases reset it only when a spawn succeeds.
     */
    private int animTick = 0;

    // Spawns and recycles enemies according to the wave pattern of the current stage.
    private void spawnWaves()
    {
        // One case handles each wave pattern. Every case ends in return or break and nothing
        // follows the switch, so the two are equivalent, and unlisted stages spawn nothing.
        switch (stage)
        {
            case 3:
            case 55:
            case 85:
            case 108:
                aliveCount = 0;
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx] != null && (sprites[idx].state == 0 || sprites[idx].state == 1))
                    {
                        aliveCount++;
                    }
                }
                // Live enemies (state 0 or 1) plus kills are compared with the wave size, so no
                // more than count enemies are ever in play or dead. Null slots are skipped because
                // they were never created.
                if (Enemy.deadCount + aliveCount >= count)
                {
                    return;
                }
                animTick++;
                anyActive = false;
                // animTick is not reset at 15 and wraps only at 30, so a spawn happens every 15
                // ticks: at 15, 30, 45 and so on.
                if (animTick == 15)
                {
                    anyActive = true;
                }
                else if (animTick >= 30)
                {
                    anyActive = true;
                    animTick = 0;
                }
                if (anyActive)
                {
                    // This is a first-fit scan. It creates an Enemy in the first empty slot or
                    // revives the first unlocked state-4 one, and setting idx to sprites.length
                    // stops after one. If nothing is free, this tick's spawn is lost.
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            sprites[idx] = new Enemy(this, (byte) 2);
                            idx = sprites.length;
                        }
                        else if (!sprites[idx].locked && sprites[idx].state == 4)
                        {
                            sprites[idx].reset();
                            idx = sprites.length;
                        }
                    }
                    return;
                }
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
                for (int idx = 0; idx < cleared.length; idx++)
                {
                    cleared[idx] = false;
                }
                for (int idx = 0; idx < groupCount; idx++)
                {
                    for (int slot = idx * columnCount; slot < columnCount * (idx + 1); slot++)
                    {
                        // Formation cases read state without a null check, so every slot of every
                        // group must already hold an Enemy. A group is flagged only when its last
                        // slot is reached without a live member.
                        if (sprites[slot].state != 4)
                        {
                            break;
                        }
                        if (slot == columnCount * (idx + 1) - 1)
                        {
                            cleared[idx] = true;
                        }
                    }
                }
                for (int idx = 0; idx < groupCount; idx++)
                {
                    // angles[idx] counts re-entries per group, and a group re-enters only while
                    // the count is below 2.
                    if (cleared[idx] && angles[idx] < 2)
                    {
                        int slot = idx * columnCount;
                        for (int n = 0; n < columnCount; n++, slot++)
                        {
                            sprites[slot].reset();
                            // Only enemies whose kind is 55 are rerolled, and only below stage
                            // 110. About 5 in 1000 keep kind 55, and the rest are recoloured by
                            // setEnemyColor. Other kinds keep whatever reset() left.
                            if (stage < 110 && sprites[slot].kind == 55)
                            {
                                if (randomInRange(0, 1000) < 5)
                                {
                                    sprites[slot].kind = 55;
                                }
                                else
                                {
                                    setEnemyColor(sprites[slot]);
                                }
                            }
                            sprites[slot].step++;
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            sprites[slot].angle = xPositions[idx];
                            sprites[slot].speed = yPositions[idx];
                            // Even groups enter from the left and odd groups from the right, with
                            // members two widths apart. For example, with width 20 and columnCount
                            // 8, group 0 runs from x -320 (n 0) to -40 (n 7). Group 2 adds
                            // (2/2*8/4)*20*2 = 80 more. Members stay off-screen on the left only
                            // while n < 8.
                            if (idx % 2 == 0)
                            {
                                sprites[slot].x = -((8 - n) * Enemy.getWidth((short) 1, 0) + idx / 2 * columnCount / 4 * Enemy.getWidth((short) 1, 0)) * 2;
                                sprites[slot].y = yPositions[idx] - Enemy.getHeight((short) 1, 0);
                            }
                            else
                            {
                                sprites[slot].x = screenWidth + (n * Enemy.getWidth((short) 1, 0) + idx / 2 * columnCount / 4 * Enemy.getWidth((short) 1, 0)) * 2;
                                sprites[slot].y = yPositions[idx] - Enemy.getHeight((short) 1, 0);
                            }
                        }
                        angles[idx]++;
                    }
                }
                return;
            case 7:
            case 17:
            case 27:
            case 37:
            case 57:
            case 67:
            case 77:
            case 87:
            case 107:
            case 117:
                for (int idx = 0; idx < cleared.length; idx++)
                {
                    cleared[idx] = false;
                }
                for (int idx = 0; idx < groupCount; idx++)
                {
                    for (int slot = idx * columnCount; slot < columnCount * (idx + 1); slot++)
                    {
                        if (sprites[slot].state != 4)
                        {
                            break;
                        }
                        if (slot == columnCount * (idx + 1) - 1)
                        {
                            cleared[idx] = true;
                        }
                    }
                }
                for (int idx = 0; idx < groupCount; idx++)
                {
                    // Groups in this family may re-enter while the count is below 3.
                    if (cleared[idx] && angles[idx] < 3)
                    {
                        int slot = idx * columnCount;
                        for (int n = 0; n < columnCount; n++, slot++)
                        {
                            sprites[slot].reset();
                            if (stage < 110 && sprites[slot].kind == 55)
                            {
                                if (randomInRange(0, 1000) < 5)
                                {
                                    sprites[slot].kind = 55;
                                }
                                else
                                {
                                    setEnemyColor(sprites[slot]);
                                }
                            }
                            sprites[slot].step++;
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            sprites[slot].angle = xPositions[idx];
                            sprites[slot].speed = yPositions[idx];
                            // Groups 0-3 enter from the left, each two widths nearer the edge than
                            // the one before. Groups 4 and up enter from the right with members
                            // one width apart. For example, with width 20 and height 16, group 0
                            // member 0 sits at x -140 and y anchor + 32, and group 3 member 0 at x
                            // -20 and y anchor + 80.
                            if (idx < 4)
                            {
                                sprites[slot].x = -((6 - idx * 2) * Enemy.getWidth((short) 1, 0)) - (n + 1) * Enemy.getWidth((short) 1, 0);
                                sprites[slot].y = yPositions[idx] + (idx + 2) * Enemy.getHeight((short) 1, 0);
                            }
                            else
                            {
                                sprites[slot].x = screenWidth + (idx - 4) * 2 * Enemy.getWidth((short) 1, 0) + n * Enemy.getWidth((short) 1, 0);
                                sprites[slot].y = yPositions[idx] + (9 - idx) * Enemy.getHeight((short) 1, 0);
                            }
                        }
                        angles[idx]++;
                    }
                }
                return;
            case 9:
            case 19:
            case 29:
            case 39:
            case 59:
            case 69:
            case 79:
            case 89:
            case 109:
            case 119:
                aliveCount = 0;
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx] != null && (sprites[idx].state == 0 || sprites[idx].state == 1))
                    {
                        aliveCount++;
                    }
                }
                // This family uses a fixed cap of 30 rather than count.
                if (Enemy.deadCount + aliveCount >= 30)
                {
                    return;
                }
                animTick++;
                // animTick resets only when a slot is found. When the pool is full, a spawn is
                // retried on every later tick.
                if (animTick >= 8)
                {
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            animTick = 0;
                            sprites[idx] = new Enemy(this, (byte) 5);
                            // The x range keeps the whole enemy inside the screen width, and it
                            // starts two heights above the top.
                            sprites[idx].x = randomInRange(0, screenWidth - Enemy.getWidth((short) 5, sprites[idx].level));
                            sprites[idx].y = -Enemy.getHeight((short) 5, sprites[idx].level) * 2;
                            idx = sprites.length;
                        }
                        else if (!sprites[idx].locked && sprites[idx].state == 4)
                        {
                            animTick = 0;
                            sprites[idx].reset();
                            sprites[idx].x = randomInRange(0, screenWidth - Enemy.getWidth((short) 5, sprites[idx].level));
                            sprites[idx].y = -Enemy.getHeight((short) 5, sprites[idx].level) * 2;
                            idx = sprites.length;
                        }
                    }
                    return;
                }
                break;
            case 2:
            case 35:
            case 115:
                for (int idx = 0; idx < groupCount; idx++)
                {
                    int slot = idx * columnCount;
                    for (; slot < columnCount * (idx + 1); slot++)
                    {
                        // A member counts as done when it is in phase 6 or in state 4. The flags
                        // are not reset at entry; line 331 clears each one only after its group
                        // respawns.
                        if (sprites[slot].phase != 6 && sprites[slot].state != 4)
                        {
                            break;
                        }
                        if (slot == columnCount * (idx + 1) - 1)
                        {
                            cleared[idx] = true;
                        }
                    }
                }
                for (int idx = 0; idx < groupCount; idx++)
                {
                    if (cleared[idx] && Enemy.spawnedCount < count)
                    {
                        // Enemy.spawnedCount counts groups spawned and also indexes formationDir,
                        // so formationDir needs at least count entries.
                        setSpawnPosition(formationDir[Enemy.spawnedCount], idx);
                        int slot = idx * columnCount, n = 0;
                        for (; n < columnCount; n++, slot++)
                        {
                            sprites[slot] = new Enemy(this, (byte) 1);
                            if (n == 0)
                            {
                                sprites[slot].kind = 5;
                            }
                            else if (n == 1)
                            {
                                sprites[slot].kind = 6;
                            }
                            else if (randomInRange(0, 1000) < 5)
                            {
                                sprites[slot].kind = 55;
                            }
                            // This runs after the first two members got kinds 5 and 6, so stage
                            // 115 overrides them too.
                            if (stage == 115)
                            {
                                sprites[slot].kind = 55;
                            }
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            sprites[slot].angle = formationDir[Enemy.spawnedCount];
                            sprites[slot].x = screenWidth + (n + 1) * Enemy.getWidth((short) 1, 0);
                            sprites[slot].y = 0;
                        }
                        Enemy.spawnedCount++;
                        cleared[idx] = false;
                    }
                }
                return;
            case 6:
            case 26:
            case 36:
            case 56:
            case 66:
            case 76:
            case 86:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 106:
            case 116:
                aliveCount = 0;
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx] != null && (sprites[idx].state == 0 || sprites[idx].state == 1))
                    {
                        aliveCount++;
                    }
                }
                // This family caps at 75 enemies and spawns every 3 ticks.
                if (Enemy.deadCount + aliveCount >= 75)
                {
                    return;
                }
                animTick++;
                if (animTick >= 3)
                {
                    switch (stage)
                    {
                        case 91:
                        case 92:
                        case 93:
                        case 94:
                        case 95:
                        case 96:
                        case 97:
                        case 98:
                        case 99:
                            // aliveCount is reused here as the enemy type. That is only possible
                            // because it was already compared against the cap above and is
                            // recounted on the next call.
                            aliveCount = 11;
                            break;
                        case 6:
                        case 26:
                        case 36:
                        case 56:
                        case 66:
                        case 76:
                        case 86:
                        case 106:
                        case 116:
                            aliveCount = 4;
                            break;
                    }

                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        anyActive = false;
                        if (sprites[idx] == null)
                        {
                            animTick = 0;
                            sprites[idx] = new Enemy(this, (byte) aliveCount);
                            anyActive = true;
                        }
                        else if (!sprites[idx].locked && sprites[idx].state == 4)
                        {
                            animTick = 0;
                            sprites[idx].reset();
                            anyActive = true;
                        }
                        if (anyActive)
                        {
                            // Enemy.spawnedCount is read here but not advanced. It selects the
                            // entry edge and is also copied into the enemy. Values 0-5 mean top,
                            // left, right, beyond the top-right corner, beyond the top-left corner
                            // and bottom. Any other value keeps the position that construction or
                            // reset() gave.
                            sprites[idx].needsRedraw = Enemy.spawnedCount;
                            switch (Enemy.spawnedCount)
                            {
                                case 0:
                                    sprites[idx].x = randomInRange(Enemy.getWidth((short) (byte) aliveCount, sprites[idx].level), screenWidth);
                                    sprites[idx].y = -Enemy.getHeight((short) (byte) aliveCount, sprites[idx].level) * 2;
                                    break;
                                case 1:
                                    sprites[idx].x = -Enemy.getWidth((short) (byte) aliveCount, sprites[idx].level) * 2;
                                    // Subtracting PlayerShip.height keeps side entries above the
                                    // bottom strip the ship occupies.
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.getHeight((short) (byte) aliveCount, sprites[idx].level) - PlayerShip.height);
                                    break;
                                case 2:
                                    sprites[idx].x = screenWidth + Enemy.getWidth((short) (byte) aliveCount, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.getHeight((short) (byte) aliveCount, sprites[idx].level) - PlayerShip.height);
                                    break;
                                case 3:
                                    sprites[idx].x = screenWidth + randomInRange(0, 200);
                                    sprites[idx].y = -randomInRange(0, 300);
                                    break;
                                case 4:
                                    sprites[idx].x = -randomInRange(0, 200);
                                    sprites[idx].y = -randomInRange(0, 300);
                                    break;
                                case 5:
                                    sprites[idx].x = randomInRange(0, screenWidth - Enemy.getWidth((short) (byte) aliveCount, sprites[idx].level));
                                    sprites[idx].y = screenHeight + Enemy.getHeight((short) (byte) aliveCount, sprites[idx].level) * 2;
                                    break;
                            }
                            idx = sprites.length;
                        }
                    }
                    return;
                }
                break;
            case 13:
            case 73:
            case 103:
            {
                int idx, slot;
                for (idx = 0; idx < cleared.length; idx++)
                {
                    cleared[idx] = false;
                }
                idx = 0;
                slot = 0;
                while (idx < groupCount)
                {
                    for (; slot < idx * 6 + 6; slot++)
                    {
                        if (sprites[slot].state != 4)
                        {
                            break;
                        }
                        if (slot == idx * 6 + 5)
                        {
                            cleared[idx] = true;
                        }
                    }
                    // This jumps slot to the next group's start whether the inner loop finished or
                    // stopped at a live enemy. Groups in this case are fixed at six slots and do
                    // not use columnCount.
                    slot = ++idx * 6;
                }
                for (int k = 0; k < sprites.length; k++)
                {
                    // Every sprite is visited, so cleared must have at least ceil(sprites.length /
                    // 6) entries.
                    if (cleared[k / 6])
                    {
                        sprites[k].reset();
                        if (k % 6 == 0)
                        {
                            spawnCounter++;
                        }
                        if (randomInRange(0, 1000) < 5)
                        {
                            sprites[k].kind = 55;
                        }
                        else
                        {
                            // spawnCounter rises once per respawned group, so kind cycles through
                            // 0-7 and step counts full cycles. For example, spawnCounter 11 gives
                            // kind 3 and step 1.
                            sprites[k].kind = spawnCounter % 8;
                            sprites[k].step = spawnCounter / 8;
                        }
                        sprites[k].index = k;
                        sprites[k].frame = randomInRange(0, 3);
                        sprites[k].y = -Enemy.getHeight((short) 1, 0);
                        // The group anchor and drift values are drawn at the group's first slot,
                        // before the other five members read them. All six therefore share one
                        // fresh anchor.
                        if (k % 6 == 0)
                        {
                            // The anchor falls in the middle half of the screen. For example, a
                            // width of 240 gives 60 to 180.
                            xPositions[k / 6] = randomInRange(screenWidth / 4, screenWidth * 3 / 4);
                            yPositions[k / 6] = randomInRange(screenHeight / 4, screenHeight * 3 / 4);
                            // The drift sign is a coin flip, and the magnitude comes from
                            // randomInRange(2, 5).
                            formationDir[k / 6] = (byte) (randomInRange(0, 1) == 0 ? randomInRange(2, 5) : -randomInRange(2, 5));
                            directions[k / 6] = (byte) (randomInRange(0, 1) == 0 ? randomInRange(2, 5) : -randomInRange(2, 5));
                            Enemy.spawnedCount++;
                        }
                        sprites[k].angle = xPositions[k / 6];
                        sprites[k].speed = yPositions[k / 6];
                        sprites[k].x = randomInRange(0, screenWidth - Enemy.getWidth((short) 1, 0));
                    }
                }
                return;
            }
            case 15:
                aliveCount = 0;
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx] != null && (sprites[idx].state == 0 || sprites[idx].state == 1))
                    {
                        aliveCount++;
                    }
                }
                if (Enemy.deadCount + aliveCount >= count)
                {
                    return;
                }
                animTick++;
                if (animTick >= 40)
                {
                    // Because spawnX lies between one width and screenWidth minus one width, and x
                    // is spawnX minus a width, x spans 0 to screenWidth - 2 widths. For example,
                    // with screen 240 and width 30, x runs from 0 to 180.
                    int spawnX = randomInRange(Enemy.getWidth((short) 6, 0), screenWidth - Enemy.getWidth((short) 6, 0));
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            animTick = 0;
                            sprites[idx] = new Enemy(this, (byte) 6);
                            sprites[idx].setPosition(spawnX - Enemy.getWidth((short) 6, 0), screenHeight + Enemy.getHeight((short) 6, 0) * 2, 0);
                            // delayTable is indexed by stage, so it needs at least stage + 1
                            // entries.
                            sprites[idx].timer = randomInRange(0, delayTable[stage]);
                            sprites[idx].index = idx;
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            animTick = 0;
                            sprites[idx].reset();
                            sprites[idx].setPosition(spawnX - Enemy.getWidth((short) 6, 0), screenHeight + Enemy.getHeight((short) 6, 0) * 2, 0);
                            sprites[idx].timer = randomInRange(0, delayTable[stage]);
                            sprites[idx].index = idx;
                            idx = sprites.length;
                        }
                    }
                    return;
                }
                break;
            case 18:
            case 75:
                for (int idx = 0; idx < cleared.length; idx++)
                {
                    cleared[idx] = false;
                }
                for (int idx = 0; idx < groupCount; idx++)
                {
                    int slot = idx * columnCount;
                    for (; slot < columnCount * (idx + 1); slot++)
                    {
                        // A member counts as done in phase 3 or in state 4.
                        if (sprites[slot].phase != 3 && sprites[slot].state != 4)
                        {
                            break;
                        }
                        if (slot == columnCount * (idx + 1) - 1)
                        {
                            cleared[idx] = true;
                        }
                    }
                }
                for (int idx = 0; idx < groupCount; idx++)
                {
                    if (cleared[idx] && Enemy.spawnedCount < count)
                    {
                        int slot = idx * columnCount;
                        xPositions[idx] = (screenWidth - Enemy.getWidth((short) 1, 0)) / 2;
                        yPositions[idx] = (screenHeight - Enemy.getWidth((short) 1, 0)) / 2;
                        formationDir[idx] = (byte) Enemy.spawnedCount;
                        // In this case angles[idx] is the vertical offset from the centre anchor,
                        // half the screen width less one enemy width.
                        angles[idx] = screenWidth / 2 - Enemy.getWidth((short) 1, 0);
                        for (int n = 0; n < columnCount; n++, slot++)
                        {
                            sprites[slot] = new Enemy(this, (byte) 1);
                            setEnemyColor(sprites[slot]);
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            // The group count picks one of four entries: left above centre, left
                            // below, right above and right below. With count above 4, groups from
                            // the fifth on keep their constructor positions.
                            switch (Enemy.spawnedCount)
                            {
                                case 0:
                                    sprites[slot].angle = 270;
                                    sprites[slot].speed = 1;
                                    // This uses the absolute slot, so each later group starts
                                    // columnCount widths further out. For example, slot 5 gives x
                                    // = -6 widths.
                                    sprites[slot].x = -(slot + 1) * Enemy.getWidth((short) 1, 0);
                                    sprites[slot].y = yPositions[idx] - angles[idx];
                                    break;
                                case 1:
                                    sprites[slot].angle = 810;
                                    sprites[slot].speed = -1;
                                    sprites[slot].x = -(slot + 1) * Enemy.getWidth((short) 1, 0);
                                    sprites[slot].y = yPositions[idx] + angles[idx];
                                    break;
                                case 2:
                                    sprites[slot].angle = 990;
                                    sprites[slot].speed = -1;
                                    sprites[slot].x = screenWidth + slot * Enemy.getWidth((short) 1, 0);
                                    sprites[slot].y = yPositions[idx] - angles[idx];
                                    break;
                                case 3:
                                    sprites[slot].angle = 90;
                                    sprites[slot].speed = 1;
                                    sprites[slot].x = screenWidth + slot * Enemy.getWidth((short) 1, 0);
                                    sprites[slot].y = yPositions[idx] + angles[idx];
                                    break;
                            }
                        }
                        cleared[idx] = false;
                        Enemy.spawnedCount++;
                    }
                }
                return;
            case 22:
            case 38:
            case 63:
                if (Enemy.spawnedCount < count)
                {
                    for (int idx = 0; idx < cleared.length; idx++)
                    {
                        cleared[idx] = false;
                    }
                    // Detection runs over rowCount groups while the rebuild indexes cleared by idx
                    // / columnCount across all sprites. cleared must therefore cover
                    // sprites.length / columnCount entries.
                    for (int idx = 0; idx < rowCount; idx++)
                    {
                        for (int slot = idx * columnCount; slot < columnCount * (idx + 1); slot++)
                        {
                            if (sprites[slot].state != 4)
                            {
                                break;
                            }
                            if (slot == columnCount * (idx + 1) - 1)
                            {
                                cleared[idx] = true;
                            }
                        }
                    }
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (cleared[idx / columnCount])
                        {
                            sprites[idx] = new Enemy(this, (byte) 1);
                            if (idx % columnCount == 0)
                            {
                                spawnCounter++;
                            }
                            if (randomInRange(0, 1000) < 5)
                            {
                                sprites[idx].kind = 55;
                            }
                            else
                            {
                                sprites[idx].kind = spawnCounter % 8;
                                sprites[idx].step = spawnCounter / 8;
                            }
                            if (stage > 110)
                            {
                                sprites[idx].kind = 55;
                            }
                            sprites[idx].index = idx;
                            sprites[idx].frame = randomInRange(0, 3);
                            if (idx % columnCount == 0)
                            {
                                xPositions[idx / columnCount] = randomInRange(screenWidth / 4, screenWidth * 3 / 4);
                                yPositions[idx / columnCount] = randomInRange(screenHeight / 4, screenHeight * 3 / 4) - Enemy.getHeight((short) 1, 0);
                                // angles here receives the current formationKind for each new
                                // group.
                                angles[idx / columnCount] = formationKind;
                                Enemy.spawnedCount++;
                            }
                            sprites[idx].angle = xPositions[idx / columnCount];
                            sprites[idx].speed = yPositions[idx / columnCount];
                            sprites[idx].x = randomInRange(0, screenWidth - Enemy.getWidth((short) 1, 0));
                            sprites[idx].y = -Enemy.getHeight((short) 1, 0);
                        }
                    }
                    return;
                }
                break;
            case 23:
            case 78:
            case 112:
                aliveCount = 0;
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx] != null && (sprites[idx].state == 0 || sprites[idx].state == 1))
                    {
                        aliveCount++;
                    }
                }
                if (Enemy.deadCount + aliveCount >= count)
                {
                    return;
                }
                animTick++;
                anyActive = false;
                // This tests for exactly 10 and then resets, giving one spawn every 10 ticks.
                if (animTick == 10)
                {
                    anyActive = true;
                    animTick = 0;
                }
                if (anyActive)
                {
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            sprites[idx] = new Enemy(this, (byte) 7);
                            sprites[idx].x = -Enemy.getWidth((short) 7, sprites[idx].level);
                            // The y band starts below backImage and leaves room for the enemy, the
                            // ship and alienImage at the bottom, so both images must be loaded.
                            sprites[idx].y = randomInRange(backImage.getHeight(), screenHeight - Enemy.getHeight((short) 7, sprites[idx].level) - PlayerShip.height - alienImage.getHeight());
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            sprites[idx].reset();
                            sprites[idx].x = -Enemy.getWidth((short) 7, sprites[idx].level);
                            sprites[idx].y = randomInRange(backImage.getHeight(), screenHeight - Enemy.getHeight((short) 7, sprites[idx].level) - PlayerShip.height - alienImage.getHeight());
                            idx = sprites.length;
                        }
                    }
                    return;
                }
                break;
            case 25:
                aliveCount = 0;
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx] != null && (sprites[idx].state == 0 || sprites[idx].state == 1))
                    {
                        aliveCount++;
                    }
                }
                if (Enemy.deadCount + aliveCount >= count)
                {
                    return;
                }
                animTick++;
                if (animTick >= 40)
                {
                    int spawnX = randomInRange(Enemy.getWidth((short) 6, 0), screenWidth - Enemy.getWidth((short) 6, 0));
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            animTick = 0;
                            sprites[idx] = new Enemy(this, (byte) 6);
                            // This matches stage 15 except that enemies start two heights above
                            // the top.
                            sprites[idx].setPosition(spawnX - Enemy.getWidth((short) 6, 0), -(Enemy.getHeight((short) 6, 0) * 2), 0);
                            sprites[idx].timer = randomInRange(0, delayTable[stage]);
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            animTick = 0;
                            sprites[idx].reset();
                            sprites[idx].setPosition(spawnX - Enemy.getWidth((short) 6, 0), -(Enemy.getHeight((short) 6, 0) * 2), 0);
                            sprites[idx].timer = randomInRange(0, delayTable[stage]);
                            idx = sprites.length;
                        }
                    }
                    return;
                }
                break;
            case 28:
            case 58:
            case 102:
            case 118:
                if (Enemy.spawnedCount < count)
                {
                    for (int idx = 0; idx < cleared.length; idx++)
                    {
                        cleared[idx] = false;
                    }
                    for (int idx = 0; idx < groupCount; idx++)
                    {
                        for (int slot = idx * columnCount; slot < columnCount * (idx + 1); slot++)
                        {
                            if (sprites[slot].state != 4)
                            {
                                break;
                            }
                            if (slot == columnCount * (idx + 1) - 1)
                            {
                                cleared[idx] = true;
                            }
                        }
                    }
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (cleared[idx / columnCount])
                        {
                            sprites[idx] = new Enemy(this, (byte) 1);
                            if (idx % columnCount == 0)
                            {
                                spawnCounter++;
                            }
                            if (randomInRange(0, 1000) < 5)
                            {
                                sprites[idx].kind = 55;
                            }
                            else
                            {
                                sprites[idx].kind = spawnCounter % 8;
                                sprites[idx].step = spawnCounter / 8;
                            }
                            if (stage == 118)
                            {
                                sprites[idx].kind = 55;
                            }
                            sprites[idx].index = idx;
                            sprites[idx].frame = randomInRange(0, 3);
                            sprites[idx].y = -Enemy.getHeight((short) 1, 0);
                            if (idx % columnCount == 0)
                            {
                                xPositions[idx / columnCount] = randomInRange(screenWidth / 4, screenWidth * 3 / 4);
                                yPositions[idx / columnCount] = randomInRange(screenHeight / 4, screenHeight * 3 / 4);
                                formationDir[idx / columnCount] = (byte) (randomInRange(0, 1) == 0 ? randomInRange(2, 5) : -randomInRange(2, 5));
                                directions[idx / columnCount] = (byte) (randomInRange(0, 1) == 0 ? randomInRange(2, 5) : -randomInRange(2, 5));
                                Enemy.spawnedCount++;
                            }
                            sprites[idx].angle = xPositions[idx / columnCount];
                            sprites[idx].speed = yPositions[idx / columnCount];
                            sprites[idx].x = randomInRange(0, screenWidth - Enemy.getWidth((short) 1, 0));
                        }
                    }
                    return;
                }
                break;
            case 32:
            case 65:
            case 113:
                // This case stops on kills alone. Between kills it revives at most one state-4
                // enemy per call, with no tick throttle.
                if (Enemy.deadCount >= count)
                {
                    return;
                }
                aliveCount = 0;
                // No null check is made here, so every slot must already hold an Enemy.
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx].state == 0 || sprites[idx].state == 1)
                    {
                        aliveCount++;
                    }
                }
                if (aliveCount + Enemy.deadCount < count)
                {
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx].state == 4)
                        {
                            sprites[idx].reset();
                            setEnemyColor(sprites[idx]);
                            sprites[idx].index = idx;
                            sprites[idx].frame = randomInRange(0, 4);
                            sprites[idx].variant = randomInRange(0, 4);
                            // The variant picks the edge: 0 left, 1 right, 2 above and 3 below.
                            // Any other value keeps the position reset() left. Sizes use the
                            // enemy's own type and level.
                            switch (sprites[idx].variant)
                            {
                                case 0:
                                    sprites[idx].x = -Enemy.getWidth((short) sprites[idx].type, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.getHeight((short) sprites[idx].type, sprites[idx].level));
                                    break;
                                case 1:
                                    sprites[idx].x = screenWidth + Enemy.getWidth((short) sprites[idx].type, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.getHeight((short) sprites[idx].type, sprites[idx].level));
                                    break;
                                case 2:
                                    sprites[idx].x = randomInRange(0, screenWidth);
                                    sprites[idx].y = -Enemy.getHeight((short) sprites[idx].type, sprites[idx].level) * 2;
                                    break;
                                case 3:
                                    sprites[idx].x = randomInRange(0, screenWidth);
                                    sprites[idx].y = screenHeight + Enemy.getHeight((short) sprites[idx].type, sprites[idx].level) * 2;
                                    break;
                            }
                            idx = sprites.length;
                        }
                    }
                    return;
                }
                break;
            case 8:
            case 52:
            case 105:
            {
                // In this case angles[] holds each group's exclusive end slot, so group g covers
                // angles[g-1] to angles[g]-1, and group 0 starts at slot 0. With angles = {4, 9,
                // 15}, the groups are slots 0-3, 4-8 and 9-14. cleared.length decides how many
                // groups are scanned.
                int idx = 0;
                for (int slot = 0; slot < cleared.length; slot++)
                {
                    for (; idx < angles[slot]; idx++)
                    {
                        if (sprites[idx].state != 4)
                        {
                            break;
                        }
                        if (idx == angles[slot] - 1)
                        {
                            cleared[slot] = true;
                        }
                    }
                    // The next scan resumes at this group's end boundary even if the break stopped
                    // early, so a live enemy never shifts the next group's start.
                    idx = angles[slot];
                }
                int slot = 0;
                for (int k = 0; k < cleared.length; k++)
                {
                    // slot equals the group's first index here, because line 925 moves it to
                    // angles[k] after every group. Only the first member's isReady() decides
                    // whether the whole group may respawn.
                    if (cleared[k] && !sprites[slot].isReady())
                    {
                        for (; slot < angles[k]; slot++)
                        {
                            sprites[slot].reset();
                            if (randomInRange(0, 1000) < 5)
                            {
                                sprites[slot].kind = 55;
                            }
                            else
                            {
                                sprites[slot].kind = k;
                            }
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            sprites[slot].variant++;
                            sprites[slot].angle = screenWidth / 2 - Enemy.getWidth((short) 1, 0) / 2;
                            sprites[slot].speed = screenHeight / 2 - Enemy.getHeight((short) 1, 0) / 2;
                            // This offset uses the absolute slot rather than the position within
                            // the group, so later groups start further right of their xPositions
                            // anchor.
                            sprites[slot].x = xPositions[k] + Enemy.getWidth((short) 1, 0) * slot;
                            sprites[slot].y = yPositions[k];
                        }
                        // Here a flag is cleared only after its group respawns. A flagged group
                        // whose first member is ready stays flagged and is tried again on a later
                        // call.
                        cleared[k] = false;
                    }
                    slot = angles[k];
                }
                return;
            }
            case 33:
            case 68:
            case 83:
                // Each run builds the six slots after the group that angles[0] names and then
                // stores the new group index back in angles[0]. With angles[0] = 1 it fills slots
                // 12-17 and leaves angles[0] = 2. No cleared check gates this, so sprites must
                // have room for angles[0]*6 + 12 entries.
                for (int i = angles[0] * 6 + 6, j = 0, len = i + 6; i < len; i++)
                {
                    sprites[i] = new Enemy(this, (byte) 1);
                    setEnemyColor(sprites[i]);
                    sprites[i].index = i;
                    sprites[i].frame = randomInRange(0, 3);
                    if (i % 6 == 0)
                    {
                        xPositions[i / 6] = randomInRange(screenWidth / 6, screenWidth * 3 / 4);
                        yPositions[i / 6] = 0;
                        formationDir[i / 6] = 0;
                        if (stage == 33)
                        {
                            directions[i / 6] = 2;
                        }
                        else if (stage == 68)
                        {
                            directions[i / 6] = 4;
                        }
                        else if (stage == 83)
                        {
                            directions[i / 6] = 5;
                        }
                        angles[0] = i / 6;
                    }
                    sprites[i].angle = xPositions[i / 6];
                    sprites[i].speed = yPositions[i / 6];
                    // Within group g the members are placed as follows. 6g and 6g+3 drop from the
                    // top at the group's x. 6g+2 and 6g+4 rise on the left edge at screenHeight
                    // and screenHeight + 2h. 6g+1 and 6g+5 rise on the right edge at screenHeight
                    // and screenHeight + 4h, since j is advanced only by the left members.
                    if (i % 3 == 0)
                    {
                        sprites[i].x = xPositions[i / 6];
                        sprites[i].y = -Enemy.getHeight((short) 1, 0);
                    }
                    else if (i % 2 == 0)
                    {
                        sprites[i].x = 0;
                        sprites[i].y = screenHeight + Enemy.getHeight((short) 1, 0) * j * 2;
                        j++;
                    }
                    else
                    {
                        sprites[i].x = screenWidth - Enemy.getWidth((short) 1, 0);
                        sprites[i].y = screenHeight + Enemy.getHeight((short) 1, 0) * j * 2;
                    }
                }
                break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                aliveCount = 0;
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx] != null && (sprites[idx].state == 0 || sprites[idx].state == 1))
                    {
                        aliveCount++;
                    }
                }
                if (Enemy.deadCount + aliveCount >= 25)
                {
                    return;
                }
                animTick++;
                if (animTick >= 10)
                {
                    // This family spawns type 12 every 10 ticks up to 25 enemies. Unlike stage 6,
                    // side entries are not kept above the ship.
                    aliveCount = 12;
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        anyActive = false;
                        if (sprites[idx] == null)
                        {
                            animTick = 0;
                            sprites[idx] = new Enemy(this, (byte) aliveCount);
                            anyActive = true;
                        }
                        else if (!sprites[idx].locked && sprites[idx].state == 4)
                        {
                            animTick = 0;
                            sprites[idx].reset();
                            anyActive = true;
                        }
                        if (anyActive)
                        {
                            sprites[idx].needsRedraw = Enemy.spawnedCount;
                            switch (Enemy.spawnedCount)
                            {
                                case 0:
                                    sprites[idx].x = randomInRange(Enemy.getWidth((short) (byte) aliveCount, sprites[idx].level), screenWidth);
                                    sprites[idx].y = -Enemy.getHeight((short) (byte) aliveCount, sprites[idx].level) * 2;
                                    break;
                                case 1:
                                    sprites[idx].x = -Enemy.getWidth((short) (byte) aliveCount, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.getHeight((short) (byte) aliveCount, sprites[idx].level));
                                    break;
                                case 2:
                                    sprites[idx].x = screenWidth + Enemy.getWidth((short) (byte) aliveCount, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.getHeight((short) (byte) aliveCount, sprites[idx].level));
                                    break;
                                case 3:
                                    sprites[idx].x = screenWidth + randomInRange(0, 200);
                                    sprites[idx].y = -randomInRange(0, 300);
                                    break;
                                case 4:
                                    sprites[idx].x = -randomInRange(0, 200);
                                    sprites[idx].y = -randomInRange(0, 300);
                                    break;
                                case 5:
                                    sprites[idx].x = randomInRange(0, screenWidth - Enemy.getWidth((short) (byte) aliveCount, sprites[idx].level));
                                    sprites[idx].y = screenHeight + Enemy.getHeight((short) (byte) aliveCount, sprites[idx].level) * 2;
                                    break;
                            }
                            idx = sprites.length;
                        }
                    }
                    return;
                }
                break;
            case 72:
                aliveCount = 0;
                for (int idx = 0; idx < sprites.length; idx++)
                {
                    if (sprites[idx] != null && (sprites[idx].state == 0 || sprites[idx].state == 1))
                    {
                        aliveCount++;
                    }
                }
                // Enemies arrive here in pairs, so the cap is count * 2.
                if (Enemy.deadCount + aliveCount >= count * 2)
                {
                    return;
                }
                animTick++;
                if (animTick >= 40)
                {
                    int spawnX = randomInRange(Enemy.getWidth((short) 6, 0), screenWidth - Enemy.getWidth((short) 6, 0));
                    // A random delay is drawn into animTick. Both placements below reset animTick
                    // to 0 before copying it, and line 1109 zeroes it again, so the next pair
                    // always waits a full 40 ticks.
                    animTick = randomInRange(0, delayTable[stage]);
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            animTick = 0;
                            sprites[idx] = new Enemy(this, (byte) 6);
                            sprites[idx].setPosition(spawnX - Enemy.getWidth((short) 6, 0), screenHeight + Enemy.getHeight((short) 6, 0) * 2, 1);
                            sprites[idx].timer = animTick;
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            animTick = 0;
                            sprites[idx].reset();
                            sprites[idx].setPosition(spawnX - Enemy.getWidth((short) 6, 0), screenHeight + Enemy.getHeight((short) 6, 0) * 2, 1);
                            sprites[idx].timer = animTick;
                            idx = sprites.length;
                        }
                    }
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            animTick = 0;
                            sprites[idx] = new Enemy(this, (byte) 6);
                            // The second enemy of the pair sits one width right of the first and
                            // uses setPosition mode 0, where the first uses mode 1.
                            sprites[idx].setPosition(spawnX, screenHeight + Enemy.getHeight((short) 6, 0) * 2, 0);
                            sprites[idx].timer = animTick;
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            animTick = 0;
                            sprites[idx].reset();
                            sprites[idx].setPosition(spawnX, screenHeight + Enemy.getHeight((short) 6, 0) * 2, 0);
                            sprites[idx].timer = animTick;
                            idx = sprites.length;
                        }
                    }
                    animTick = 0;
                    return;
                }
                break;
        }
    }
}
