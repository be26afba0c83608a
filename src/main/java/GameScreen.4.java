import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. stage is the single progress counter: checkStageComplete tests each stage's
 * target and advanceStage moves it on.
 */
public final class GameScreen extends Canvas implements Runnable, GameData
{
    public static int screenWidth;
    public static int screenHeight;//to specify the screen's width and height

    //fire key state and pause flag
    public boolean firePressed = false;
    public boolean isPaused = false;
    public static ChickenInvaders game; //reference to the Main MIDlet
    private Thread gameThread;//thread for running the game
    public Font smallFont;
    public Font font;
    public Font largeFont;

    //game states
    public byte nextState = 0;
    public byte gameState = 0;

    //boolean values for various game states
    public boolean canAdvance = true;
    private boolean formationsHidden = false;
    private boolean overlayShown = false;
    private boolean galaxyActive = false;
    private boolean autoExit = false;
    private boolean canContinue = true;

    //some other variables used for game activity
    public PlayerShip galaxy;
    public Enemy[] sprites;
    public BonusShip bonusShip;
    /**
     * Fixed at 18: at most 18 drops exist at once.
     */
    public Enemy2[] enemies = new Enemy2[18];
    public Vector shots = new Vector();
    public int score = 0;//game score
    public int bonus = 0;
    public int difficulty = 0;//difficulty level of the game
    private int energy = 0;//energy used by the player during the game
    private byte frame;//to control the current frame
    public byte cycleCount = 0;

    /**
     * Starts at -1; the first level is 0, and saving only happens from stage 1 on.
     */
    public byte stage = -1;//current stage at which the game is
    public int count;
    public int rowCount;
    public int columnCount;
    private boolean cleared2 = false;
    private boolean introDone = true;

    //arrays used for various features
    public int[] xPositions;
    public int[] yPositions;
    public byte groupCount;
    public byte[] formationDir;
    public byte[] directions;
    private boolean[] cleared;
    public int[] angles;

    //media classes
    private Graphics graphics;
    private Image backgroundImage;
    public Image alienImage;
    public SoundPlayer actionHandler;

    //StringBuffer used
    public StringBuffer inputBuffer = new StringBuffer("");

    //String arrays used to contain data characters/strings
    public String[] alphabetRows = {"ABCDEFGHIJK", "LMNOPQRSTUV", "WXYZ"};

    //short values for indexes of name entering 2D array, time etc.
    public short cursorX;
    public short cursorY;
    public short charRow = 1;
    public short charColumn = 5;
    public long now = 0L;
    public long lastFireTime;
    public long elapsedTime = 0L;
    public byte fireTick = 0;
    public byte frameCounter = 0;
    public int blinkCounter;

    //layout and speed of the galaxy screen, indexed by stage / 10
    public short[] galaxyLayouts;
    public short[] galaxySpeeds;
    private boolean galaxyToggle;
    public Image galaxyImage;
    public Image loadingFrame;

    //vertical gap between two lines of text
    private byte lineGap;
    public static int lineHeight = 14;

    //text strings of the game
    public static String[] creditLines;

    /** 
     * Metod used for setting various colours of enemy based on the
     * current stage.
     */
    private void setEnemyColor(Enemy anEnemySprite1)
    {
        try
        {
            // Stages 40 to 99 subtract one, so colours repeat. Stage 35 gives 3 and stage 47 gives
            // 4 - 1 = 3. Stage 110 matches no branch and keeps the previous colour index.
            if (stage < 40)
                anEnemySprite1.colorIndex = stage / 10;
            else if (stage < 100)
                anEnemySprite1.colorIndex = stage / 10 - 1;
            else if (stage < 110)
                anEnemySprite1.colorIndex = 0;
            else if (stage > 110)
                anEnemySprite1.colorIndex = 55;
        }
        catch (Exception e)
        {
            System.out.println("err in setEnemyColor>>" + e);
        }
    }

    /** 
     * Method used for serting position of spawned enemies based on the
     * given mode.
     */
    private void setSpawnPosition(int modeP, int index)
    {
        // Each index fills two slots, index * 2 and index * 2 + 1, so the arrays need at least 2 *
        // (index + 1) entries. Modes outside 1 to 4 leave them untouched.
        switch (modeP)
        {
            case 1:
                // Offsets of one frame width and height from the screen centre place each pair in
                // one quadrant. Within a pair the two enemies get opposite directions.
                xPositions[index * 2] = screenWidth / 2 -
                    Enemy.frameWidth((short)1, 0) / 2 -
                    Enemy.frameWidth((short)1, 0) / 2;
                yPositions[index * 2] = screenHeight / 2 -
                    Enemy.frameHeight((short)1, 0) / 2 -
                    Enemy.frameHeight((short)1, 0) / 2;
                xPositions[index * 2 + 1] = screenWidth / 2 -
                    Enemy.frameWidth((short)1, 0) / 2 -
                    Enemy.frameWidth((short)1, 0) / 2;
                yPositions[index * 2 + 1] = screenHeight / 2 -
                    Enemy.frameHeight((short)1, 0) / 2 +
                    Enemy.frameHeight((short)1, 0) / 2;
                angles[index * 2] = 180;
                angles[index * 2 + 1] = 90;
                directions[index * 2] = 1;
                directions[index * 2 + 1] = -1;
                break;
            case 2:
                xPositions[index * 2] = screenWidth / 2 -
                    Enemy.frameWidth((short)1, 0) / 2 -
                    Enemy.frameWidth((short)1, 0) / 2;
                yPositions[index * 2] = screenHeight / 2 -
                    Enemy.frameHeight((short)1, 0) / 2 +
                    Enemy.frameHeight((short)1, 0) / 2;
                xPositions[index * 2 + 1] = screenWidth / 2 -
                    Enemy.frameWidth((short)1, 0) / 2 -
                    Enemy.frameWidth((short)1, 0) / 2;
                yPositions[index * 2 + 1] = screenHeight / 2 -
                    Enemy.frameHeight((short)1, 0) / 2 -
                    Enemy.frameHeight((short)1, 0) / 2;
                angles[index * 2] = 360;
                angles[index * 2 + 1] = 90;
                directions[index * 2] = -1;
                directions[index * 2 + 1] = 1;
                break;
            case 3:
                xPositions[index * 2] = screenWidth / 2 -
                    Enemy.frameWidth((short)1, 0) / 2 +
                    Enemy.frameWidth((short)1, 0) / 2;
                yPositions[index * 2] = screenHeight / 2 -
                    Enemy.frameHeight((short)1, 0) / 2 +
                    Enemy.frameHeight((short)1, 0) / 2;
                xPositions[index * 2 + 1] = screenWidth / 2 -
                    Enemy.frameWidth((short)1, 0) / 2 +
                    Enemy.frameWidth((short)1, 0) / 2;
                yPositions[index * 2 + 1] = screenHeight / 2 -
                    Enemy.frameHeight((short)1, 0) / 2 -
                    Enemy.frameHeight((short)1, 0) / 2;
                angles[index * 2] = 0;
                angles[index * 2 + 1] = 270;
                directions[index * 2] = 1;
                directions[index * 2 + 1] = -1;
                break;
            case 4:
                xPositions[index * 2] = screenWidth / 2 -
                    Enemy.frameWidth((short)1, 0) / 2 +
                    Enemy.frameWidth((short)1, 0) / 2;
                yPositions[index * 2] = screenHeight / 2 -
                    Enemy.frameHeight((short)1, 0) / 2 -
                    Enemy.frameHeight((short)1, 0) / 2;
                xPositions[index * 2 + 1] = screenWidth / 2 -
                    Enemy.frameWidth((short)1, 0) / 2 +
                    Enemy.frameWidth((short)1, 0) / 2;
                yPositions[index * 2 + 1] = screenHeight / 2 -
                    Enemy.frameHeight((short)1, 0) / 2 +
                    Enemy.frameHeight((short)1, 0) / 2;
                angles[index * 2] = 180;
                angles[index * 2 + 1] = 270;
                directions[index * 2] = -1;
                directions[index * 2 + 1] = 1;
        }
    }

    /** 
     * Method used for checking if the stage is completed.
     */
    private void checkStageComplete()
    {
        // Each case advances only once its own kill or landing target is met, and almost all also
        // require cleared2. Stages without a case never advance here. A break to label23 leaves
        // the whole check.
        label23:
        {
            switch (stage)
            {
                case 0:
                case 40:
                case 90:
                case 120:
                    if (cleared2)
                    {
                        // The frame is left alone while gameState is 5.
                        if (gameState != 5)
                            frame = 0;
                        advanceStage();
                        break label23;
                    }
                    break;
                case 1:
                case 11:
                case 21:
                case 31:
                case 51:
                case 61:
                case 71:
                case 81:
                case 101:
                case 111:
                    if ((cleared2) && (Enemy.killed >= 32))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 2:
                case 35:
                case 115:
                    // Stops at the first formation that is not cleared. The advance can only
                    // happen on the last index, once every formation is cleared and every
                    // direction entry has landed.
                    for (int i = 0; i < cleared.length; i++)
                    {
                        if (!cleared[i])
                            break label23;
                        if ((cleared2) &&
                            (i == cleared.length - 1) &&
                            (Enemy.landed == formationDir.length))
                            advanceStage();
                    }

                    break;
                case 3:
                case 55:
                case 85:
                case 108:
                    if ((cleared2) && (Enemy.killed >= count))
                    {
                        advanceStage();
                        break label23;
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
                    if ((cleared2) && (Enemy.killed >= 64))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 5:
                case 53:
                case 62:
                case 88:
                    if ((cleared2) &&
                        (cleared[0]) &&
                        (angles[0] >= Enemy.landed))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 6:
                case 26:
                case 36:
                case 56:
                case 66:
                case 76:
                case 86:
                case 92:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                case 99:
                case 91:
                case 106:
                case 116:
                    if ((cleared2) && (Enemy.killed >= 75))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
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
                    if ((cleared2) && (Enemy.killed >= 96))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 8:
                    if ((cleared2) && (Enemy.killed >= sprites.length * 3))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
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
                    if ((cleared2) && (Enemy.killed >= 30))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 10:
                case 20:
                case 30:
                case 50:
                case 60:
                case 70:
                case 80:
                case 100:
                case 110:
                    if (cleared2)
                    {
                        // The frame counter doubles as a timer here: the two text lines show for
                        // 30 frames before the stage moves on.
                        if (frame < 30)
                        {
                            drawWrappedText(creditLines[67],
                                                graphics, 3,
                                                0, screenHeight / 2,
                                                (byte)2);
                            drawWrappedText(creditLines[68],
                                                graphics, 3,
                                                0, screenHeight / 2 + lineGap,
                                                (byte)1);
                            frame++;
                        }
                        else
                        {
                            frame = 0;
                            advanceStage();
                        }
                    }
                    break;
                case 12:
                case 82:
                    // On these stages, each time the kills reach a multiple of rowCount (short of
                    // the total rowCount * count) and 3 have landed, the aliens are laid out
                    // again. rowCount must be non-zero here or the modulo throws. Example:
                    // rowCount 12, count 4 means re-layouts at 12, 24 and 36 kills and the advance
                    // at 48.
                    if ((Enemy.killed > 0) &&
                        (Enemy.killed % rowCount == 0) &&
                        (Enemy.killed != rowCount * count) &&
                        (Enemy.landed == 3))
                    {
                        Enemy.landed = 0;
                        layoutAliens();
                        break label23;
                    }
                    if ((cleared2) && (Enemy.killed == rowCount * count))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 13:
                case 73:
                case 103:
                    if ((cleared2) &&
                        (Enemy.killed >= count * 6) &&
                        (Enemy.landed >= count))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 15:
                case 25:
                    if ((cleared2) && (Enemy.killed >= count))
                    {
                        new StringBuffer().
                            append("changing wave ").
                            append(Enemy.killed).
                            toString();
                        advanceStage();
                        break label23;
                    }
                    break;
                case 18:
                case 75:
                    if ((cleared2) && (cleared[0]) && (Enemy.landed == count))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 22:
                case 38:
                case 63:
                    if ((cleared2) &&
                        (Enemy.killed >= (count * columnCount)) &&
                        (Enemy.landed >= count))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 23:
                case 78:
                case 112:
                    if ((cleared2) && (Enemy.killed >= count))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 28:
                case 58:
                case 102:
                case 118:
                    if ((cleared2) &&
                        (Enemy.killed >= (count * columnCount)) &&
                        (Enemy.landed >= count))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 32:
                case 65:
                case 113:
                    if ((cleared2) && (Enemy.killed >= count))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 33:
                case 68:
                case 83:
                    if ((cleared2) && (Enemy.killed >= 6 * groupCount))
                    {
                        advanceStage();
                        break label23;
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
                    if ((cleared2) && (Enemy.killed >= 25))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 52:
                    if ((cleared2) && (Enemy.killed >= sprites.length * 2))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 72:
                    if ((cleared2) && (Enemy.killed >= 2 * count))
                    {
                        advanceStage();
                        break label23;
                    }
                    break;
                case 105:
                    if ((cleared2) && (Enemy.killed >= sprites.length))
                    {
                        advanceStage();
                        break label23;
                    }
            }
        }
    }

    /**
     * Moves on to the next stage. Every tenth stage the galaxy screen
     * is shown first; on the next call the stage itself is started.
     */
    private void advanceStage()
    {
        formationsHidden = true;
        // Stage 120 is the last one: finishing it restarts the game through startGame instead of
        // advancing.
        if (stage == 120)
        {
            startGame();
            return;
        }

        // Stage changes happen only while canContinue is false. formationsHidden is already set at
        // that point either way.
        if (!canContinue)
        {
            switch (stage)
            {
                // Stage 0 has no break: after resetting the ship it falls through, so the very
                // first stage also gets the galaxy screen.
                case 0:
                    galaxy.mode = 0;

                    PlayerShip.levelIndex = 0;
                    galaxy.bullets = new Bullet[10][5];

                case 10:
                case 20:
                case 30:
                case 40:
                case 50:
                case 60:
                case 70:
                case 80:
                case 90:
                case 100:
                case 110:
                    // Every tenth stage takes two calls. The first call flips the toggle on, shows
                    // the galaxy screen (nextState 13) and returns without changing the stage. The
                    // second call flips it off, clears bullets and shots, frees both images and
                    // increments stage.
                    galaxyToggle = (!galaxyToggle);
                    if (galaxyToggle)
                    {
                        try
                        {
                            if (galaxyImage == null)
                                galaxyImage = Image.createImage(
                                    "/galaxy.png");
                            if (loadingFrame == null)
                                loadingFrame = Image.createImage(
                                    "/planetStar.png");
                            nextState = 13;
                            galaxy.reset();
                            // Index is stage / 10, so stages 0 to 110 use entries 0 to 11. Both
                            // arrays need at least 12 entries.
                            galaxy.layout = galaxyLayouts[(stage / 10)];
                            galaxy.speed = galaxySpeeds[(stage / 10)];
                            firePressed = false;
                            galaxy.updating = false;
                            galaxy.scrollPos = galaxy.scrollLimit;
                            actionHandler.stopSound();
                            return;
                        }
                        catch (Exception e)
                        {
                            // If an image fails to load, this falls through to the pause and the
                            // level thread with the stage unchanged. The toggle stays on, so the
                            // next call takes the advancing branch.
                            System.out.
                                println(new StringBuffer().
                                          append("Err in loading the galaxy image").
                                          append(e).
                                          toString());
                        }

                    }
                    else
                    {
                        for (int i = 0; i < galaxy.bullets.length; i++)
                        {
                            for (int j = 0; j < galaxy.bullets[i].length; j++)
                                if (galaxy.bullets[i][j] != null)
                                    galaxy.bullets[i][j].active = false;
                        }

                        shots = new Vector();
                        nextState = 9;

                        galaxyImage = null;
                        loadingFrame = null;

                        cycleCount = (byte)(cycleCount + 1);

                        stage++;
                        System.gc();
                    }

                    isPaused = true;
                    break;
                // Stage 16 has no entry in checkStageComplete; the game jumps from 15 straight to
                // 17.
                case 15:
                    stage = 17;
                    break;
                default:
                    stage += 1;
            }

            // The level is rebuilt on a separate thread while this thread resets the frame, assets
            // and state at once. isPaused stays true until initLevel returns, so the game loop
            // holds until the new level exists. Nothing is saved while stage is still below 1.
            new Thread()
            {
                public final void run()
                {
                    if (stage >= 1)
                        saveGame(false);

                    setPaused(GameScreen.this, false);
                    initLevel();
                    isPaused = false;
                }
            }
            .start();
            frame = 0;

            loadScreenAssets(2, 0);

            gameState = 0;
        }
    }

    /**
     * Draws the name entry screen with the typed name, the letter grid
     * and a blinking cursor.
     */
    private void drawMenu(Graphics g)
    {
        try
        {
            // Subtraction binds tighter than >>, so this halves the spare width and centres the
            // grid. Eleven letters plus ten spaces are as wide as the spaced row strings drawn
            // below.
            int leftPad = screenWidth -
                              measureText(new StringBuffer().
                                              append(alphabetRows[0]).
                                              append("          ").toString(),
                                          (byte)2) >> 1;

            g.drawImage(backgroundImage, 0, 0, 0);

            drawWrappedText(inputBuffer.toString(), g, 3, 0, screenHeight >> 2,
                                (byte)2);
            // The text arrow shows 4 frames out of 5 and the letter box 5 out of 8. The counter
            // wraps after 100 so it stays small.
            if (blinkCounter % 5 < 4)
            {
                // The arrow turns to "<" once the name holds 5 characters.
                if (inputBuffer.length() < 5)
                    drawWrappedText(">", g, 2,
                                        (screenWidth >> 1) -
                                        measureText(inputBuffer.toString(),
                        (byte)2) / 2 + measureText(inputBuffer.toString(),
                        (byte)2),
                                        screenHeight >> 2, (byte)2);
                else
                {
                    drawWrappedText("<", g, 2,
                                        (screenWidth >> 1) -
                                        measureText(inputBuffer.toString(),
                        (byte)2) / 2 + measureText(inputBuffer.toString(),
                        (byte)2),
                                        screenHeight >> 2, (byte)2);
                }

            }

            // The cursor x adds the width of the letters before charColumn plus one space for
            // each, matching the spaced rows. charColumn must stay within the row: row 2 has only
            // 4 letters, so columns above 3 make substring throw. The catch then only prints it.
            cursorX = (short)(leftPad +
                              measureText(alphabetRows[charRow].substring(0,
                    charColumn), (byte)2) +
                              measureText(" ", (byte)2) * charColumn);

            // Rows are drawn lineHeight * 2 apart, and cursorY uses the same step.
            cursorY = (short)((screenHeight >> 1) +
                              charRow * lineHeight * 2);

            if (blinkCounter % 8 < 5)
            {
                g.setColor(16711680);

                // The appended digit 1 widens the box beyond the single letter.
                g.drawRect(cursorX - 1, cursorY,
                           measureText(new StringBuffer().
                                           append(alphabetRows[charRow].
                        substring(charColumn, charColumn + 1)).append(1).
                           toString(), (byte)2), lineHeight + 3);
            }
            blinkCounter += 1;
            if (blinkCounter > 100)
                blinkCounter = 0;

            drawWrappedText("A B C D E F G H I J K", g, 2,
                                leftPad, screenHeight >> 1, (byte)2);

            drawWrappedText("L M N O P Q R S T U V", g, 2,
                                leftPad, (screenHeight >> 1) + lineHeight * 2,
                                (byte)2);

            drawWrappedText("W X Y Z", g, 2,
                                leftPad, (screenHeight >> 1) + lineHeight * 4,
                                (byte)2);

            drawWrappedText("OK", g, 2,
                                2, screenHeight - lineHeight - 4, (byte)2);

            drawWrappedText("<<", g, 2,
                                screenWidth - measureText("<<<", (byte)2),
                                screenHeight - lineHeight - 4, (byte)2);
        }
        catch (Exception e)
        {
            Exception err = e;
            e.printStackTrace();
        }
    }

    /**
     * method used for arranging and layout of the enemy invaders on the
     *front screen.
     */
    private void layoutAliens()
    {
        // The indexes below go up to 47, so sprites must hold at least 48 enemies. Even indexes
        // use mode 0 and odd ones mode 3.
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i].reset();
            sprites[i].index = i;
            if (i % 2 == 0)
                sprites[i].mode = 0;
            else
                sprites[i].mode = 3;
        }

        // row a
        sprites[0].x = -(Enemy.frameWidth((short)1, 0) * 2);
        // Rows sit two frame heights apart above the alien image. Example: screenHeight 320, image
        // 40 high, frame 16 high gives rows at 184, 152, 120 and 88.
        sprites[0].y = screenHeight - alienImage.getHeight() -
                       Enemy.frameHeight((short)1, 0) * 6;
        for (int i = 1; i < 12; i++)
        {
            sprites[i].x = sprites[(i - 1)].x -
                           Enemy.frameWidth((short)1, 0) -
                           Enemy.frameWidth((short)1, 0) / 3;
            sprites[i].y = sprites[(i - 1)].y - 0;
        }
        // row b
        sprites[12].x = screenWidth +
                        Enemy.frameWidth((short)1, 0) * 2;
        sprites[12].y = screenHeight - alienImage.getHeight() -
                        Enemy.frameHeight((short)1, 0) * 6 -
                        Enemy.frameHeight((short)1, 0) * 2;
        for (int i = 13; i < 24; i++)
        {
            sprites[i].x = sprites[(i - 1)].x +
                           Enemy.frameWidth((short)1, 0) +
                           Enemy.frameWidth((short)1, 0) / 3;
            sprites[i].y = sprites[(i - 1)].y - 0;
        }
        // row c
        sprites[24].x = -(Enemy.frameWidth((short)1, 0) * 2);
        sprites[24].y = screenHeight - alienImage.getHeight() -
                        Enemy.frameHeight((short)1, 0) * 6 -
                        Enemy.frameHeight((short)1, 0) * 4;
        for (int i = 25; i < 36; i++)
        {
            sprites[i].x = sprites[(i - 1)].x -
                           Enemy.frameWidth((short)1, 0) -
                           Enemy.frameWidth((short)1, 0) / 3;
            sprites[i].y = sprites[(i - 1)].y - 0;
        }

        // row d
        sprites[36].x = screenWidth + Enemy.frameWidth((short)1, 0) * 2;
        sprites[36].y = screenHeight - alienImage.getHeight() -
                        Enemy.frameHeight((short)1, 0) * 6 -
                        Enemy.frameHeight((short)1, 0) * 6;
        for (int i = 37; i < 48; i++)
        {
            sprites[i].x = sprites[(i - 1)].x +
                           Enemy.frameWidth((short)1, 0) +
                           Enemy.frameWidth((short)1, 0) / 3;
            sprites[i].y = sprites[(i - 1)].y - 0;
        }
    }

    /**
     * Adds points to the score, weighted by the difficulty.
     */
    public final void addPoints(int points)
    {
        // Difficulty 1 triples the points. Any difficulty other than 0 or 1 adds nothing.
        switch (difficulty)
        {
            case 0:
                score += points;
                break;
            case 1:
                score += points * 3;
                break;
        }
    }

    /**
     * Fires on a timer while the fire key is held and cools the weapon
     * down once a second.
     */
    private void updateTimers()
    {
        now = System.currentTimeMillis();

        // A shot needs both the per-level interval from spawnTable column 1 (milliseconds) and at
        // least 4 frames since the last shot.
        if ((now - lastFireTime >= spawnTable[PlayerShip.levelIndex][1]) &&
            (frameCounter >= 4))
        {
            frameCounter = 0;
            lastFireTime = now;
            drainEnergy();
        }

        now = System.currentTimeMillis();
        // Energy recovers once per second, independent of firing.
        if (now - elapsedTime >= 1000L)
        {
            elapsedTime = now;
            rechargeEnergy();
        }
    }

    /**
     * Fires a shot while the ship may fire; every second shot adds to the
     * used energy, and above 1000 the ship is exhausted.
     */
    private void drainEnergy()
    {
        if ((!galaxy.exhausted) && (!isPaused) && (galaxy.state != 1))
        {
            galaxyActive = true;
            galaxy.firing = true;

            // fireTick alternates, so only every second shot adds the spawnTable column 2 cost.
            // With a cost of 50, energy first exceeds 1000 after 21 charges (42 shots), is clamped
            // to 1000 and the ship is exhausted.
            fireTick = (byte)(fireTick + 1);
            if (fireTick > 1)
            {
                fireTick = 0;
                energy += spawnTable[PlayerShip.levelIndex][2];
            }
            if (energy > 1000)
            {
                energy = 1000;
                galaxy.exhausted = true;
                // An exhausted ship is forced out of firing both through the key handler and by
                // clearing the fire flag.
                onKey(1);
                firePressed = false;
            }
            else
            {
                galaxy.update();
            }

        }
        else
        {
            // When the ship may not fire, the fire key is treated as released.
            keyReleased(-20);
            galaxy.firing = false;
        }
    }

    /** 
     * Lowers the used energy; once it is back to zero the ship may fire again.
     */
    private void rechargeEnergy()
    {
        // The exhausted flag clears only when energy drops to zero. From 1000 that takes 17
        // seconds: 16 steps reach 40, and the 17th sets 0.
        if (energy > 60)
        {
            energy -= 60;
        }
        else
        {
            energy = 0;
            galaxy.exhausted = false;
        }
    }

    /**
     * Damages the enemies and removes the shots that overlap the screen,
     * and on every tenth stage advances the bonus ship.
     */
    public final void checkCollisions()
    {
        // Every living enemy that overlaps the screen loses 1 point of damage per call.
        for (int i2 = 0; i2 < sprites.length; i2++)
            if ((sprites[i2] != null) && (sprites[i2].alive) &&
                (isOverlappingScreen(sprites[i2].x, sprites[i2].y,
                              Enemy.frameWidth((short)sprites[i2].kind,
                                               sprites[i2].variant),
                              Enemy.frameHeight((short)sprites[i2].kind,
                                                sprites[i2].variant))))
                sprites[i2].damage(1);
        for (int i2 = 0; i2 < sprites.length; i2++)
            if (sprites[i2] != null)
            {
                for (int k = 0; k < sprites[i2].bullets.length; k++)
                    if ((sprites[i2].bullets[k] != null) &&
                        (sprites[i2].bullets[k].active) &&
                        (isOverlappingScreen(sprites[i2].x, sprites[i2].y,
                                      Enemy.frameWidth((short)sprites[i2].kind,
                                                       sprites[i2].variant),
                                      Enemy.frameHeight((short)sprites[i2].kind,
                                                        sprites[i2].variant))))
                        sprites[i2].bullets[k] = null;
            }
        // The bonus ship moves only on stages that are multiples of 10. All its aliens are marked
        // on each call.
        if ((bonusShip != null) && (stage % 10 == 0))
        {
            bonusShip.advance(1);
            for (int k = 0; k < bonusShip.aliens.size(); k++)
            {
                Alien al = (Alien)bonusShip.aliens.elementAt(k);
                al.marked = true;
            }
        }
    }

    /**
     * Puts a new drop at the given position into the first free slot.
     */
    public final void spawnBullet(int droppedx, int droppedy, byte dropType)
    {
        // Only the first free slot (null or inactive) is filled; setting i2 to the length ends the
        // loop. With all 18 slots busy the drop is discarded.
        for (int i2 = 0; i2 < enemies.length; i2++)
        {
            if ((enemies[i2] == null) || (!enemies[i2].active))
            {
                enemies[i2] = new Enemy2(droppedx,
                                         droppedy,
                                         dropType,
                                         (byte)0,
                                         this);

                i2 = enemies.length;
            }
        }
    }
}
