import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Canvas that drives every screen from one loop, run as a thread: splash, menus, settings, name
 * entry, credits and gameplay. run() repaints, and paint() picks the screen by nextState; keys are
 * dispatched by nextState too. A screen is switched by loading its images with loadScreenAssets
 * and then setting nextState.
 *
 * It owns the level state: the enemy pool for the current stage, per-group formation data, the
 * player and the pickups, and it drives wave spawning from the current stage. stage is the single
 * progress counter: checkStageComplete tests each stage's target and advanceStage moves it on. The
 * collision code reads the GameData tables without qualification.
 *
 * Each frame is drawn into a shared back buffer and then copied to the screen. Screen size and the
 * game reference are static, so other classes can read them without an instance. Language, game
 * state and high scores persist in the RMS stores "CILang", "CIData" and "CIScore".
 */
public final class GameScreen extends Canvas implements Runnable, GameData {

    public static int screenWidth;
    public static int screenHeight;

    public static ChickenInvaders game;

    private Thread gameThread;

    public Font smallFont;
    public Font largeFont;
    public Font font;

    public boolean firing = false;
    public boolean isPaused = false;
    public byte nextState = 0;
    public byte gameState = 0;
    public boolean effectsOn = true;
    public boolean soundReady = true;

    private boolean formationsHidden = false;
    private boolean anyActive = false;
    private boolean beamDamageReady = false;
    private boolean autoExit = false;
    private boolean canContinue = true;
    private boolean pausedFromPlay = false;
    private boolean soundPlayerPending = true;

    public PlayerShip player;
    public Enemy[] sprites;
    public BonusShip bonusShip;
    public Enemy2[] pickups = new Enemy2[18];
    public EnemyShot currentShot;
    public Vector shots = new Vector();

    public int score = 0;
    public int bonus = 0;
    public int difficulty = 0;
    public int language = 0;
    public int languageIndex = 0;
    private int arcX = 0;
    private int arcY = 0;
    private int heat = 0;
    private int bgOffset = 0;
    private int bannerHeight = 0;
    private int aliveCount = 0;
    public short shipDirection = 0;
    private byte frame;
    private byte delay = 0;
    private byte difficulty2 = 0;
    public byte cycleCount = 0;
    public byte stage = -1;
    public int count;
    public int rowCount;
    public int columnCount;
    public int formationKind = 0;
    private boolean stageCleared = false;
    private boolean introDone = true;
    public boolean musicOn = true;
    public int[] xPositions;
    public int[] yPositions;
    public byte groupCount;
    public byte[] formationDir;
    public byte[] directions;
    public byte spawnCounter;
    private boolean[] cleared;

    private StringBuffer lineBuffer = new StringBuffer();
    private String word = new String();
    private int spaceIndex = -1;
    private int menuIndex;
    private int optionCursor;
    private int menuItemIndex;
    private int optionRow;
    private int highlightOption;
    private int margin = 5;
    private int editMode = 0;

    public int angle;
    public int[] angles;

    private Font font2;
    private int loadProgress = 0;
    private byte splashFrames = 30;
    private byte introFrames = 30;
    private int scrollOffsetA = 0;

    private int scrollOffsetB = 0;
    private int lineX = 0;
    private byte lineCount;

    private int creditsY;
    private int wrapOffset = 0;

    private Graphics graphics;
    private static Image backBuffer = null;
    private Image companyLogo;
    private Image cursorImage;
    private Image optionLabels;
    private Image menuButton;
    private Image footerImage;
    private Image buttonImage;
    private Image continueLabel;
    private Image newMissionLabel;
    private Image tickButton;
    private Image plainButtonSmall;
    private Image levelLabel;
    private Image splashImage;
    private Image skipLabel;
    private Image backgroundImage;
    private Image scoreDigits;
    private Image counterDigits;
    private Image hudLeft;
    private Image hudRight;
    private Image heatBar;
    public Image bottomBar;
    private Image progressBar;
    private Image fillImage;

    private int spawnTimer = 0;

    public SoundPlayer soundPlayer;

    private Image scrollCursor;

    private long sleepMs = 0;
    private long sleepDelta = 0;
    private long frameTime;
    private long frameStart = 0;
    private long frameEnd = 0;
    /**
     * 55 ms per frame is about 18 frames per second, and run() tunes sleepMs toward it.
     */
    private int targetFrameMs = 55;

    public StringBuffer inputBuffer = new StringBuffer("");

    public String[] alphabetRows = new String[]{"ABCDEFGHIJK", "LMNOPQRSTUV", "WXYZ"};

    public short cursorX;
    public short cursorY;
    /**
     * The letter cursor starts on row 1, column 5 of alphabetRows, which is the letter Q.
     */
    public short charRow = 1;
    public short charColumn = 5;

    public long now = 0;
    public long lastFireTime;
    public long elapsedTime = 0;

    public byte fireTick = 0;
    public int targetEnemy = -1;
    public int digitIndex = 0;
    public int[] digits = new int[10];

    public int drawX = 0;
    public int drawY = 0;
    public int digitPosition = 0;
    public int drawnValue = 0;
    private boolean firstKey = true;
    public byte frameCounter = 0;

    public String[][] scoreRows = null;
    public Random random = new Random();
    public int difficultyCursor = 0;
    public int chosenDifficulty = 0;
    public int blinkCounter = 0;
    public short[] mapNodeX = new short[]{213, 185, 106, 144, 62, 36, 116, 75, 202, 130, 60, 26};
    public short[] mapNodeY = new short[]{76, 112, 167, 193, 182, 110, 110, 140, 168, 234, 230, 216};
    private boolean galaxyToggle = false;
    public Image galaxyImage = null;
    public Image planetImage = null;

    private byte titleLineHeight;
    private byte bodyLineHeight;
    private String creditsText = null;
    public Font titleFont;
    public Font bodyFont;
    private byte maxLines;
    private byte visibleRows = 0;
    private boolean canMoveRight = false;
    private boolean canMoveLeft = false;

    public int firstRow = 0;
    public int actionCount = 0;
    public boolean initialized = false;
    public static String[] texts;

    public static int textRows;
    public static int lineHeight = 14;

    public GameScreen(ChickenInvaders game) {
        this.setFullScreenMode(true);
        // game is static, so this assignment is shared by every GameScreen instance.
        this.game = game;
        this.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineCount = 0;
        this.initFonts();
        this.createScoreDatabase();
        this.applySoundSetting(1);
        // The progress bar images are loaded before nextState becomes -2, because the -2 branch of
        // paint draws them with no null check.
        this.loadScreenAssets(-2, this.gameState);
        this.nextState = -2;
        System.out.println("" + this.getWidth() + "_" + this.getHeight());
        // The logical screen is fixed at 240 by 299 whatever getWidth and getHeight report. paint
        // blacks out everything below 299.
        screenWidth = 240;
        this.screenHeight = 299;
        this.creditsY = screenHeight;
        // The loop thread starts last so that its first paint already sees the fonts, images and
        // sizes.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public final void run() {
        // This loop never ends and does not read soundReady. An interrupted sleep is only logged, and
        // the loop goes on.
        while (true) {
            this.frameStart = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            Thread.yield();

            try {
                Thread.sleep(this.sleepMs);
            } catch (Exception e) {
                System.err.println("main::run\n" + e);
            }

            // Pauza se postupno prilagođava da okvir traje oko targetFrameMs
            this.frameEnd = System.currentTimeMillis();
            this.frameTime = this.frameEnd - this.frameStart;
            // The measured time includes the sleep, and only half the error is applied each frame
            // so the delay settles instead of swinging. With the 55 ms target, a 35 ms frame
            // raises sleepMs by 10 and a 75 ms frame lowers it by 10.
            if (this.frameTime < this.targetFrameMs) {
                this.sleepDelta = this.targetFrameMs - this.frameTime;
                this.sleepMs += this.sleepDelta / 2L;
            } else if (this.frameTime > this.targetFrameMs) {
                this.sleepDelta = this.frameTime - this.targetFrameMs;
                // sleepMs is clamped at 0 because Thread.sleep throws on a negative value.
                if (this.sleepMs - this.sleepDelta / 2L > 0L) {
                    this.sleepMs -= this.sleepDelta / 2L;
                } else {
                    this.sleepMs = 0L;
                }
            }
        }
    }

    /**
     * screen is the screen to prepare, and step is a sub-step used only by screen 9. Images load
     * only while their field is null, so re-entering a screen reloads nothing. Some cases also drop
     * images the next screen does not use. Language images are named by language at load time and
     * are not reloaded if it changes while the field is set.
     */
    public final void loadScreenAssets(int screen, int step) {
        switch (screen) {
            case -2:
                loadProgress = 0;
                if (progressBar == null) {
                    progressBar = loadImage("/progressbar_inside.png");
                }

                if (fillImage == null) {
                    fillImage = loadImage("/progressbar_outside.png");
                }
                break;

            case 0:
                progressBar = null;
                fillImage = null;
                companyLogo = loadImage("/companyLogo.png");
                break;

            case 1:
                companyLogo = null;
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/game_bg.png");
                }

                if (splashImage == null) {
                    splashImage = loadImage("/splash-new.png");
                }

                if (skipLabel == null) {
                    skipLabel = loadImage("/lang/skip" + this.language + ".png");
                }
                break;

            case 4:
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/game_bg.png");
                }

                if (cursorImage == null) {
                    cursorImage = loadImage("/menu/mousepointer.png");
                }

                if (optionLabels == null) {
                    optionLabels = loadImage("/lang/options" + this.language + ".png");
                }

                if (menuButton == null) {
                    menuButton = loadImage("/menu/menu_button.png");
                }

                if (footerImage == null) {
                    footerImage = loadImage("/menu/Small_button.png");
                }
                break;

            case 5:
                if (footerImage == null) {
                    footerImage = loadImage("/menu/Small_button.png");
                }

                if (newMissionLabel == null) {
                    newMissionLabel = loadImage("/lang/start-new-mission" + this.language + ".png");
                }

                if (continueLabel == null) {
                    continueLabel = loadImage("/lang/continue-mission" + this.language + ".png");
                }

                if (optionLabels == null) {
                    optionLabels = loadImage("/lang/options" + this.language + ".png");
                }

                if (buttonImage == null) {
                    buttonImage = loadImage("/menu/plain_glow.png");
                }

                if (tickButton == null) {
                    tickButton = loadImage("/menu/tick+button_small.png");
                }

                if (plainButtonSmall == null) {
                    plainButtonSmall = loadImage("/menu/plain-button_small.png");
                }

                if (levelLabel == null) {
                    levelLabel = loadImage("/lang/player_level" + this.language + ".png");
                }

                this.chosenDifficulty = 0;
                break;
            case 7:
            case 8:
            default:
                break;

            case 9:
                switch (step) {
                    case 0:
                        if (backgroundImage == null) {
                            backgroundImage = loadImage("/game_bg.png");
                        }
                        break;
                    case 1:
                    default:
                        break;
                    case 2:
                        // The back buffer is static and created once at screenWidth by
                        // screenHeight, so both sizes must be set before screen 9 step 2 runs.
                        if (backBuffer == null || graphics == null) {
                            backBuffer = Image.createImage(screenWidth, screenHeight);
                            graphics = backBuffer.getGraphics();
                        }

                        if (backgroundImage == null) {
                            backgroundImage = loadImage("/game_bg.png");
                        }

                        if (hudLeft == null) {
                            hudLeft = loadImage("/overhitbar_01.png");
                        }

                        if (hudRight == null) {
                            hudRight = loadImage("/overhitbar_02.png");
                        }

                        if (heatBar == null) {
                            heatBar = loadImage("/sliderbar.png");
                        }

                        if (bottomBar == null) {
                            bottomBar = loadImage("/bottom_bar.png");
                        }

                        if (progressBar == null) {
                            progressBar = loadImage("/progressbar_inside.png");
                        }

                        if (fillImage == null) {
                            fillImage = loadImage("/progressbar_outside.png");
                        }

                        if (scoreDigits == null) {
                            scoreDigits = loadImage("/bottom bar fornt.png");
                        }

                        if (counterDigits == null) {
                            counterDigits = loadImage("/bottom bar fornt.png");
                        }
                }
                break;
            case 10:
            case 11:
                cursorImage = null;
                if (optionLabels == null) {
                    optionLabels = loadImage("/lang/options" + this.language + ".png");
                }

                if (footerImage == null) {
                    footerImage = loadImage("/menu/Small_button.png");
                }
                break;

            case 12:
                cursorImage = null;
                if (optionLabels == null) {
                    optionLabels = loadImage("/lang/options" + this.language + ".png");
                }

                if (footerImage == null) {
                    footerImage = loadImage("/menu/Small_button.png");
                }
                break;

            case 14:
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/game_bg.png");
                }

                if (footerImage == null) {
                    footerImage = loadImage("/menu/Small_button.png");
                }

                if (optionLabels == null) {
                    optionLabels = loadImage("/lang/options" + this.language + ".png");
                }

                if (scrollCursor == null) {
                    scrollCursor = loadImage("/menu/scrollcursor.png");
                }
                break;
            case 15:
                this.languageIndex = 0;

                if (backgroundImage == null) {
                    backgroundImage = loadImage("/game_bg.png");
                }

                if (optionLabels == null) {
                    optionLabels = loadImage("/lang/options" + this.language + ".png");
                }

                if (footerImage == null) {
                    footerImage = loadImage("/menu/Small_button.png");
                }

                if (menuButton == null) {
                    menuButton = loadImage("/menu/menu_button.png");
                }
        }

    }

    /**
     * This logs the cause and returns null when the resource is missing or unreadable, and a
     * caller that draws the result then throws.
     */
    private Image loadImage(String s) {
        try {
            return Image.createImage(s);
        } catch (Exception e) {
            System.out.println("Error in Create Image" + s + " " + e.toString());
            return null;
        }
    }

    public final void paint(Graphics graphics) {
        switch (this.nextState) {
            case -2:
                this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                graphics.setFont(this.smallFont);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, this.screenHeight);
                // loadProgress is the filled width in pixels, and drawRegion draws only that left
                // slice of the outer bar.
                graphics.drawImage(this.progressBar, (screenWidth - progressBar.getWidth()) / 2, (this.screenHeight - progressBar.getHeight()) / 2, 0);
                if (this.loadProgress < fillImage.getWidth()) {
                    graphics.drawRegion(fillImage, 0, 0, this.loadProgress, fillImage.getHeight(), Sprite.TRANS_NONE, (screenWidth - fillImage.getWidth()) / 2, (screenHeight - fillImage.getHeight()) / 2, 0);
                } else {
                    graphics.drawImage(fillImage, (screenWidth - fillImage.getWidth()) / 2, (screenHeight - fillImage.getHeight()) / 2, 0);
                }

                // The SoundPlayer is created once, on the first loading frame, after its starting
                // flag is raised.
                if (this.soundPlayerPending) {
                    SoundPlayer.starting = true;
                    this.soundPlayer = new SoundPlayer(this);
                    this.soundPlayerPending = false;
                }

                // Druga polovica trake napreduje tek kad SoundPlayer spusti zastavicu
                this.aliveCount = 7;
                // Each frame adds 7 pixels, and the first half of the bar advances freely. While a
                // game loads, introDone is already false, so the bar moves only by the values the
                // loader thread writes.
                if (this.introDone) {
                    if (this.loadProgress <= fillImage.getWidth() / 2) {
                        this.loadProgress += this.aliveCount;
                    } else if (!SoundPlayer.starting) {
                        this.loadProgress += this.aliveCount;
                    }
                }

                // The first overrun after the intro goes to language selection (15) when
                // syncLanguage(0) returns 0, and otherwise calls syncLanguage(1). Later overruns
                // just restart the bar at 0.
                if (this.loadProgress > fillImage.getWidth()) {
                    if (this.introDone) {
                        this.introDone = false;
                        if (this.syncLanguage(0) == 0) {
                            this.loadScreenAssets(15, this.gameState);
                            this.nextState = 15;
                            break;
                        }

                        try {
                            this.syncLanguage(1);
                        } catch (Exception e) {
                            System.out.println(" " + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        this.loadProgress = 0;
                    }
                }
                break;
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, this.screenHeight);
                graphics.drawImage(this.companyLogo, (screenWidth - this.companyLogo.getWidth()) / 2, (this.screenHeight - this.companyLogo.getHeight()) / 2, 0);
                // The logo stays up for 30 frames, about 1.65 s at the 55 ms target.
                --this.introFrames;
                if (this.introFrames == 0) {
                    this.loadScreenAssets(1, this.gameState);
                    this.nextState = 1;
                    this.playSound(12);
                }
                break;
            case 1:
                this.drawCredits(graphics);
                break;
            case 2:
            case 3:
            case 6:
            case 8:
            default:
                break;
            case 4:
                this.drawMainMenu(graphics);
                break;
            case 5:
                this.drawOptions(graphics);
                break;
            case 9:
                this.drawScene(graphics);
                break;
            case 10:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.drawWrappedText(texts[37], graphics, 3, 0, 10, (byte) 2);
                if (this.editMode == 0) {
                    this.drawWrappedText(texts[38] + " : << " + (this.frame == 1 ? texts[39] : texts[40]) + " >>", graphics, 3, 0, screenHeight / 2 - this.bodyLineHeight / 2, (byte) 2);
                    // arcY is set only in this branch, and the edit-mode branch draws its second
                    // line at whatever arcY last held.
                    this.arcY = screenHeight / 2 - this.bodyLineHeight / 2 + this.bodyLineHeight;
                    this.drawWrappedText(texts[154] + " : " + languageNames[this.languageIndex], graphics, 3, 0, this.arcY, (byte) 2);
                } else {
                    this.drawWrappedText(texts[38] + " : " + (this.frame == 1 ? texts[39] : texts[40]), graphics, 3, 0, screenHeight / 2 - this.bodyLineHeight / 2, (byte) 2);
                    this.drawWrappedText(texts[154] + " : << " + languageNames[this.languageIndex] + " >>", graphics, 3, 0, this.arcY, (byte) 2);
                }

                // The footer is the bottom half of footerImage. optionLabels is a strip of nine
                // equal rows, and row 7 is the label here. The vertical centering reads
                // menuButton, which screens 10, 11 and 12 do not load, so screen 4 or 15 must have
                // loaded it first.
                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2);
                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - optionLabels.getHeight() / 9) / 2, optionLabels, 0, 7 * optionLabels.getHeight() / 9, optionLabels.getWidth(), optionLabels.getHeight() / 9);
                break;
            case 11:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.drawWrappedText(texts[41], graphics, 3, 0, 10, (byte) 2);
                this.arcY = screenHeight / 4;
                this.drawWrappedText(texts[42], graphics, 3, 0, this.arcY, (byte) 1);

                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2);
                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - optionLabels.getHeight() / 9) / 2, optionLabels, 0, 7 * optionLabels.getHeight() / 9, optionLabels.getWidth(), optionLabels.getHeight() / 9);
                break;
            case 12:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.drawWrappedText(texts[36], graphics, 3, 0, 10, (byte) 2);
                this.arcY = this.bodyLineHeight * 2;

                // scoreRows starts null and must hold at least 10 rows of three strings by now. The
                // left column sits at x 10, and the middle one is centered on screenWidth/3 +
                // screenWidth/6, which is 120 at width 240. The right column ends 10 px from the
                // edge.
                for (int i = 0; i < 10; ++i) {
                    this.arcX = 10;
                    this.drawWrappedText(scoreRows[i][0], graphics, 2, this.arcX, this.arcY, (byte) 2);
                    this.arcX = screenWidth / 3 + (screenWidth / 6 - this.measureText(scoreRows[i][1], (byte) 2) / 2);
                    this.drawWrappedText(scoreRows[i][1], graphics, 2, this.arcX, this.arcY, (byte) 2);
                    this.arcX = screenWidth - 10 - this.measureText(scoreRows[i][2], (byte) 2);
                    this.drawWrappedText(scoreRows[i][2], graphics, 2, this.arcX, this.arcY, (byte) 2);
                    this.arcY += this.bodyLineHeight;
                }
                graphics.drawRegion(footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2, Sprite.TRANS_NONE, screenWidth / 2 - footerImage.getWidth() / 2, screenHeight - footerImage.getHeight() / 2, 0);
                this.drawImageRegion(graphics, screenWidth / 2 - optionLabels.getWidth() / 2, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - optionLabels.getHeight() / 9) / 2, optionLabels, 0, 5 * (optionLabels.getHeight() / 9), optionLabels.getWidth(), optionLabels.getHeight() / 9);
                break;
            case 13:
                this.drawPlanetChange(graphics);
                break;
            case 14:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.drawWrappedText(texts[46], graphics, 3, 0, 10, (byte) 2);
                this.drawWrappedText(this.creditsText, graphics, 1, 15, 35, (byte) 1);
                if (this.canMoveRight) {
                    // scrollCursor holds two arrows side by side, and subtracting a quarter of its
                    // width centers one half. The right half is drawn at the bottom when
                    // canMoveRight is set, and the left half one arrow higher when canMoveLeft is
                    // set.
                    this.drawImageRegion(graphics, (screenWidth >> 1) - (scrollCursor.getWidth() >> 2), this.screenHeight - scrollCursor.getHeight() - 1, scrollCursor, scrollCursor.getWidth() >> 1, 0, scrollCursor.getWidth() >> 1, scrollCursor.getHeight());
                }

                if (this.canMoveLeft) {
                    this.drawImageRegion(graphics, (screenWidth >> 1) - (scrollCursor.getWidth() >> 2), this.screenHeight - scrollCursor.getHeight() * 2 - 2, scrollCursor, 0, 0, scrollCursor.getWidth() >> 1, scrollCursor.getHeight());
                }

                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2);
                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - optionLabels.getHeight() / 9) / 2, optionLabels, 0, 7 * optionLabels.getHeight() / 9, optionLabels.getWidth(), optionLabels.getHeight() / 9);
                break;
            case 15:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                graphics.setFont(this.font2);
                // This centers the list vertically, taking its height as font height times entry
                // count plus 9 px. Rows are font height plus 3 px apart, and the selected row is
                // yellow.
                this.arcY = screenHeight / 2 - (this.font2.getHeight() * languageNames.length / 2 + 9);

                for (int i = 0; i < languageNames.length; ++i) {
                    if (this.languageIndex == i) {
                        graphics.setColor(255, 255, 0);
                    } else {
                        graphics.setColor(255, 255, 255);
                    }

                    graphics.drawString(languageNames[i], screenWidth / 2 - this.font2.stringWidth(languageNames[i]) / 2, this.arcY, 0);
                    this.arcY += this.font2.getHeight() + 3;
                }

                graphics.drawRegion(footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2, Sprite.TRANS_NONE, screenWidth / 2 - footerImage.getWidth() / 2, screenHeight - footerImage.getHeight() / 2, 0);
                this.drawImageRegion(graphics, screenWidth / 2 - optionLabels.getWidth() / 2, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - optionLabels.getHeight() / 9) / 2, optionLabels, 0, 5 * (optionLabels.getHeight() / 9), optionLabels.getWidth(), optionLabels.getHeight() / 9);
                break;
            case 16:
                this.drawNameEntry(graphics);
        }
        graphics.setColor(0);
        // This clears whatever lies below the 299 px logical screen on taller displays.
        graphics.fillRect(0, screenHeight, screenWidth, this.getHeight());
        this.firstKey = true;
    }

    public final void returnToMenu() {
        this.loadScreenAssets(2, 5);
        this.gameState = 5;
        this.canContinue = true;
        this.soundPlayer.stopSound();
    }

    // Igra se učitava u pozadinskoj niti dok se prikazuje traka napretka
    private void startGameAsync(final boolean resume) {
        // When pausedFromPlay is set, the scene resumes at once with no loading screen.
        if (this.pausedFromPlay) {
            this.nextState = 9;
        } else {
            // This switches to the progress bar and loads on a separate thread, so the paint loop
            // keeps drawing the bar in the meantime.
            this.loadScreenAssets(-2, this.gameState);
            this.nextState = -2;
            (new Thread() {
                private final boolean resumeFlag;
                private final GameScreen screen;

                {
                    screen = GameScreen.this;
                    resumeFlag = resume;
                }

                public final void run() {
                    // Screen 9 images must be loaded before startLevel reads the sizes of
                    // backgroundImage and progressBar.
                    screen.loadScreenAssets(9, 2);
                    // The loader moves loadProgress in quarter steps of progressbar_inside's width.
                    // The last step, width - 1, stays under the overrun check that would reset the
                    // bar.
                    screen.loadProgress = screen.progressBar.getWidth() / 4;
                    screen.startLevel(resumeFlag);
                }
            }).start();
        }

    }

    /**
     * Builds a fresh level. nextState becomes 9 only at the end, so the paint thread never draws a
     * half-built scene.
     */
    public final void startLevel(boolean resume) {
        this.loadProgress = progressBar.getWidth() / 2;
        // Enemy.gs is static and is set before any enemy is created.
        Enemy.gs = this;
        this.player = new PlayerShip(this);
        this.player.bullets = new Bullet[10][5];
        this.bonusShip = null;
        this.sprites = new Enemy[0];
        this.pickups = new Enemy2[18];
        this.score = 0;
        // Only difficulties 0 and 1 set bonus, to 1,000,000 and 3,000,000. Any other value keeps
        // the previous bonus.
        switch (this.difficulty) {
            case 0:
                this.bonus = 1000000;
                break;
            case 1:
                this.bonus = 3000000;
                break;
        }

        this.player.lives = 5;
        this.cycleCount = 0;
        this.stage = 0;
        this.player.speed = 5;
        this.frame = 0;
        this.bgOffset = 0;
        this.bannerHeight = this.backgroundImage.getHeight();
        this.loadProgress = progressBar.getWidth() / 4 * 3;
        // Passing resume as true skips loadGame(true).
        if (!resume) {
            this.loadGame(true);
        }

        this.autoExit = false;
        this.initLevel();
        this.loadProgress = progressBar.getWidth() - 1;
        this.canContinue = false;
        // The x formula centers a sprite one third as wide as frames[0], and y sits 2.5 frame
        // heights above the bottom. For a 90 by 20 frames[0], that gives x 105 and y 249.
        this.player.x = screenWidth / 2 - PlayerShip.frames[0].getWidth() / 6;
        this.player.y = this.screenHeight - PlayerShip.frames[0].getHeight() * 5 / 2;
        this.gameState = 0;
        this.nextState = 9;
        this.playSound(100);
    }

 	

	/**
	 * Builds the enemies for the current stage. Shared state is reset first, so each stage branch
	 * starts from zero and sets only what it needs. A stage with no matching case gets the reset
	 * state and no new sprites.
	 */
	public final void initLevel()
	{
		// Any exception during setup is logged and abandons the rest of the method. That leaves a
		// partly built level without the aliveCount and autoExit values set at the end.
		try {
			formationsHidden = false;
			stageCleared = false;
			Enemy.waveType = 0;
			Enemy.waveDone = false;
			Enemy.waveOffset = 0;
			Enemy.waveCounter = 0;
			columnCount = 0;
			formationKind = 0;
			count = 0;
			rowCount = 0;
			
			// Needs sprites to be non-null. On a first call with a null array this throws and
			// lands in the catch below.
			for(int i=0;i<sprites.length;i++)
				if(sprites[i]!=null)
					sprites[i].image = null;
			// Stages that never allocate sprites, such as the bonus-ship and default stages, keep
			// this emptied array, so enemies from the previous stage cannot reappear.
			for(int i=0;i<sprites.length;i++)
				sprites[i] = null;
			for(int i=0;i<pickups.length;i++)
				if(pickups[i]!=null)
					pickups[i].alive = false;
			
			// The per-class resets run before the switch so that stage-specific values assigned
			// below are not overwritten.
			PlayerShip.reset(stage);
			Enemy.reset(stage);
			Bullet.reset(stage);
			Enemy2.reset(stage);
			EnemyShot.reset(stage);
			
			switch(stage)
			{
				case 0:
				{
					// Only stage 0 sets lives and power here; later stages keep what the player
					// already has.
					PlayerShip.lives = 4;
					player.firePower = 10;
					sprites = new Enemy[1];
					sprites[0] = new Enemy(this, (byte)0);
					break;
				}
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
				{
					Enemy.waveType = 0;
					count = 1;
					groupCount = 8;
					columnCount = 4;
					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[groupCount];
					yPositions = new int[groupCount];
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];
					int column, slot = 0;		
					
					for (int group=0;group<groupCount;group++) {
						// True for stages 1, 21, 61, 81 and 101, where (stage-1) is a multiple of
						// 20. Those stages lay groups left to right; the other stages in this case
						// mirror the order.
						if ((stage-1)%20==0)
							xPositions[group] = group*Enemy.frameWidth((short)1,0);
						else
							xPositions[group] = (groupCount-1 - group)*Enemy.frameWidth((short)1,0);
						yPositions[group] = Enemy.frameWidth((short)1,0);
						formationDir[group] =1;
						directions[group] =0;
						// Raises each freshly allocated 0 entry to 1.
						angles[group]++;
						for (column=0;column<columnCount;column++) {
							sprites[slot] = new Enemy(this,(byte)1);
							// Only draws below 5 from the 0–1000 range make the colorIndex 55 variant;
							// every other sprite gets a colour from setEnemyColor. Most stages
							// below use the same rule.
							if (randomInRange(0, 1000)<5)
							{
								sprites[slot].colorIndex = 55;
							}
							else
								setEnemyColor(sprites[slot]);
							
							sprites[slot].index= slot;
					
							sprites[slot].frame = randomInRange(0, 3);
			
							sprites[slot].heading = xPositions[group];
						
							sprites[slot].baseY = yPositions[group];
							// Each sprite starts one span further out than the one before. With
							// span s, sprite 0 starts at -s and sprite 31 at -32s, so all 32 enter
							// one after another.
							if ((stage-1)%20==0)
								sprites[slot].x =-(slot+1)*Enemy.frameWidth((short)1,0);
							else
								sprites[slot].x =screenWidth + slot*Enemy.frameWidth((short)1,0);
							
							sprites[slot].y = screenHeight-Enemy.frameWidth((short)1,0);						
						
							
							slot++;
						}
					}
					break;
				}
				case 30:
				case 80:
				case 110:
				{
					sprites = new Enemy[1];
					sprites[0] = new Enemy(this, (byte)10);
					break;
				}
					case 13:
					case 73:
					case 103:
				{
					if(stage == 13)
					{
						groupCount = 3; 
						count = 10;
					}
					else if(stage == 73)
					{
						groupCount = 4; 
						count = 10;
					}
					else if(stage == 103)
					{
						groupCount= 5;
						count = 12;
					}				
					// Starts at -1 so that the increment on sprite 0 makes the first group 0.
					spawnCounter = -1;
					Enemy.waveType = 0;
					sprites = new Enemy[groupCount*6];
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];

					int wave = 0;
					for(int index = 0; index < sprites.length; index++) 
					{						
						sprites[index] = new Enemy(this,(byte)1);						
				
						// Every sixth sprite opens a new group of six. spawnCounter, wave and
						// index/6 all step at this boundary, so they always name the same group.
						if(index%6 == 0)
						{
							spawnCounter++;
						}						
						
						if(randomInRange(0, 1000)<5)
						{
							sprites[index].colorIndex = 55;
						}
						else
						{
							// Splits the group number into colour and row: group 9 gives colorIndex 1,
							// row 1.
							sprites[index].colorIndex = spawnCounter%8;
							sprites[index].row = spawnCounter/8;
						}							
						
						
						sprites[index].index= index;
						sprites[index].frame = randomInRange(0, 3);
						sprites[index].y = -Enemy.frameHeight((short)1,0);						
						
						if(index%6 == 0)
						{	
							xPositions[wave] = randomInRange(screenWidth/4, screenWidth*3/4);
							yPositions[wave] = randomInRange(screenHeight/4, screenHeight*3/4);
							// Each group gets a random signed speed on both axes. The magnitude
							// comes from randomInRange(2,5) and the sign from a draw on 0–10.
							formationDir[wave]  = (byte)((randomInRange(0, 10)<=5)?randomInRange(2,5):-randomInRange(2,5));
							directions[wave] = (byte)((randomInRange(0, 10)<=5)?randomInRange(2,5):-randomInRange(2,5));
							// Counts the groups created, so after the loop Enemy.waveType equals
							// groupCount.
							Enemy.waveType++;	

							wave++;
						}
						
						sprites[index].heading = xPositions[index/6];
						sprites[index].baseY = yPositions[index/6];
						
						sprites[index].x = randomInRange(0, screenWidth-Enemy.frameWidth((short)1,0));						
						
					}	
					break;
				}
				case 5:
				case 53:
				case 62:
				case 88:
				{
					count = 3;	
					sprites = new Enemy[50];
					xPositions = new int[1]; 
					yPositions = new int[1]; 
					formationDir = new byte[1];
					directions = new byte[1];
					angles = new int[1];
					cleared = new boolean[1];
			
					// These branches return early and skip the shared assignments at the end of
					// initLevel, so each one sets aliveCount and autoExit itself.
					if(stage == 5) {
						directions[0] = 3;
						groupCount = 2;
						Enemy.waveType = 450;
						aliveCount = 1000;
						autoExit = true;
						return;
					}
					if(stage == 53 || stage == 88){
						directions[0] = 5;
						groupCount = 2;
						Enemy.waveType = 540;
						aliveCount = 1000;
						autoExit = true;
						return;
					}
					if(stage == 62){
						directions[0] = 5;
						groupCount = 2;
						Enemy.waveType = 360;
						aliveCount = 1000;
						autoExit = true;
						return;
					}
					break;
				}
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
					// Slots are allocated but not filled here, as in the other stages that set
					// spawnTimer to 100.
					spawnTimer = 100; 
					sprites = new Enemy[15];
					break;
				case 8:
				case 52:
				case 105:
				{
					if(stage == 8)
					{
						groupCount = 2; 
						sprites = new Enemy[groupCount*10]; 
					}
					else if(stage == 52)
					{
						groupCount = 3; 
						sprites = new Enemy[groupCount*12]; 
					}
					else if(stage == 105)
					{
						groupCount = 4; 
						sprites = new Enemy[groupCount*14]; 
					}	
				
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					cleared = new boolean[groupCount];
					angles = new int[groupCount];

					// angles holds each group's cumulative end index in sprites: 8, 20, 36, 56,
					// giving group sizes 8, 12, 16 and 20. For every stage here the last end used
					// equals sprites.length: 20 for stage 8, 36 for 52 and 56 for 105.
					for(int i=0;i<cleared.length; i++)
					{
					
						switch(i) {
							case 0:
							{
								angles[i] = 8;
								xPositions[i] = screenWidth;	
								yPositions[i] = (screenHeight/2 + Enemy.frameHeight((short)1,0));	
								break;
							}
							case 1:
							{
								angles[i] = 20;								
								xPositions[i] = -Enemy.frameWidth((short)1,0)*angles[1] -Enemy.frameWidth((short)1,0)*(angles[0]/2);	
								yPositions[i] = (screenHeight/2 + Enemy.frameHeight((short)1,0));
								break;
							}
							case 2:
							{
								angles[i] = 36;								
								xPositions[i] = (Enemy.frameWidth((short)1,0)*angles[1])/2;	
								yPositions[i] = 0;	
								break;
							}
							case 3:
							{
								angles[i] = 56;								
								xPositions[i] = (Enemy.frameWidth((short)1,0)*angles[2])/2;	
								yPositions[i] = (screenHeight/2 + Enemy.frameHeight((short)1,0));
								break;
							}
						}
					}
					// index carries over between groups, so group h fills the slots from
					// angles[h-1] up to angles[h].
					int index = 0;					
					for(int group=0;group<cleared.length;group++) {
						for(;index < angles[group]; index++) {
							
							sprites[index] = new Enemy(this,(byte)1);	

							if(randomInRange(0, 1000)<5) {
								sprites[index].colorIndex = 55;
							} else {
								sprites[index].colorIndex = group;
							}
											
							sprites[index].index= index;					
							sprites[index].frame = randomInRange(0, 3);	
							sprites[index].heading = screenWidth/2 - Enemy.frameWidth((short)1,0)/2;
							sprites[index].baseY = screenHeight/2 - Enemy.frameHeight((short)1,0)/2;							
							// Uses the global index, so later groups start further along. In group
							// 1 of stage 8, the first sprite (index 8) sits at xPositions[1] + 8
							// spans.
							sprites[index].x = xPositions[group]+Enemy.frameWidth((short)1,0)*index;
							sprites[index].y = yPositions[group];
							
						}
						index = angles[group];
					}
					break;
				}
				
				
				
				case 64:
				case 74:
				case 84:
				case 104:
				case 114:
				case 4:
				case 14:
				case 24:
				case 34:
				case 54:
				{						
					Enemy.waveType = 0;
					count = 3;
					groupCount = 4;
					columnCount = 8;					
					
					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];
					int column, slot = 0;
					aliveCount = 300;	
					
					// Even rows enter from the left, odd rows from the right.
					for (int group=0;group<groupCount;group++) {
						xPositions[group] = 0;						
						yPositions[group] = Enemy.frameHeight((short)1,0) + group*Enemy.frameHeight((short)1,0);	
						formationDir[group] =1;
						directions[group] =0;
						angles[group]++;
						for (column=0;column<columnCount;column++) {
							sprites[slot] = new Enemy(this,(byte)1);

							if (randomInRange(0, 1000)<5)
							{
								sprites[slot].colorIndex = 55;
							}
							else
								setEnemyColor(sprites[slot]);
							
							sprites[slot].index= slot;					
							sprites[slot].frame = randomInRange(0, 3);	

							sprites[slot].heading = xPositions[group];
							
						
							sprites[slot].baseY = yPositions[group];
							if (group%2==0) {
								// (group/2*columnCount)/4 is 0 for rows 0–1 and 2 for rows 2–3,
								// which pushes the second pair of rows two spans further out. With
								// span s, row 0 column 0 starts at -16s and row 2 column 0 at
								// -20s.
								sprites[slot].x =-((columnCount-column)*Enemy.frameWidth((short)1,0) + ((group/2*columnCount)/4)*Enemy.frameWidth((short)1,0))*2;
								sprites[slot].y = yPositions[group] - Enemy.frameHeight((short)1,0);
							} else {
								sprites[slot].x =screenWidth + (column*Enemy.frameWidth((short)1,0) + ((group/2*columnCount)/4)*Enemy.frameWidth((short)1,0))*2;
								sprites[slot].y = yPositions[group] - Enemy.frameHeight((short)1,0);																						
							}
							
							slot++;							
						}
					}
						aliveCount = 500;	
					break;
				}
				case 12:
				case 82:
				{
					rowCount = 48;					
					
					switch(stage)
					{
						case 12:
						{
							count = 1;
							break;
						}

						case 82:
						{
							count = 2;
							break;
						}
					}
					
					// 48 slots whose frames alternate between 0 and 3.
					sprites = new Enemy[rowCount];
					for(int index=0; index<sprites.length; index++)
					{
						sprites[index] = new Enemy(this,(byte)1);							
						if (randomInRange(0, 1000)<5)
						{
							sprites[index].colorIndex = 55;							
						}
						else
						setEnemyColor(sprites[index]);
									
						sprites[index].index= index;
						
						if(index%2 == 0)
							sprites[index].frame = 0;
						else
							sprites[index].frame = 3;

					}
					// Called only after all 48 sprites exist, since it works on the whole array.
					layoutAliens();
					break;
				}				
				case  6:	
				case 26:
				case 36:			
				case 56:
				case 66:
				case 76:
				case 86:	
				case 106:
				case 116:
				{				
					spawnTimer = 100; 
					// The 15 slots stay null here; this stage creates no enemies in initLevel.
					sprites = new Enemy[15];  
					Enemy.waveType = randomInRange(0, 5); 
					break;
				}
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
				{
					Enemy.waveType = 0;
					count = 3;
					groupCount = 8;
					columnCount = 4;
					
					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];
					int column, slot = 0;		
					
					for (int group=0;group<groupCount;group++) {
						xPositions[group] = group*Enemy.frameWidth((short)1,0);
						yPositions[group] = Enemy.frameWidth((short)1,0);	
						formationDir[group] =1;
						directions[group] =0;
						angles[group]++;
						for (column=0;column<columnCount;column++) {
							sprites[slot] = new Enemy(this,(byte)1);

							if (randomInRange(0, 1000)<5)
							{
								sprites[slot].colorIndex = 55;
							}
							else
								setEnemyColor(sprites[slot]);
							
							sprites[slot].index= slot;					
							sprites[slot].frame = randomInRange(0, 3);	

							sprites[slot].heading = xPositions[group];										
							sprites[slot].baseY = yPositions[group];

							// Rows 0–3 enter from the left and rows 4–7 from the right, as mirror
							// images. Left row h starts (6-2h)+column+1 spans out and h+2 rows
							// down. Right row h starts (h-4)*2+column spans past the edge and 9-h
							// rows down. For example, row 0 column 0 starts at -7 spans, and row 4
							// column 0 starts at the right edge.
							if (group<4) {
								sprites[slot].x =-((6-group*2)*Enemy.frameWidth((short)1,0)) - (column+1)*Enemy.frameWidth((short)1,0);														
								sprites[slot].y = yPositions[group] + (group+2)*Enemy.frameHeight((short)1,0);
							} else {
								sprites[slot].x = screenWidth + ((group-4)*2)*Enemy.frameWidth((short)1,0) + column*Enemy.frameWidth((short)1,0);
								sprites[slot].y = yPositions[group] + (9-group)*Enemy.frameHeight((short)1,0);
							}
							
							slot++;
						}
					}
					break;
				}
				case 65:
				case 113:
				case 32:
				{
					switch(stage) {
						case 32:
						{
							rowCount = 2;
							count = 10;
							break;
						}
						case 65:
						{
							rowCount = 3;
							count = 15;													
							break;
						}	
						case 113:
						{
							rowCount = 4;
							count = 20;
							break;
						}				
				}					
					sprites = new Enemy[rowCount];
						
					for(int index=0; index<sprites.length; index++) 
					{
						sprites[index] = new Enemy(this,(byte)1);		

						setEnemyColor(sprites[index]);
						sprites[index].index= index;
						sprites[index].frame = randomInRange(0, 4);		
						
						sprites[index].moveMode = randomInRange(0, 4);
						
						sprites[index].moveMode = 3;

						// Each mode starts the sprite two sprite-spans beyond one screen edge: 0
						// left, 1 right, 2 top, 3 bottom.
						switch(sprites[index].moveMode) {
							case 0:
							{
								sprites[index].x = -Enemy.frameWidth((short)sprites[index].type, 
										sprites[index].level)*2;
								sprites[index].y = randomInRange(0, screenHeight - 
										Enemy.frameHeight((short)sprites[index].type, sprites[index].level) );
								break;
							}
							case 1:
							{
								sprites[index].x = screenWidth + Enemy.frameWidth((short)sprites[index].type, 
										sprites[index].level)*2;
								sprites[index].y = randomInRange(0, screenHeight - 
										Enemy.frameHeight( (short)sprites[index].type, sprites[index].level) );
								break;
							}
							case 2:
							{
								sprites[index].x = randomInRange(0, screenWidth );
								sprites[index].y = -Enemy.frameHeight((short)sprites[index].type, 
										sprites[index].level)*2;
								break;
							}
							case 3:
							{
								sprites[index].x = randomInRange(0, screenWidth/2);
								sprites[index].y = screenHeight + Enemy.frameHeight((short)sprites[index].type, 
										sprites[index].level)*2;
								break;
							}
						}							
					}	
					break;
				}
				case 18:
				case 75:
				{					
					
					switch(stage) {
						case 18:
						{
							columnCount = 12;
							break;
						}
						case 75:
						{
							columnCount = 20;
							break;
						}						
					}
					Enemy.waveType = 0;
					count = 4;
					groupCount = 1;

					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[groupCount]; 
					yPositions = new int[groupCount]; 
					formationDir = new byte[groupCount];
					angles = new int[groupCount];
					cleared = new boolean[groupCount];

					int index = 0;					
					for(int group=0;group<groupCount;group++) {
						xPositions[group] = (screenWidth-Enemy.frameWidth((short)1,0))/2;						
						yPositions[group] = (screenHeight-Enemy.frameWidth((short)1,0))/2;
						formationDir[group] = (byte)Enemy.waveType;		
						
						// Used as the vertical offset of the entry line from the group centre:
						// half the screen width less one span.
						angles[group] = screenWidth/2 - Enemy.frameWidth((short)1,0);
						
						for(int column=0; column<columnCount; column++)
						{
							sprites[index] = new Enemy(this,(byte)1);
							setEnemyColor(sprites[index]);
							sprites[index].index= index;
							sprites[index].frame = randomInRange(0 , 3);
							
							switch(Enemy.waveType) {							
								case 0:{							
									sprites[index].heading = 270;									
									sprites[index].baseY = 1;
									// Sprites queue off the left edge one span apart: sprite 0 at
									// -s, sprite 11 at -12s.
									sprites[index].x = -(index+1)*Enemy.frameWidth((short)1,0);
									sprites[index].y = yPositions[group] - angles[group];		
									break;
								}
								case 1:{							
									sprites[index].heading = 90;									
									sprites[index].baseY = -1;
									sprites[index].x = -(index+1)*Enemy.frameWidth((short)1,0);
									sprites[index].y = yPositions[group] + angles[group];								
									break;
								}
								case 2:{							
									sprites[index].heading = 270;									
									sprites[index].baseY = -1;
									sprites[index].x = screenWidth + index*Enemy.frameWidth((short)1,0);
									sprites[index].y = yPositions[group] - angles[group];		
									break;
								}	
								case 3:{							
									sprites[index].heading = 90;									
									sprites[index].baseY = 1;
									sprites[index].x = screenWidth + index*Enemy.frameWidth((short)1,0);
									sprites[index].y = yPositions[group] + angles[group];								
									break;
								}		
							}
							index++;
						}
						Enemy.waveType++;						
					}
					break;					
				}
				case 28:
				case 58:
				case 102:
				case 118:
				{
				Enemy.waveType = 0;
				switch(stage)
				{
					case 28:
					{
						count = 10;
						groupCount = 3; 
						columnCount = 9; 
						
						break;
					}
					case 58:
					{
						count = 10;
						groupCount = 3; 
						columnCount =12;
						break;
					}
					case 102:
					{						
						count = 10;
						groupCount = 3; 
						columnCount = 12; 
						break;
					}			
					case 118:
					{						
						count = 10;
						groupCount = 3; 
						columnCount = 16;
						break;
					}
				}
				// The same grouping as the six-per-group stages, but groups are columnCount long.
				// Sprite i belongs to group i/columnCount; with 12 columns, sprite 25 is in group
				// 2.
				spawnCounter = -1;
					
				sprites = new Enemy[groupCount*columnCount];
				xPositions = new int[groupCount]; 
				yPositions = new int[groupCount]; 
				formationDir = new byte[groupCount];
				directions = new byte[groupCount];
				angles = new int[groupCount];
				cleared = new boolean[groupCount];

				int index = 0;		
					
				for(int i=0; i<sprites.length; i++)
				{
					sprites[i] = new Enemy(this,(byte)1);			
												
					if(i%columnCount == 0)
					{
						spawnCounter++;
					}	
						
						
					if(randomInRange(0, 1000)<5)
					{
						sprites[i].colorIndex = 55;
						
					}
					else
					{
						sprites[i].colorIndex = spawnCounter%8;
						sprites[i].row = spawnCounter/8;
					}	
					
					// Stage 118 overrides the random colorIndex, so every sprite is colorIndex 55.
					if(stage == 118)
						sprites[i].colorIndex = 55;
										
					sprites[i].index= i;
					sprites[i].frame = randomInRange(0, 3);
					sprites[i].y = -Enemy.frameHeight((short)1,0);						
					
					if(i%columnCount == 0)
					{	
						xPositions[index] = randomInRange(screenWidth/4, screenWidth*3/4);
						yPositions[index] = randomInRange(screenHeight/4, screenHeight*3/4);
						formationDir[index]  = (byte)((randomInRange(0, 10)<=5)?randomInRange(1,4):-randomInRange(1,4));								
						directions[index] = (byte)((randomInRange(0, 10)<=5)?randomInRange(1,4):-randomInRange(1,4));	
						Enemy.waveType++;						
						index++;
					}
					
					sprites[i].heading = xPositions[i/columnCount];
					sprites[i].baseY = yPositions[i/columnCount];																
					sprites[i].x = randomInRange(0, screenWidth-Enemy.frameWidth((short)1,0));							
					
				}	
				break;
				}
				case 2:
				case 35:
				case 115:
				{		
					switch(stage) 
					{
						case 2:
						{
							count = 4;
							groupCount = 1; 
							columnCount = 16; 
							// Holds one entry code (1–4) per group, read in order through
							// Enemy.waveType, which counts the groups processed. Only the first
							// groupCount entries are read here.
							formationDir = new byte[count];
							
							formationDir[0] = 1;				
							formationDir[1] = 2;
							formationDir[2] = 3;							
							formationDir[3] = 4;
							break;
						}
						case 35:
						{
							count = 8;
							groupCount = 2; 
							columnCount = 10; 
							formationDir = new byte[count];
							
							formationDir[0] = 1;				
							formationDir[1] = 3;
							formationDir[2] = 2;							
							formationDir[3] = 4;
							formationDir[4] = 1;				
							formationDir[5] = 3;
							formationDir[6] = 2;							
							formationDir[7] = 4;
							break;
						}
						case 115: 
						{
							count = 8;
							groupCount = 2; 
							columnCount = 14; 
							formationDir = new byte[count];
							
							formationDir[0] = 1;				
							formationDir[1] = 4;
							formationDir[2] = 2;							
							formationDir[3] = 3;
							formationDir[4] = 1;				
							formationDir[5] = 4;
							formationDir[6] = 2;							
							formationDir[7] = 3;
							break;
						}
					}
					Enemy.waveType = 0;
					sprites = new Enemy[groupCount*columnCount];
					xPositions = new int[count*2]; 
					yPositions = new int[count*2]; 
					directions = new byte[groupCount*2];
					angles = new int[count*2];
					cleared = new boolean[groupCount];

					int index = 0;					
					for(int group=0;group<groupCount;group++) {	
						
						setSpawnPosition(formationDir[Enemy.waveType], group);						
						
						for(int column=0; column<columnCount; column++) {
							sprites[index] = new Enemy(this,(byte)1);
							
							// The first two sprites of each group get colorIndex 5 and 6. The others
							// keep their default colorIndex unless the rare draw makes them 55.
							if (column==0) {
								sprites[index].colorIndex = 5;								
							} else if (column==1) {
								sprites[index].colorIndex = 6;
							} else {
								if(randomInRange(0, 1000)<5)
								{
									sprites[index].colorIndex = 55;									
								}
							}
							
							// Stage 115 forces every sprite to 55, including the two leaders.
							if(stage == 115)
							{
								sprites[index].colorIndex = 55;								
							}
							sprites[index].index= index;
							sprites[index].frame = randomInRange(0 , 3);
							sprites[index].heading = formationDir[Enemy.waveType];						
							// Groups queue along the top, to the right of the screen: column j
							// starts j+1 spans past the right edge.
							sprites[index].x = (screenWidth + Enemy.frameWidth((short)1,0)*(column+1));
							sprites[index].y = 0;
						
							index++;
						}
						cleared[group] = false;						
						Enemy.waveType++;						
					}	
					break;				
				}
				case 15:
				case 25:
				case 72:
				{
					switch(stage) {
						case 15:
						{
							count = 12;
							break;
						}
						case 25:
						{
							count = 20;												
							break;
						}	
						case 72:
						{
							count = 20;
							break;
						}				
				}	
					spawnTimer = 100; 
					sprites = new Enemy[count];
					break;
				}
				case 33:
				case 68:
				case 83:
				{
					if(stage == 33) {
						groupCount = 10; 
					} else if(stage == 68) {
						groupCount = 12; 
					} else if(stage == 83) {
						groupCount = 15;
					}
					
					sprites = new Enemy[groupCount*6];
					xPositions = new int[groupCount];
					yPositions = new int[groupCount];
					formationDir = new byte[groupCount];
					directions = new byte[groupCount];
					angles = new int[groupCount];	
					cleared = new boolean[groupCount];

					int index = 0;		
					int i2 = 0;	
					
					for(int i=0; i<sprites.length/groupCount; i++)
					{
						sprites[i] = new Enemy(this,(byte)1);
						setEnemyColor(sprites[i]);
						sprites[i].index= i;
						sprites[i].frame = randomInRange(0, 3);

						if(i%6 == 0)
						{						
							xPositions[i2] = randomInRange(screenWidth/4, screenWidth*3/4);
							yPositions[i2] = 0;
							formationDir[i2]  = 0;
							if(stage == 33)
							{
								directions[i2] = 2;
							}
							else if(stage == 68)
							{
								directions[i2] = 4;
							}
							else if(stage == 83)
							{
								directions[i2] = 5;
							}
							angles[0] = i2;
							i2++;
						}
						
						sprites[i].heading = xPositions[i/6];
						sprites[i].baseY = yPositions[i/6];						
																		
						// Entry side depends on position in the group. i = 0 and 3 drop from the
						// top at the group x, other even i come from the bottom-left and odd i
						// from the bottom-right. index steps only on the left branch, so i=1 and
						// i=2 share the first bottom slot, and i=5 starts 4 frameHeight below the bottom
						// edge.
						if(i%3 == 0 )
						{							
							sprites[i].x = xPositions[i/6];
							sprites[i].y = -Enemy.frameHeight((short)1,0);
						}
						else if(i%2 == 0)
						{
							sprites[i].x = 0;
							sprites[i].y = screenHeight +Enemy.frameHeight((short)1,0) * index*2;
							
							index++;
						}
						else
						{
							sprites[i].x = screenWidth - Enemy.frameWidth((short)1,0);
							sprites[i].y = screenHeight +Enemy.frameHeight((short)1,0) * index*2;
						}
					}	
					break;
				}
				case 22:
				case 38:
				case 63:
				{
					Enemy.waveType = 0;
					switch(stage)
					{
						case 22:
						{
							count = 10;
							columnCount = 5; 
							break;
						}
						case 38:
						{
							count = 11;
							columnCount = 6; 
							break;
						}
						case 63:
						{
							count = 12;
							columnCount = 8; 
							break;
						}
					}
					spawnCounter = -1;
					rowCount = 3;
					// Every group gets this same value, two spans, stored in angles.
					formationKind = 2*Enemy.frameWidth((short)1,0);
					
					sprites = new Enemy[rowCount*columnCount];
					xPositions = new int[rowCount]; 
					yPositions = new int[rowCount]; 
					angles = new int[rowCount];
					cleared = new boolean[rowCount];

					int index = 0;						
					
					for(int i=0; i<sprites.length; i++)
					{
						sprites[i] = new Enemy(this,(byte)1);
						if(i%columnCount == 0)
						{
							spawnCounter++;
						}	
											
						
						if(randomInRange(0, 1000)<5)
						{
							sprites[i].colorIndex = 55;
						}
						else
						{
							sprites[i].colorIndex = spawnCounter%8;
							sprites[i].row = spawnCounter/8;
						}						

						if(stage>110)
							sprites[i].colorIndex = 55;
						
						sprites[i].index= i;
						sprites[i].frame = randomInRange(0, 3);


						sprites[i].x = randomInRange(0, screenWidth -Enemy.frameWidth((short)1,0));
						sprites[i].y = -Enemy.frameHeight((short)1,0);
						
						if(i%columnCount == 0)
						{	
							xPositions[index] = randomInRange(screenWidth/4, screenWidth*3/4);
							yPositions[index] = randomInRange(screenHeight/4, screenHeight*3/4) - Enemy.frameHeight((short)1,0);
							angles[index] = formationKind;
							Enemy.waveType++;
							index++;
						}
						
						sprites[i].heading = xPositions[i/columnCount];
						sprites[i].baseY = yPositions[i/columnCount];	
																	
					}	
					break;
				}
				case 23:
				case 78:
				case 112:
				{
					switch(stage) {
						case 23:
						{
							count = 20;
							break;
						}
						case 78:
						{
							count = 35;										
							break;
						}	
						case 112:
						{
							count = 40;
							break;
						}				

					}
					// Always 20 slots, whatever count is (20, 35 or 40).
					sprites = new Enemy[20];
					 
					break;					
				}
				case 3:
				case 55:
				case 85:
				case 108:
				{
					switch(stage) {
						case 3:
						{
							count = 20;
							break;
						}
						case 55:
						{
							count = 30;
							break;
						}
						case 85:
						{
							count = 40;
							break;
						}
						case 108:
						{
							count = 50;
							break;
						}
					}
					spawnTimer = 100;
					sprites = new Enemy[16];
					break;
				}
				case 10:
				{
					bonusShip = new BonusShip(this, (byte)1, randomInRange(0, screenWidth-60), -60, 50, 60, (byte)4, (byte)0, (byte)3, 20000);
					break;
				}
				case 20:
				{
					sprites = new Enemy[1];
					sprites[0] = new Enemy(this, (byte)8);
					break;
				}
				case 40:
				{
					bonusShip = new BonusShip(this, (byte)4, randomInRange(4, screenWidth-60), -60, 50, 60, (byte)4, (byte)0, (byte)3, 80000);
					break;
				}
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
				case 49:
				{
					sprites = new Enemy[15];
					Enemy.waveType = 5;
					break;
				}
				case 50:
				{
					sprites = new Enemy[1];
					sprites[0] = new Enemy(this, (byte)9);
					break;
				}
				case 60:
				case 90:
				{
					sprites = new Enemy[2];
					sprites[0] = new Enemy(this, (byte)0);
					sprites[1] = new Enemy(this, (byte)0);
					break;
				}
				case 70:
				{
					bonusShip = new BonusShip(this, (byte)7, randomInRange(4, screenWidth-60), -60, 50, 60, (byte)4, (byte)0, (byte)3, 140000);
					break;
				}
				case 91:
				case 92:
				case 93:
				case 94:
				case 95:
				case 96:
				case 97:
				case 98:
				case 99:
				{
					sprites = new Enemy[20];
					spawnTimer = 100;
					Enemy.waveType = randomInRange(0, 5);
					break;
				}
				case 100:
				{
					bonusShip = new BonusShip(this, (byte)10, randomInRange(4, screenWidth-60), -60, 50, 60, (byte)4, (byte)0, (byte)3, 180000);
					break;
				}
				case 120:
				{
					bonusShip = new BonusShip(this, (byte)12, 0, -57, screenWidth, 57, (byte)3, (byte)0, (byte)3, 400000);
					break;
				}
				default:
					break;
			}	
			
			// Runs after every break, so any aliveCount set in a stage branch is replaced by 1000.
			// Apart from an exception, only the early returns in the 5/53/62/88 branch skip it.
			aliveCount = 1000;
			autoExit = true;
			
		} catch(Exception tlk) {
			System.out.println("Initialise Level "+tlk.toString());
			tlk.printStackTrace();
		}
	}	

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
                if (Enemy.killed + aliveCount >= count)
                {
                    return;
                }
                spawnTimer++;
                anyActive = false;
                // spawnTimer is not reset at 15 and wraps only at 30, so a spawn happens every 15
                // ticks: at 15, 30, 45 and so on.
                if (spawnTimer == 15)
                {
                    anyActive = true;
                }
                else if (spawnTimer >= 30)
                {
                    anyActive = true;
                    spawnTimer = 0;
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
                            // Only enemies whose colorIndex is 55 are rerolled, and only below
                            // stage 110. About 5 in 1000 keep colorIndex 55, and the rest are
                            // recoloured by setEnemyColor. Other colours keep whatever reset()
                            // left.
                            if (stage < 110 && sprites[slot].colorIndex == 55)
                            {
                                if (randomInRange(0, 1000) < 5)
                                {
                                    sprites[slot].colorIndex = 55;
                                }
                                else
                                {
                                    setEnemyColor(sprites[slot]);
                                }
                            }
                            sprites[slot].row++;
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            sprites[slot].heading = xPositions[idx];
                            sprites[slot].baseY = yPositions[idx];
                            // Even groups enter from the left and odd groups from the right, with
                            // members two widths apart. For example, with width 20 and columnCount
                            // 8, group 0 runs from x -320 (n 0) to -40 (n 7). Group 2 adds
                            // (2/2*8/4)*20*2 = 80 more. Members stay off-screen on the left only
                            // while n < 8.
                            if (idx % 2 == 0)
                            {
                                sprites[slot].x = -((8 - n) * Enemy.frameWidth((short) 1, 0) + idx / 2 * columnCount / 4 * Enemy.frameWidth((short) 1, 0)) * 2;
                                sprites[slot].y = yPositions[idx] - Enemy.frameHeight((short) 1, 0);
                            }
                            else
                            {
                                sprites[slot].x = screenWidth + (n * Enemy.frameWidth((short) 1, 0) + idx / 2 * columnCount / 4 * Enemy.frameWidth((short) 1, 0)) * 2;
                                sprites[slot].y = yPositions[idx] - Enemy.frameHeight((short) 1, 0);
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
                            if (stage < 110 && sprites[slot].colorIndex == 55)
                            {
                                if (randomInRange(0, 1000) < 5)
                                {
                                    sprites[slot].colorIndex = 55;
                                }
                                else
                                {
                                    setEnemyColor(sprites[slot]);
                                }
                            }
                            sprites[slot].row++;
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            sprites[slot].heading = xPositions[idx];
                            sprites[slot].baseY = yPositions[idx];
                            // Groups 0-3 enter from the left, each two widths nearer the edge than
                            // the one before. Groups 4 and up enter from the right with members
                            // one width apart. For example, with width 20 and height 16, group 0
                            // member 0 sits at x -140 and y anchor + 32, and group 3 member 0 at x
                            // -20 and y anchor + 80.
                            if (idx < 4)
                            {
                                sprites[slot].x = -((6 - idx * 2) * Enemy.frameWidth((short) 1, 0)) - (n + 1) * Enemy.frameWidth((short) 1, 0);
                                sprites[slot].y = yPositions[idx] + (idx + 2) * Enemy.frameHeight((short) 1, 0);
                            }
                            else
                            {
                                sprites[slot].x = screenWidth + (idx - 4) * 2 * Enemy.frameWidth((short) 1, 0) + n * Enemy.frameWidth((short) 1, 0);
                                sprites[slot].y = yPositions[idx] + (9 - idx) * Enemy.frameHeight((short) 1, 0);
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
                if (Enemy.killed + aliveCount >= 30)
                {
                    return;
                }
                spawnTimer++;
                // spawnTimer resets only when a slot is found. When the pool is full, a spawn is
                // retried on every later tick.
                if (spawnTimer >= 8)
                {
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            spawnTimer = 0;
                            sprites[idx] = new Enemy(this, (byte) 5);
                            // The x range keeps the whole enemy inside the screen width, and it
                            // starts two heights above the top.
                            sprites[idx].x = randomInRange(0, screenWidth - Enemy.frameWidth((short) 5, sprites[idx].level));
                            sprites[idx].y = -Enemy.frameHeight((short) 5, sprites[idx].level) * 2;
                            idx = sprites.length;
                        }
                        else if (!sprites[idx].locked && sprites[idx].state == 4)
                        {
                            spawnTimer = 0;
                            sprites[idx].reset();
                            sprites[idx].x = randomInRange(0, screenWidth - Enemy.frameWidth((short) 5, sprites[idx].level));
                            sprites[idx].y = -Enemy.frameHeight((short) 5, sprites[idx].level) * 2;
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
                        // are not reset at entry; the respawn loop below clears each one only
                        // after its group respawns.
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
                    if (cleared[idx] && Enemy.waveType < count)
                    {
                        // Enemy.waveType counts groups spawned and also indexes formationDir,
                        // so formationDir needs at least count entries.
                        setSpawnPosition(formationDir[Enemy.waveType], idx);
                        int slot = idx * columnCount, n = 0;
                        for (; n < columnCount; n++, slot++)
                        {
                            sprites[slot] = new Enemy(this, (byte) 1);
                            if (n == 0)
                            {
                                sprites[slot].colorIndex = 5;
                            }
                            else if (n == 1)
                            {
                                sprites[slot].colorIndex = 6;
                            }
                            else if (randomInRange(0, 1000) < 5)
                            {
                                sprites[slot].colorIndex = 55;
                            }
                            // This runs after the first two members got colours 5 and 6, so stage
                            // 115 overrides them too.
                            if (stage == 115)
                            {
                                sprites[slot].colorIndex = 55;
                            }
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            sprites[slot].heading = formationDir[Enemy.waveType];
                            sprites[slot].x = screenWidth + (n + 1) * Enemy.frameWidth((short) 1, 0);
                            sprites[slot].y = 0;
                        }
                        Enemy.waveType++;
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
                if (Enemy.killed + aliveCount >= 75)
                {
                    return;
                }
                spawnTimer++;
                if (spawnTimer >= 3)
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
                            spawnTimer = 0;
                            sprites[idx] = new Enemy(this, (byte) aliveCount);
                            anyActive = true;
                        }
                        else if (!sprites[idx].locked && sprites[idx].state == 4)
                        {
                            spawnTimer = 0;
                            sprites[idx].reset();
                            anyActive = true;
                        }
                        if (anyActive)
                        {
                            // Enemy.waveType is read here but not advanced. It selects the
                            // entry edge and is also copied into the enemy. Values 0-5 mean top,
                            // left, right, beyond the top-right corner, beyond the top-left corner
                            // and bottom. Any other value keeps the position that construction or
                            // reset() gave.
                            sprites[idx].entryEdge = Enemy.waveType;
                            switch (Enemy.waveType)
                            {
                                case 0:
                                    sprites[idx].x = randomInRange(Enemy.frameWidth((short) aliveCount, sprites[idx].level), screenWidth);
                                    sprites[idx].y = -Enemy.frameHeight((short) aliveCount, sprites[idx].level) * 2;
                                    break;
                                case 1:
                                    sprites[idx].x = -Enemy.frameWidth((short) aliveCount, sprites[idx].level) * 2;
                                    // Subtracting PlayerShip.height keeps side entries above the
                                    // bottom strip the ship occupies.
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.frameHeight((short) aliveCount, sprites[idx].level) - PlayerShip.height);
                                    break;
                                case 2:
                                    sprites[idx].x = screenWidth + Enemy.frameWidth((short) aliveCount, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.frameHeight((short) aliveCount, sprites[idx].level) - PlayerShip.height);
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
                                    sprites[idx].x = randomInRange(0, screenWidth - Enemy.frameWidth((short) aliveCount, sprites[idx].level));
                                    sprites[idx].y = screenHeight + Enemy.frameHeight((short) aliveCount, sprites[idx].level) * 2;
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
                            sprites[k].colorIndex = 55;
                        }
                        else
                        {
                            // spawnCounter rises once per respawned group, so colorIndex cycles
                            // through 0-7 and row counts full cycles. For example, spawnCounter 11
                            // gives colorIndex 3 and row 1.
                            sprites[k].colorIndex = spawnCounter % 8;
                            sprites[k].row = spawnCounter / 8;
                        }
                        sprites[k].index = k;
                        sprites[k].frame = randomInRange(0, 3);
                        sprites[k].y = -Enemy.frameHeight((short) 1, 0);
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
                            Enemy.waveType++;
                        }
                        sprites[k].heading = xPositions[k / 6];
                        sprites[k].baseY = yPositions[k / 6];
                        sprites[k].x = randomInRange(0, screenWidth - Enemy.frameWidth((short) 1, 0));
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
                if (Enemy.killed + aliveCount >= count)
                {
                    return;
                }
                spawnTimer++;
                if (spawnTimer >= 40)
                {
                    // Because spawnX lies between one width and screenWidth minus one width, and x
                    // is spawnX minus a width, x spans 0 to screenWidth - 2 widths. For example,
                    // with screen 240 and width 30, x runs from 0 to 180.
                    int spawnX = randomInRange(Enemy.frameWidth((short) 6, 0), screenWidth - Enemy.frameWidth((short) 6, 0));
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            spawnTimer = 0;
                            sprites[idx] = new Enemy(this, (byte) 6);
                            sprites[idx].setPosition(spawnX - Enemy.frameWidth((short) 6, 0), screenHeight + Enemy.frameHeight((short) 6, 0) * 2, 0);
                            // delayTable is indexed by stage, so it needs at least stage + 1
                            // entries.
                            sprites[idx].timer = randomInRange(0, delayTable[stage]);
                            sprites[idx].index = idx;
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            spawnTimer = 0;
                            sprites[idx].reset();
                            sprites[idx].setPosition(spawnX - Enemy.frameWidth((short) 6, 0), screenHeight + Enemy.frameHeight((short) 6, 0) * 2, 0);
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
                    if (cleared[idx] && Enemy.waveType < count)
                    {
                        int slot = idx * columnCount;
                        xPositions[idx] = (screenWidth - Enemy.frameWidth((short) 1, 0)) / 2;
                        yPositions[idx] = (screenHeight - Enemy.frameWidth((short) 1, 0)) / 2;
                        formationDir[idx] = (byte) Enemy.waveType;
                        // In this case angles[idx] is the vertical offset from the centre anchor,
                        // half the screen width less one enemy width.
                        angles[idx] = screenWidth / 2 - Enemy.frameWidth((short) 1, 0);
                        for (int n = 0; n < columnCount; n++, slot++)
                        {
                            sprites[slot] = new Enemy(this, (byte) 1);
                            setEnemyColor(sprites[slot]);
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            // The group count picks one of four entries: left above centre, left
                            // below, right above and right below. With count above 4, groups from
                            // the fifth on keep their constructor positions.
                            switch (Enemy.waveType)
                            {
                                case 0:
                                    sprites[slot].heading = 270;
                                    sprites[slot].baseY = 1;
                                    // This uses the absolute slot, so each later group starts
                                    // columnCount widths further out. For example, slot 5 gives x
                                    // = -6 widths.
                                    sprites[slot].x = -(slot + 1) * Enemy.frameWidth((short) 1, 0);
                                    sprites[slot].y = yPositions[idx] - angles[idx];
                                    break;
                                case 1:
                                    sprites[slot].heading = 810;
                                    sprites[slot].baseY = -1;
                                    sprites[slot].x = -(slot + 1) * Enemy.frameWidth((short) 1, 0);
                                    sprites[slot].y = yPositions[idx] + angles[idx];
                                    break;
                                case 2:
                                    sprites[slot].heading = 990;
                                    sprites[slot].baseY = -1;
                                    sprites[slot].x = screenWidth + slot * Enemy.frameWidth((short) 1, 0);
                                    sprites[slot].y = yPositions[idx] - angles[idx];
                                    break;
                                case 3:
                                    sprites[slot].heading = 90;
                                    sprites[slot].baseY = 1;
                                    sprites[slot].x = screenWidth + slot * Enemy.frameWidth((short) 1, 0);
                                    sprites[slot].y = yPositions[idx] + angles[idx];
                                    break;
                            }
                        }
                        cleared[idx] = false;
                        Enemy.waveType++;
                    }
                }
                return;
            case 22:
            case 38:
            case 63:
                if (Enemy.waveType < count)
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
                                sprites[idx].colorIndex = 55;
                            }
                            else
                            {
                                sprites[idx].colorIndex = spawnCounter % 8;
                                sprites[idx].row = spawnCounter / 8;
                            }
                            if (stage > 110)
                            {
                                sprites[idx].colorIndex = 55;
                            }
                            sprites[idx].index = idx;
                            sprites[idx].frame = randomInRange(0, 3);
                            if (idx % columnCount == 0)
                            {
                                xPositions[idx / columnCount] = randomInRange(screenWidth / 4, screenWidth * 3 / 4);
                                yPositions[idx / columnCount] = randomInRange(screenHeight / 4, screenHeight * 3 / 4) - Enemy.frameHeight((short) 1, 0);
                                // angles here receives the current formationKind for each new
                                // group.
                                angles[idx / columnCount] = formationKind;
                                Enemy.waveType++;
                            }
                            sprites[idx].heading = xPositions[idx / columnCount];
                            sprites[idx].baseY = yPositions[idx / columnCount];
                            sprites[idx].x = randomInRange(0, screenWidth - Enemy.frameWidth((short) 1, 0));
                            sprites[idx].y = -Enemy.frameHeight((short) 1, 0);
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
                if (Enemy.killed + aliveCount >= count)
                {
                    return;
                }
                spawnTimer++;
                anyActive = false;
                // This tests for exactly 10 and then resets, giving one spawn every 10 ticks.
                if (spawnTimer == 10)
                {
                    anyActive = true;
                    spawnTimer = 0;
                }
                if (anyActive)
                {
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            sprites[idx] = new Enemy(this, (byte) 7);
                            sprites[idx].x = -Enemy.frameWidth((short) 7, sprites[idx].level);
                            // The y band starts below hudLeft and leaves room for the enemy, the
                            // ship and bottomBar at the bottom, so both images must be loaded.
                            sprites[idx].y = randomInRange(hudLeft.getHeight(), screenHeight - Enemy.frameHeight((short) 7, sprites[idx].level) - PlayerShip.height - bottomBar.getHeight());
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            sprites[idx].reset();
                            sprites[idx].x = -Enemy.frameWidth((short) 7, sprites[idx].level);
                            sprites[idx].y = randomInRange(hudLeft.getHeight(), screenHeight - Enemy.frameHeight((short) 7, sprites[idx].level) - PlayerShip.height - bottomBar.getHeight());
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
                if (Enemy.killed + aliveCount >= count)
                {
                    return;
                }
                spawnTimer++;
                if (spawnTimer >= 40)
                {
                    int spawnX = randomInRange(Enemy.frameWidth((short) 6, 0), screenWidth - Enemy.frameWidth((short) 6, 0));
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            spawnTimer = 0;
                            sprites[idx] = new Enemy(this, (byte) 6);
                            // This matches stage 15 except that enemies start two heights above
                            // the top.
                            sprites[idx].setPosition(spawnX - Enemy.frameWidth((short) 6, 0), -(Enemy.frameHeight((short) 6, 0) * 2), 0);
                            sprites[idx].timer = randomInRange(0, delayTable[stage]);
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            spawnTimer = 0;
                            sprites[idx].reset();
                            sprites[idx].setPosition(spawnX - Enemy.frameWidth((short) 6, 0), -(Enemy.frameHeight((short) 6, 0) * 2), 0);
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
                if (Enemy.waveType < count)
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
                                sprites[idx].colorIndex = 55;
                            }
                            else
                            {
                                sprites[idx].colorIndex = spawnCounter % 8;
                                sprites[idx].row = spawnCounter / 8;
                            }
                            if (stage == 118)
                            {
                                sprites[idx].colorIndex = 55;
                            }
                            sprites[idx].index = idx;
                            sprites[idx].frame = randomInRange(0, 3);
                            sprites[idx].y = -Enemy.frameHeight((short) 1, 0);
                            if (idx % columnCount == 0)
                            {
                                xPositions[idx / columnCount] = randomInRange(screenWidth / 4, screenWidth * 3 / 4);
                                yPositions[idx / columnCount] = randomInRange(screenHeight / 4, screenHeight * 3 / 4);
                                formationDir[idx / columnCount] = (byte) (randomInRange(0, 1) == 0 ? randomInRange(2, 5) : -randomInRange(2, 5));
                                directions[idx / columnCount] = (byte) (randomInRange(0, 1) == 0 ? randomInRange(2, 5) : -randomInRange(2, 5));
                                Enemy.waveType++;
                            }
                            sprites[idx].heading = xPositions[idx / columnCount];
                            sprites[idx].baseY = yPositions[idx / columnCount];
                            sprites[idx].x = randomInRange(0, screenWidth - Enemy.frameWidth((short) 1, 0));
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
                if (Enemy.killed >= count)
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
                if (aliveCount + Enemy.killed < count)
                {
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx].state == 4)
                        {
                            sprites[idx].reset();
                            setEnemyColor(sprites[idx]);
                            sprites[idx].index = idx;
                            sprites[idx].frame = randomInRange(0, 4);
                            sprites[idx].moveMode = randomInRange(0, 4);
                            // moveMode picks the edge: 0 left, 1 right, 2 above and 3 below.
                            // Any other value keeps the position reset() left. Sizes use the
                            // enemy's own type and level.
                            switch (sprites[idx].moveMode)
                            {
                                case 0:
                                    sprites[idx].x = -Enemy.frameWidth((short) sprites[idx].type, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.frameHeight((short) sprites[idx].type, sprites[idx].level));
                                    break;
                                case 1:
                                    sprites[idx].x = screenWidth + Enemy.frameWidth((short) sprites[idx].type, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.frameHeight((short) sprites[idx].type, sprites[idx].level));
                                    break;
                                case 2:
                                    sprites[idx].x = randomInRange(0, screenWidth);
                                    sprites[idx].y = -Enemy.frameHeight((short) sprites[idx].type, sprites[idx].level) * 2;
                                    break;
                                case 3:
                                    sprites[idx].x = randomInRange(0, screenWidth);
                                    sprites[idx].y = screenHeight + Enemy.frameHeight((short) sprites[idx].type, sprites[idx].level) * 2;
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
                    // slot equals the group's first index here, because the last line of this
                    // loop moves it to angles[k] after every group. Only the first member's
                    // isReady() decides whether the whole group may respawn.
                    if (cleared[k] && !sprites[slot].isReady())
                    {
                        for (; slot < angles[k]; slot++)
                        {
                            sprites[slot].reset();
                            if (randomInRange(0, 1000) < 5)
                            {
                                sprites[slot].colorIndex = 55;
                            }
                            else
                            {
                                sprites[slot].colorIndex = k;
                            }
                            sprites[slot].index = slot;
                            sprites[slot].frame = randomInRange(0, 3);
                            sprites[slot].moveMode++;
                            sprites[slot].heading = screenWidth / 2 - Enemy.frameWidth((short) 1, 0) / 2;
                            sprites[slot].baseY = screenHeight / 2 - Enemy.frameHeight((short) 1, 0) / 2;
                            // This offset uses the absolute slot rather than the position within
                            // the group, so later groups start further right of their xPositions
                            // anchor.
                            sprites[slot].x = xPositions[k] + Enemy.frameWidth((short) 1, 0) * slot;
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
                    sprites[i].heading = xPositions[i / 6];
                    sprites[i].baseY = yPositions[i / 6];
                    // Within group g the members are placed as follows. 6g and 6g+3 drop from the
                    // top at the group's x. 6g+2 and 6g+4 rise on the left edge at screenHeight
                    // and screenHeight + 2h. 6g+1 and 6g+5 rise on the right edge at screenHeight
                    // and screenHeight + 4h, since j is advanced only by the left members.
                    if (i % 3 == 0)
                    {
                        sprites[i].x = xPositions[i / 6];
                        sprites[i].y = -Enemy.frameHeight((short) 1, 0);
                    }
                    else if (i % 2 == 0)
                    {
                        sprites[i].x = 0;
                        sprites[i].y = screenHeight + Enemy.frameHeight((short) 1, 0) * j * 2;
                        j++;
                    }
                    else
                    {
                        sprites[i].x = screenWidth - Enemy.frameWidth((short) 1, 0);
                        sprites[i].y = screenHeight + Enemy.frameHeight((short) 1, 0) * j * 2;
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
                if (Enemy.killed + aliveCount >= 25)
                {
                    return;
                }
                spawnTimer++;
                if (spawnTimer >= 10)
                {
                    // This family spawns type 12 every 10 ticks up to 25 enemies. Unlike stage 6,
                    // side entries are not kept above the ship.
                    aliveCount = 12;
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        anyActive = false;
                        if (sprites[idx] == null)
                        {
                            spawnTimer = 0;
                            sprites[idx] = new Enemy(this, (byte) aliveCount);
                            anyActive = true;
                        }
                        else if (!sprites[idx].locked && sprites[idx].state == 4)
                        {
                            spawnTimer = 0;
                            sprites[idx].reset();
                            anyActive = true;
                        }
                        if (anyActive)
                        {
                            sprites[idx].entryEdge = Enemy.waveType;
                            switch (Enemy.waveType)
                            {
                                case 0:
                                    sprites[idx].x = randomInRange(Enemy.frameWidth((short) aliveCount, sprites[idx].level), screenWidth);
                                    sprites[idx].y = -Enemy.frameHeight((short) aliveCount, sprites[idx].level) * 2;
                                    break;
                                case 1:
                                    sprites[idx].x = -Enemy.frameWidth((short) aliveCount, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.frameHeight((short) aliveCount, sprites[idx].level));
                                    break;
                                case 2:
                                    sprites[idx].x = screenWidth + Enemy.frameWidth((short) aliveCount, sprites[idx].level) * 2;
                                    sprites[idx].y = randomInRange(0, screenHeight - Enemy.frameHeight((short) aliveCount, sprites[idx].level));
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
                                    sprites[idx].x = randomInRange(0, screenWidth - Enemy.frameWidth((short) aliveCount, sprites[idx].level));
                                    sprites[idx].y = screenHeight + Enemy.frameHeight((short) aliveCount, sprites[idx].level) * 2;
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
                if (Enemy.killed + aliveCount >= count * 2)
                {
                    return;
                }
                spawnTimer++;
                if (spawnTimer >= 40)
                {
                    int spawnX = randomInRange(Enemy.frameWidth((short) 6, 0), screenWidth - Enemy.frameWidth((short) 6, 0));
                    // Both enemies of the pair get one random delay. spawnTimer is zeroed after both
                    // loops, so the next pair always waits a full 40 ticks.
                    int delay = randomInRange(0, delayTable[stage]);
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            spawnTimer = 0;
                            sprites[idx] = new Enemy(this, (byte) 6);
                            sprites[idx].setPosition(spawnX - Enemy.frameWidth((short) 6, 0), screenHeight + Enemy.frameHeight((short) 6, 0) * 2, 1);
                            sprites[idx].timer = delay;
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            spawnTimer = 0;
                            sprites[idx].reset();
                            sprites[idx].setPosition(spawnX - Enemy.frameWidth((short) 6, 0), screenHeight + Enemy.frameHeight((short) 6, 0) * 2, 1);
                            sprites[idx].timer = delay;
                            idx = sprites.length;
                        }
                    }
                    for (int idx = 0; idx < sprites.length; idx++)
                    {
                        if (sprites[idx] == null)
                        {
                            spawnTimer = 0;
                            sprites[idx] = new Enemy(this, (byte) 6);
                            // The second enemy of the pair sits one width right of the first and
                            // uses setPosition mode 0, where the first uses mode 1.
                            sprites[idx].setPosition(spawnX, screenHeight + Enemy.frameHeight((short) 6, 0) * 2, 0);
                            sprites[idx].timer = delay;
                            idx = sprites.length;
                        }
                        else if (sprites[idx].state == 4)
                        {
                            spawnTimer = 0;
                            sprites[idx].reset();
                            sprites[idx].setPosition(spawnX, screenHeight + Enemy.frameHeight((short) 6, 0) * 2, 0);
                            sprites[idx].timer = delay;
                            idx = sprites.length;
                        }
                    }
                    spawnTimer = 0;
                    return;
                }
                break;
        }
    }

    /** 
     * Method used for setting various colours of enemy based on the
     * current stage.
     */
    private void setEnemyColor(Enemy enemy)
    {
        try
        {
            // Stages 40 to 99 subtract one, so colours repeat. Stage 35 gives 3 and stage 47 gives
            // 4 - 1 = 3. Stage 110 matches no branch and keeps the previous colour index.
            if (stage < 40)
                enemy.colorIndex = stage / 10;
            else if (stage < 100)
                enemy.colorIndex = stage / 10 - 1;
            else if (stage < 110)
                enemy.colorIndex = 0;
            else if (stage > 110)
                enemy.colorIndex = 55;
        }
        catch (Exception e)
        {
            System.out.println("err in setEnemyColor>>" + e);
        }
    }

    /** 
     * Method used for setting position of spawned enemies based on the
     * given mode.
     */
    private void setSpawnPosition(int mode, int index)
    {
        // Each index fills two slots, index * 2 and index * 2 + 1, so the arrays need at least 2 *
        // (index + 1) entries. Modes outside 1 to 4 leave them untouched.
        switch (mode)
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
        // require stageCleared. Stages without a case never advance here. A break to check leaves
        // the whole check.
        check:
        {
            switch (stage)
            {
                case 0:
                case 40:
                case 90:
                case 120:
                    if (stageCleared)
                    {
                        // The frame is left alone while gameState is 5.
                        if (gameState != 5)
                            frame = 0;
                        advanceStage();
                        break check;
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
                    if ((stageCleared) && (Enemy.killed >= 32))
                    {
                        advanceStage();
                        break check;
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
                            break check;
                        if ((stageCleared) &&
                            (i == cleared.length - 1) &&
                            (Enemy.waveType == formationDir.length))
                            advanceStage();
                    }

                    break;
                case 3:
                case 55:
                case 85:
                case 108:
                    if ((stageCleared) && (Enemy.killed >= count))
                    {
                        advanceStage();
                        break check;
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
                    if ((stageCleared) && (Enemy.killed >= 64))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 5:
                case 53:
                case 62:
                case 88:
                    if ((stageCleared) &&
                        (cleared[0]) &&
                        (angles[0] >= Enemy.waveType))
                    {
                        advanceStage();
                        break check;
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
                    if ((stageCleared) && (Enemy.killed >= 75))
                    {
                        advanceStage();
                        break check;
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
                    if ((stageCleared) && (Enemy.killed >= 96))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 8:
                    if ((stageCleared) && (Enemy.killed >= sprites.length * 3))
                    {
                        advanceStage();
                        break check;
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
                    if ((stageCleared) && (Enemy.killed >= 30))
                    {
                        advanceStage();
                        break check;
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
                    if (stageCleared)
                    {
                        // The frame counter doubles as a timer here: the two text lines show for
                        // 30 frames before the stage moves on.
                        if (frame < 30)
                        {
                            drawWrappedText(texts[67],
                                                graphics, 3,
                                                0, screenHeight / 2,
                                                (byte)2);
                            drawWrappedText(texts[68],
                                                graphics, 3,
                                                0, screenHeight / 2 + bodyLineHeight,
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
                        (Enemy.waveType == 3))
                    {
                        Enemy.waveType = 0;
                        layoutAliens();
                        break check;
                    }
                    if ((stageCleared) && (Enemy.killed == rowCount * count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 13:
                case 73:
                case 103:
                    if ((stageCleared) &&
                        (Enemy.killed >= count * 6) &&
                        (Enemy.waveType >= count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 15:
                case 25:
                    if ((stageCleared) && (Enemy.killed >= count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 18:
                case 75:
                    if ((stageCleared) && (cleared[0]) && (Enemy.waveType == count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 22:
                case 38:
                case 63:
                    if ((stageCleared) &&
                        (Enemy.killed >= (count * columnCount)) &&
                        (Enemy.waveType >= count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 23:
                case 78:
                case 112:
                    if ((stageCleared) && (Enemy.killed >= count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 28:
                case 58:
                case 102:
                case 118:
                    if ((stageCleared) &&
                        (Enemy.killed >= (count * columnCount)) &&
                        (Enemy.waveType >= count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 32:
                case 65:
                case 113:
                    if ((stageCleared) && (Enemy.killed >= count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 33:
                case 68:
                case 83:
                    if ((stageCleared) && (Enemy.killed >= 6 * groupCount))
                    {
                        advanceStage();
                        break check;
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
                    if ((stageCleared) && (Enemy.killed >= 25))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 52:
                    if ((stageCleared) && (Enemy.killed >= sprites.length * 2))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 72:
                    if ((stageCleared) && (Enemy.killed >= 2 * count))
                    {
                        advanceStage();
                        break check;
                    }
                    break;
                case 105:
                    if ((stageCleared) && (Enemy.killed >= sprites.length))
                    {
                        advanceStage();
                        break check;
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
        // Stage 120 is the last one: finishing it ends the game through returnToMenu instead of
        // advancing.
        if (stage == 120)
        {
            returnToMenu();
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
                    player.mode = 0;

                    PlayerShip.weaponLevel = 0;
                    player.bullets = new Bullet[10][5];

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
                            if (planetImage == null)
                                planetImage = Image.createImage(
                                    "/planetStar.png");
                            nextState = 13;
                            player.reset();
                            // Index is stage / 10, so stages 0 to 110 use entries 0 to 11. Both
                            // arrays need at least 12 entries.
                            player.x = mapNodeX[(stage / 10)];
                            player.y = mapNodeY[(stage / 10)];
                            firing = false;
                            player.moving = false;
                            player.hitFrame = player.hitFrames;
                            soundPlayer.stopSound();
                            return;
                        }
                        catch (Exception e)
                        {
                            // If an image fails to load, this falls through to the pause and the
                            // level thread with the stage unchanged. The toggle stays on, so the
                            // next call takes the advancing branch.
                            System.out.println("Err in loading the galaxy image" + e);
                        }

                    }
                    else
                    {
                        for (int i = 0; i < player.bullets.length; i++)
                        {
                            for (int j = 0; j < player.bullets[i].length; j++)
                                if (player.bullets[i][j] != null)
                                    player.bullets[i][j].alive = false;
                        }

                        shots = new Vector();
                        nextState = 9;

                        galaxyImage = null;
                        planetImage = null;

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

                    setAutoExit(GameScreen.this, false);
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
    private void drawNameEntry(Graphics g)
    {
        try
        {
            // Subtraction binds tighter than >>, so this halves the spare width and centres the
            // grid. Eleven letters plus ten spaces are as wide as the spaced row strings drawn
            // below.
            int leftPad = screenWidth -
                              measureText(alphabetRows[0] + "          ",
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
                           measureText(alphabetRows[charRow].
                        substring(charColumn, charColumn + 1) + 1, (byte)2), lineHeight + 3);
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
        // use frame 0 and odd ones frame 3.
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i].reset();
            sprites[i].index = i;
            if (i % 2 == 0)
                sprites[i].frame = 0;
            else
                sprites[i].frame = 3;
        }

        // row a
        sprites[0].x = -(Enemy.frameWidth((short)1, 0) * 2);
        // Rows sit two frame heights apart above the alien image. Example: screenHeight 320, image
        // 40 high, frame 16 high gives rows at 184, 152, 120 and 88.
        sprites[0].y = screenHeight - bottomBar.getHeight() -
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
        sprites[12].y = screenHeight - bottomBar.getHeight() -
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
        sprites[24].y = screenHeight - bottomBar.getHeight() -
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
        sprites[36].y = screenHeight - bottomBar.getHeight() -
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

        // A shot needs both the per-level interval from weaponTable column 1 (milliseconds) and at
        // least 4 frames since the last shot.
        if ((now - lastFireTime >= weaponTable[PlayerShip.weaponLevel][1]) &&
            (frameCounter >= 4))
        {
            frameCounter = 0;
            lastFireTime = now;
            fireShot();
        }

        now = System.currentTimeMillis();
        // Heat drops once per second, independent of firing.
        if (now - elapsedTime >= 1000L)
        {
            elapsedTime = now;
            coolDown();
        }
    }

    /**
     * Fires a shot while the ship may fire; every second shot adds to the
     * heat, and above 1000 the ship is exhausted.
     */
    private void fireShot()
    {
        if ((!player.exhausted) && (!isPaused) && (player.state != 1))
        {
            beamDamageReady = true;
            player.firing = true;

            // fireTick alternates, so only every second shot adds the weaponTable column 2 cost.
            // With a cost of 50, heat first exceeds 1000 after 21 charges (42 shots), is clamped
            // to 1000 and the ship is exhausted.
            fireTick = (byte)(fireTick + 1);
            if (fireTick > 1)
            {
                fireTick = 0;
                heat += weaponTable[PlayerShip.weaponLevel][2];
            }
            if (heat > 1000)
            {
                heat = 1000;
                player.exhausted = true;
                // An exhausted ship stops firing.
                playSound(1);
                firing = false;
            }
            else
            {
                player.update();
            }

        }
        else
        {
            // When the ship may not fire, the fire key is treated as released.
            keyReleased(-20);
            player.firing = false;
        }
    }

    /** 
     * Lowers the heat; once it is back to zero the ship may fire again.
     */
    private void coolDown()
    {
        // The exhausted flag clears only when heat drops to zero. From 1000 that takes 17
        // seconds: 16 steps reach 40, and the 17th sets 0.
        if (heat > 60)
        {
            heat -= 60;
        }
        else
        {
            heat = 0;
            player.exhausted = false;
        }
    }

    /**
     * Damages the enemies and removes the shots that overlap the screen,
     * and on every tenth stage advances the bonus ship.
     */
    public final void missileBlast()
    {
        // Every living enemy that overlaps the screen loses 1 point of damage per call.
        for (int i = 0; i < sprites.length; i++)
            if ((sprites[i] != null) && (sprites[i].alive) &&
                (isOverlappingScreen(sprites[i].x, sprites[i].y,
                              Enemy.frameWidth((short)sprites[i].type,
                                               sprites[i].level),
                              Enemy.frameHeight((short)sprites[i].type,
                                                sprites[i].level))))
                sprites[i].damage(1);
        for (int i = 0; i < sprites.length; i++)
            if (sprites[i] != null)
            {
                for (int k = 0; k < sprites[i].bullets.length; k++)
                    if ((sprites[i].bullets[k] != null) &&
                        (sprites[i].bullets[k].alive) &&
                        (isOverlappingScreen(sprites[i].bullets[k].x, sprites[i].bullets[k].y,
                                      Bullet.spriteWidth(sprites[i].bullets[k].type,
                                                       sprites[i].bullets[k].level),
                                      Bullet.spriteHeight(sprites[i].bullets[k].type,
                                                        sprites[i].bullets[k].level))))
                        sprites[i].bullets[k] = null;
            }
        // The bonus ship moves only on stages that are multiples of 10. All its shots are marked
        // on each call.
        if ((bonusShip != null) && (stage % 10 == 0))
        {
            bonusShip.advance(1);
            for (int k = 0; k < bonusShip.shots.size(); k++)
            {
                Bullet al = (Bullet)bonusShip.shots.elementAt(k);
                al.marked = true;
            }
        }
    }

    /**
     * Puts a new drop at the given position into the first free slot.
     */
    public final void spawnPickup(int droppedx, int droppedy, byte dropType)
    {
        // Only the first free slot (null or inactive) is filled; setting i to the length ends the
        // loop. With all 18 slots busy the drop is discarded.
        for (int i = 0; i < pickups.length; i++)
        {
            if ((pickups[i] == null) || (!pickups[i].alive))
            {
                pickups[i] = new Enemy2(droppedx,
                                         droppedy,
                                         dropType,
                                         (byte)0,
                                         this);

                i = pickups.length;
            }
        }
    }

    /**
     * Tests the player's box against every enemy body and every enemy bullet. The box is player's
     * position plus playerHitbox, read as x, y, width and height. A hit sets player.state to 1 and
     * then calls playSound(6). Expects sprites and player to be non-null, and each non-null sprite's
     * bullets array to be non-null. Null entries in sprites are skipped.
     */
    private void checkEnemyHits() {

        for (int i = 0; i < sprites.length; i++) {

            // Once the player is hit, the remaining sprites are skipped. The sprite currently
            // being processed can still register further hits in the same pass.
            if (player.state != 0) { // Игрок уже поражен...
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
                                if (rectanglesOverlap(player.x + playerHitbox[0],
                                        player.y + playerHitbox[1],
                                        playerHitbox[2],
                                        playerHitbox[3],
                                        sprites[i].x + sizeTable[k][0],
                                        sprites[i].y + sizeTable[k][1],
                                        sizeTable[k][2],
                                        sizeTable[k][3])) {                                    
                                    player.state = 1;                                    
                                    playSound(6);
                                    sprites[i].setState(0);
                                } else {
                                    sprites[i].collided = false;
                                }
                            }
                            break;
                        }
                        case 12: {
                            // Type 12 takes its box from shotTable, indexed by the current level,
                            // so level must stay within shotTable's rows.
                            if (rectanglesOverlap(player.x + playerHitbox[0],
                                    player.y + playerHitbox[1],
                                    playerHitbox[2],
                                    playerHitbox[3],
                                    sprites[i].x + shotTable[sprites[i].level][0],
                                    sprites[i].y + shotTable[sprites[i].level][1],
                                    shotTable[sprites[i].level][2],
                                    shotTable[sprites[i].level][3])) {
                                player.state = 1;
                                playSound(6);
                                sprites[i].setState(0);
                            }
                            break;
                        }
                        default: {
                            // Other types use the level-dependent sprite size, with x, y as the
                            // top-left corner.
                            if (rectanglesOverlap(player.x + playerHitbox[0],
                                    player.y + playerHitbox[1],
                                    playerHitbox[2],
                                    playerHitbox[3],
                                    sprites[i].x,
                                    sprites[i].y,
                                    Enemy.frameWidth((short) sprites[i].type, sprites[i].level),
                                    Enemy.frameHeight((short) sprites[i].type, sprites[i].level))) {
                                player.state = 1;
                                playSound(6);
                                sprites[i].setState(0);                                
                            }
                        }
                    }
            }

            // Выстрелы (в последнюю очередь)
            for (int l = 0; l < sprites[i].bullets.length; l++) {
                if (sprites[i].bullets[l] != null) {
                    if (sprites[i].bullets[l].alive) {
                    // Only alive bullets in state 0 are tested. State 1 marks a bullet that has
                    // already struck.
                    if (sprites[i].bullets[l].state == 0) {
                        switch (sprites[i].bullets[l].type) {
                            // These kinds are switched off on a hit so they cannot strike twice.
                            // Kinds not listed in this switch never hit the player.
                            case 7:
                            case 9:
                            case 10: {
                                if (rectanglesOverlap(player.x + playerHitbox[0],
                                        player.y + playerHitbox[1],
                                        playerHitbox[2],
                                        playerHitbox[3],
                                        sprites[i].bullets[l].x,
                                        sprites[i].bullets[l].y,
                                        Bullet.spriteWidth(sprites[i].bullets[l].type, sprites[i].bullets[l].level),
                                        Bullet.spriteHeight(sprites[i].bullets[l].type, sprites[i].bullets[l].level))) {

                                    // Игрок поражен - пулю отключим
                                    sprites[i].bullets[l].alive = false;
                                    player.state = 1;
                                    playSound(6);
                                }
                                break;
                            }

                            // Kind 8 is a horizontal beam. Variant 0 spans from the bullet's x to
                            // the screen's right edge: with screenWidth 176 and x 100 the width is
                            // 76. Variants other than 0 and 1 are never tested.
                            case 8: {
                                switch (sprites[i].bullets[l].level) {

                                    case 0: {
                                        if (sprites[i].bullets[l].alive) {
                                            if (rectanglesOverlap(player.x + playerHitbox[0],
                                                    player.y + playerHitbox[1],
                                                    playerHitbox[2],
                                                    playerHitbox[3],
                                                    sprites[i].bullets[l].x,
                                                    sprites[i].bullets[l].y,
                                                    screenWidth - sprites[i].bullets[l].x,
                                                    Bullet.spriteHeight(sprites[i].bullets[l].type, sprites[i].bullets[l].level))) {
                                                // State 1 removes the beam from the state-0 test
                                                // above while leaving it alive.
                                                sprites[i].bullets[l].state = 1;
                                                player.state = 1;
                                                playSound(6);
                                            }
                                        }
                                        break;
                                    }

                                    case 1: {
                                        if (sprites[i].bullets[l].alive) {
                                            // Variant 1 starts at x 0, and attachOffset serves as
                                            // its length.
                                            if (rectanglesOverlap(player.x + playerHitbox[0],
                                                    player.y + playerHitbox[1],
                                                    playerHitbox[2],
                                                    playerHitbox[3],
                                                    0,
                                                    sprites[i].bullets[l].y,
                                                    sprites[i].bullets[l].attachOffset, // длина
                                                    Bullet.spriteHeight(sprites[i].bullets[l].type, sprites[i].bullets[l].level))) {
                                                sprites[i].bullets[l].state = 1;
                                                player.state = 1;
                                                playSound(6);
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
                                switch (sprites[i].bullets[l].level) {
                                    
                                    case 0: {
                                        if (sprites[i].alive) {
                                            if (rectanglesOverlap(player.x + playerHitbox[0],
                                                    player.y + playerHitbox[1],
                                                    playerHitbox[2],
                                                    playerHitbox[3],
                                                    sprites[i].bullets[l].x,
                                                    sprites[i].bullets[l].y,
                                                    Bullet.spriteWidth(sprites[i].bullets[l].type, sprites[i].bullets[l].level),
                                                    Bullet.spriteHeight(sprites[i].bullets[l].type, sprites[i].bullets[l].level))) {
                                                player.state = 1;
                                                playSound(6);
                                                System.out.println(sprites[i].bullets[l].type + " PLAYER AND ENEMIES AMMO " + sprites[i].bullets[l].level);
                                            }
                                        }
                                        break;
                                    }

                                    case 1: {
                                        if (sprites[i].alive) {
                                            if (rectanglesOverlap(player.x + playerHitbox[0],
                                                    player.y + playerHitbox[1],
                                                    playerHitbox[2],
                                                    playerHitbox[3],
                                                    sprites[i].bullets[l].x,
                                                    sprites[i].bullets[l].y,
                                                    Bullet.spriteWidth(sprites[i].bullets[l].type, sprites[i].bullets[l].level),
                                                    Bullet.spriteHeight(sprites[i].bullets[l].type, sprites[i].bullets[l].level))) {
                                                player.state = 1;
                                                playSound(6);
                                                System.out.println(sprites[i].bullets[l].type + " PLAYER AND ENEMIES AMMO " + sprites[i].bullets[l].level);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } // if enemy bullet is alive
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
        for (int k = 0; k < player.bullets.length; k++) {
            // player.active is checked for every row, so an inactive ship processes no shots at
            // all. Null rows are skipped.
            if (player.active && player.bullets[k] != null) {
                
                for (int m = 0; m < player.bullets[k].length; m++) {
                    
                    // Shots are filtered by alive only. Setting state to 1 does not by itself
                    // stop a shot from being tested again.
                    if (player.bullets[k][m] != null && player.bullets[k][m].alive) {
                        switch (player.bullets[k][m].type) {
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
                                            if (rectanglesOverlap(player.bullets[k][m].x,
                                                    player.bullets[k][m].y,
                                                    Bullet.spriteWidth(player.bullets[k][m].type, player.bullets[k][m].level),
                                                    Bullet.spriteHeight(player.bullets[k][m].type, player.bullets[k][m].level),
                                                    sprites[l].x + sizeTable[0][0],
                                                    sprites[l].y + sizeTable[0][1],
                                                    sizeTable[0][2],
                                                    sizeTable[0][3])) {
                                                // Враг поражен - отключим
                                                sprites[l].hit(player.bullets[k][m].type, player.firePower, player.bullets[k][m].level);
                                                player.bullets[k][m].state = 1;
                                                sprites[l].collided = true;
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (player.bullets[k][m].alive) {
                                                // Type 1 uses the frameTable[0] box. The enemy must
                                                // be on screen, so targets still outside the screen
                                                // cannot be hit.
                                                if (rectanglesOverlap(player.bullets[k][m].x,
                                                        player.bullets[k][m].y,
                                                        Bullet.spriteWidth(player.bullets[k][m].type, player.bullets[k][m].level),
                                                        Bullet.spriteHeight(player.bullets[k][m].type, player.bullets[k][m].level),
                                                        sprites[l].x + frameTable[0][0],
                                                        sprites[l].y + frameTable[0][1],
                                                        frameTable[0][2],
                                                        frameTable[0][3])) {
                                                    // Цель на экране
                                                    if (isOnScreen(sprites[l].x + frameTable[0][0], sprites[l].y + frameTable[0][1],
                                                            frameTable[0][2], frameTable[0][3])) {
                                                        sprites[l].hit(player.bullets[k][m].type, player.firePower, player.bullets[k][m].level);
                                                        player.bullets[k][m].state = 1;
                                                    }
                                                }
                                            }

                                            break;
                                        }

                                        case 9: {
                                            if (player.bullets[k][m].alive) {
                                                // Type 9 positions are centres. For example, x 60
                                                // with width 20 gives a box from 50 to 70. The
                                                // on-screen test uses the same centred box.
                                                if (rectanglesOverlap(player.bullets[k][m].x,
                                                        player.bullets[k][m].y,
                                                        Bullet.spriteWidth(player.bullets[k][m].type, player.bullets[k][m].level),
                                                        Bullet.spriteHeight(player.bullets[k][m].type, player.bullets[k][m].level),
                                                        sprites[l].x - Enemy.frameWidth((short) sprites[l].type, sprites[l].level) / 2,
                                                        sprites[l].y - Enemy.frameHeight((short) sprites[l].type, sprites[l].level) / 2,
                                                        Enemy.frameWidth((short) sprites[l].type, sprites[l].level),
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level))) {
                                                    if (isOnScreen(
                                                            sprites[l].x - Enemy.frameWidth((short) sprites[l].type, sprites[l].level) / 2,
                                                            sprites[l].y - Enemy.frameHeight((short) sprites[l].type, sprites[l].level) / 2,
                                                            Enemy.frameWidth((short) sprites[l].type, sprites[l].level),
                                                            Enemy.frameHeight((short) sprites[l].type, sprites[l].level))) {
                                                        
                                                        sprites[l].hit(player.bullets[k][m].type, player.firePower, player.bullets[k][m].level);
                                                        player.bullets[k][m].state = 1;
                                                    }
                                                }
                                            }

                                            break;
                                        }

                                        default: {
                                            if (player.bullets[k][m].alive) {

                                                // Other types use x, y as the top-left corner. They
                                                // also need to be on screen to take a hit.
                                                if (rectanglesOverlap(player.bullets[k][m].x,
                                                        player.bullets[k][m].y,
                                                        Bullet.spriteWidth(player.bullets[k][m].type, player.bullets[k][m].level),
                                                        Bullet.spriteHeight(player.bullets[k][m].type, player.bullets[k][m].level),
                                                        sprites[l].x,
                                                        sprites[l].y,
                                                        Enemy.frameWidth((short) sprites[l].type, sprites[l].level),
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level))) {

                                                    if (isOnScreen(sprites[l].x,
                                                            sprites[l].y,
                                                            Enemy.frameWidth((short) sprites[l].type, sprites[l].level),
                                                            Enemy.frameHeight((short) sprites[l].type, sprites[l].level))) {
                                                        // Враг поражен - отключим
                                                        sprites[l].hit(player.bullets[k][m].type, player.firePower, player.bullets[k][m].level);
                                                        player.bullets[k][m].state = 1;
                                                    }
                                                }
                                            }
                                        } // default
                                    } // switch(sprites[l].type)
                                } // for


                                break;
                            }


                            // Beam shot. The first pass picks one target into targetEnemy, where
                            // -1 means none. The second pass deals the hit and attaches the beam
                            // to that target. The field is shared across shots and calls, so it
                            // must be reset to -1 before every search.
                            case 2: {
                                // Определим первого ёжика на его пути
                                targetEnemy = -1;
                                for (int l = 0; l < sprites.length; l++) {

                                    if (sprites[l] == null) {
                                        continue;
                                    }

                                    switch (sprites[l].type) {

                                        case 0:
                                        case 10: {
                                            // Targets are searched only while fire is held.
                                            // Otherwise targetEnemy stays -1 and the second pass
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
                                            // player.y. Of the enemies this column crosses, the
                                            // one with the largest y wins, meaning the one nearest
                                            // the player. Both sides of the comparison add the
                                            // current sprite's height, so only y decides. Equal y
                                            // keeps the earlier index.
                                            if (rectanglesOverlap(player.bullets[k][m].x + Bullet.spriteWidth((short) 2, player.bullets[k][m].level) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    player.y,
                                                    sprites[l].x + sizeTable[0][0],
                                                    sprites[l].y + sizeTable[0][1],
                                                    sizeTable[0][2],
                                                    sizeTable[0][3])) {
                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (targetEnemy == -1 || sprites[l].y +
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level) >
                                                        sprites[targetEnemy].y + Enemy.frameHeight((short) sprites[l].type, sprites[l].level)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    targetEnemy = l;
                                                }
                                            }
                                            break;
                                        }

                                        case 9: {
                                            if (!firing) {
                                                break;
                                            }
                                            if (!player.bullets[k][m].alive) {
                                                break;
                                            }
                                            // The box is centred on x, y and then shifted by
                                            // offsetX[0] and offsetX[1]. This case tests the
                                            // shot's alive flag rather than the enemy's alive
                                            // flag.
                                            if (rectanglesOverlap(player.bullets[k][m].x + Bullet.spriteWidth((short) 2, player.bullets[k][m].level) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    player.y,
                                                    sprites[l].x - Enemy.frameWidth((short) sprites[l].type, sprites[l].level) / 2 + offsetX[0],
                                                    sprites[l].y - Enemy.frameHeight((short) sprites[l].type, sprites[l].level) / 2 + offsetX[1],
                                                    Enemy.frameWidth((short) sprites[l].type, sprites[l].level),
                                                    Enemy.frameHeight((short) sprites[l].type, sprites[l].level))) {
                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (targetEnemy == -1 || sprites[l].y +
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level) >
                                                        sprites[targetEnemy].y + Enemy.frameHeight((short) sprites[l].type, sprites[l].level)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    targetEnemy = l;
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
                                            if (rectanglesOverlap(player.bullets[k][m].x + Bullet.spriteWidth((short) 2, player.bullets[k][m].level) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    player.y,
                                                    sprites[l].x,
                                                    sprites[l].y,
                                                    Enemy.frameWidth((short) sprites[l].type, sprites[l].level),
                                                    Enemy.frameHeight((short) sprites[l].type, sprites[l].level))) {

                                                // Текущий находится на пути?
                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (targetEnemy != -1 && sprites[l].y +
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level) <=
                                                        sprites[targetEnemy].y + Enemy.frameHeight((short) sprites[l].type, sprites[l].level)) {
                                                    // An enemy whose y is not greater than the current
                                                    // pick leaves the pick in place. This is the same
                                                    // lowest-wins rule, written as an early break.
                                                    break;
                                                }
                                                // Да, текущий ниже (он продвинулся дальше)
                                                targetEnemy = l;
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
                                            if (targetEnemy != -1 && sprites[targetEnemy] != null && sprites[targetEnemy].alive) {
                                                sprites[targetEnemy].hit((short) 2, player.firePower, player.bullets[k][m].level);
                                                player.bullets[k][m].attached = true;
                                                // attachOffset is the distance from the player's y
                                                // up to the bottom of the target's first sizeTable
                                                // box. For example, player.y 200, target y 80, box y
                                                // offset 4 and box height 20 give 200 - 104 = 96.
                                                player.bullets[k][m].attachOffset = player.y -
                                                        (sprites[targetEnemy].y +
                                                        sizeTable[0][1] + sizeTable[0][3]);
                                            } else {
                                                player.bullets[k][m].attached = false;
                                            }
                                            break;
                                        }
                                        case 9: {
                                            if (targetEnemy != -1 && sprites[targetEnemy] != null && sprites[targetEnemy].alive) {
                                                sprites[targetEnemy].hit((short) 2, player.firePower, player.bullets[k][m].level);
                                                player.bullets[k][m].attached = true;
                                                player.bullets[k][m].attachOffset = player.y -
                                                        (sprites[l].y +
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level) / 2);
                                                // mode is set to 2 on attach here and in the default
                                                // branch, but not in the 0/10 branch.
                                                player.bullets[k][m].mode = 2;
                                            } else {
                                                player.bullets[k][m].attached = false;
                                            }
                                            break;
                                        }
                                        default: {
                                            // The hit is dealt only when the loop reaches the
                                            // chosen index itself, so this branch hits at most
                                            // once per pass.
                                            if (targetEnemy != -1 && sprites[targetEnemy] != null && sprites[targetEnemy].alive && targetEnemy == l) {
                                                sprites[targetEnemy].hit((short) 2, player.firePower, player.bullets[k][m].level);
                                                // Связываем пулю с целью
                                                player.bullets[k][m].attached = true;
                                                // Here the offset runs to the bottom of the full
                                                // sprite. For example, player.y 200, target y 80 and
                                                // sprite height 24 give 96.
                                                player.bullets[k][m].attachOffset = player.y -
                                                        (sprites[targetEnemy].y + Enemy.frameHeight((short) sprites[targetEnemy].type, sprites[targetEnemy].level));
                                                player.bullets[k][m].mode = 2;
                                            } else if (targetEnemy == -1){
                                                player.bullets[k][m].attached = false;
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
                                targetEnemy = -1;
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

                                            if (rectanglesOverlap(player.bullets[k][m].x + Bullet.spriteWidth((short) 4, 99) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    player.y,
                                                    sprites[l].x + sizeTable[0][0],
                                                    sprites[l].y + sizeTable[0][1],
                                                    sizeTable[0][2],
                                                    sizeTable[0][3])) {

                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (targetEnemy == -1 || sprites[l].y +
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level) >
                                                        sprites[targetEnemy].y + Enemy.frameHeight((short) sprites[l].type, sprites[l].level)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    targetEnemy = l;
                                                }
                                            }

                                            break;
                                        }

                                        case 9: {

                                            if (!firing) {
                                                break;
                                            }
                                            if (!player.bullets[k][m].alive) {
                                                break;
                                            }

                                            if (rectanglesOverlap(player.bullets[k][m].x + Bullet.spriteWidth((short) 4, 99) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    player.y,
                                                    sprites[l].x - Enemy.frameWidth((short) sprites[l].type, sprites[l].level) / 2 + offsetX[0],
                                                    sprites[l].y - Enemy.frameHeight((short) sprites[l].type, sprites[l].level) / 2 + offsetX[1],
                                                    Enemy.frameWidth((short) sprites[l].type, sprites[l].level),
                                                    Enemy.frameHeight((short) sprites[l].type, sprites[l].level))) {

                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (targetEnemy == -1 || sprites[l].y +
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level) >
                                                        sprites[targetEnemy].y + Enemy.frameHeight((short) sprites[l].type, sprites[l].level)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    targetEnemy = l;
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

                                            if (rectanglesOverlap(player.bullets[k][m].x + Bullet.spriteWidth((short) 4, 99) / 2,
                                                    0, 1, // одна пиксельная линия
                                                    player.y,
                                                    sprites[l].x,
                                                    sprites[l].y,
                                                    Enemy.frameWidth((short) sprites[l].type, sprites[l].level),
                                                    Enemy.frameHeight((short) sprites[l].type, sprites[l].level))) {
                                                // Все условия выполнены, проверим, не ниже ли текущий?
                                                if (targetEnemy == -1 || sprites[l].y +
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level) >
                                                        sprites[targetEnemy].y + Enemy.frameHeight((short) sprites[l].type, sprites[l].level)) {
                                                    // Да, текущий ниже (он продвинулся дальше)
                                                    targetEnemy = l;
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
                                            if (targetEnemy != -1 && sprites[targetEnemy] != null && sprites[targetEnemy].alive) {
                                                // Damage is dealt only while beamDamageReady is set,
                                                // and the flag is cleared before the hit, so each
                                                // setting allows one hit. The attachment and its
                                                // offset are still refreshed on every call.
                                                if (beamDamageReady) {
                                                    beamDamageReady = false;
                                                    sprites[targetEnemy].hit((short) 4, player.firePower, player.bullets[k][m].level);
                                                }
                                                // Связываем пулю с целью
                                                player.bullets[k][m].attached = true;
                                                player.bullets[k][m].attachOffset = player.y -
                                                        (sprites[targetEnemy].y +
                                                        sizeTable[0][1] + sizeTable[0][3]);
                                            } else {
                                                player.bullets[k][m].attached = false;
                                            }
                                            break;
                                        }

                                        case 9: {
                                            if (targetEnemy != -1 && sprites[targetEnemy] != null && sprites[targetEnemy].alive) {
                                                if (beamDamageReady) {
                                                    beamDamageReady = false;
                                                    sprites[targetEnemy].hit((short) 4, player.firePower, player.bullets[k][m].level);
                                                }
                                                // Связываем пулю с целью
                                                player.bullets[k][m].attached = true;
                                                player.bullets[k][m].attachOffset = player.y -
                                                        (sprites[l].y +
                                                        Enemy.frameHeight((short) sprites[l].type, sprites[l].level) / 2);
                                            } else {
                                                player.bullets[k][m].attached = false;
                                            }

                                            break;
                                        }

                                        default:
                                            if (targetEnemy != -1 && sprites[targetEnemy] != null && sprites[targetEnemy].alive) {
                                                if (beamDamageReady) {
                                                    beamDamageReady = false;
                                                    sprites[targetEnemy].hit((short) 4, player.firePower, player.bullets[k][m].level);
                                                }
                                                // Связываем пулю с целью
                                                player.bullets[k][m].attached = true;
                                                player.bullets[k][m].attachOffset = player.y -
                                                        (sprites[targetEnemy].y + Enemy.frameHeight((short) sprites[targetEnemy].type, sprites[targetEnemy].level));
                                            } else {
                                                player.bullets[k][m].attached = false;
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
   

    // ====== COLLISION: Bullets vs BonusShip ======
    private void checkBulletHits() {
        for (int col = 0; col < player.bullets.length; col++) {
            if (player.bullets[col] == null) continue;

            for (int row = 0; row < player.bullets[col].length; row++) {
                if (player.bullets[col][row] == null) continue;
                if (!player.bullets[col][row].alive) continue;

                // Types 0, 1 and 3 are single shots. On contact they damage the ship once and are
                // set to state 1. Modes that no case lists get no hit test at all.
                switch (player.bullets[col][row].type) {
                    case 0:
                    case 1:
                    case 3: {
                        if (bonusShip == null || !bonusShip.alive) break;
                        if (!player.bullets[col][row].alive) break;

                        switch (bonusShip.mode) {
                            case 1: {
                                // Outside mode 13, (x, y) is the top-left corner and only the
                                // upper half of the height can be hit.
                                if (rectanglesOverlap(player.bullets[col][row].x,
                                               player.bullets[col][row].y,
                                               Bullet.spriteWidth(player.bullets[col][row].type, player.bullets[col][row].level),
                                               Bullet.spriteHeight(player.bullets[col][row].type, player.bullets[col][row].level),
                                               bonusShip.x,
                                               bonusShip.y,
                                               bonusShip.width,
                                               bonusShip.height / 2
                                )) {
                                    bonusShip.hit(player.bullets[col][row].type, player.firePower, player.bullets[col][row].level);
                                    player.bullets[col][row].state = 1;
                                }
                                break;
                            }
                            case 4: {
                                if (rectanglesOverlap(player.bullets[col][row].x,
                                               player.bullets[col][row].y,
                                               Bullet.spriteWidth(player.bullets[col][row].type, player.bullets[col][row].level),
                                               Bullet.spriteHeight(player.bullets[col][row].type, player.bullets[col][row].level),
                                               bonusShip.x,
                                               bonusShip.y,
                                               bonusShip.width,
                                               bonusShip.height / 2
                                )) {
                                    bonusShip.hit(player.bullets[col][row].type, player.firePower, player.bullets[col][row].level);
                                    player.bullets[col][row].state = 1;
                                }
                                break;
                            }
                            case 7:
                            case 10:
                            case 12: {
                                if (rectanglesOverlap(player.bullets[col][row].x,
                                               player.bullets[col][row].y,
                                               Bullet.spriteWidth(player.bullets[col][row].type, player.bullets[col][row].level),
                                               Bullet.spriteHeight(player.bullets[col][row].type, player.bullets[col][row].level),
                                               bonusShip.x,
                                               bonusShip.y,
                                               bonusShip.width,
                                               bonusShip.height / 2
                                )) {
                                    bonusShip.hit(player.bullets[col][row].type, player.firePower, player.bullets[col][row].level);
                                    player.bullets[col][row].state = 1;
                                }
                                break;
                            }
                            case 13: { // box centred on the ship position
                                if (rectanglesOverlap(player.bullets[col][row].x,
                                               player.bullets[col][row].y,
                                               Bullet.spriteWidth(player.bullets[col][row].type, player.bullets[col][row].level),
                                               Bullet.spriteHeight(player.bullets[col][row].type, player.bullets[col][row].level),
                                               bonusShip.x - bonusShip.width / 2,
                                               bonusShip.y  - bonusShip.height / 2,
                                               bonusShip.width,
                                               bonusShip.height
                                )) {
                                    bonusShip.hit(player.bullets[col][row].type, player.firePower, player.bullets[col][row].level);
                                    player.bullets[col][row].state = 1;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (bonusShip == null || !bonusShip.alive) break;
                        if (!player.bullets[col][row].alive) break;

                        switch (bonusShip.mode) {
                            case 1:
                            case 4:
                            case 7:
                            case 10:
                            case 12: {
                                // Type 2 is treated as a beam: a 1 px column at the bullet's
                                // centre, running from y 0 to the player's y. It only counts while
                                // fire is held.
                                if (firing && rectanglesOverlap(
                                        player.bullets[col][row].x + Bullet.spriteWidth((short)2, player.bullets[col][row].level)/2,
                                        0,
                                        1,
                                        player.y,
                                        bonusShip.x,
                                        bonusShip.y,
                                        bonusShip.width,
                                        bonusShip.height/2
                                )) {
                                    bonusShip.hit(player.bullets[col][row].type, player.firePower, player.bullets[col][row].level);
                                    // Trims the beam so it ends at the bottom of the upper-half
                                    // box. Example: ship y 50 and height 40 give an end at 70, so
                                    // a player at y 200 gets a length of 130.
                                    player.bullets[col][row].attachOffset = player.y - (bonusShip.y + bonusShip.height/2);
                                    player.bullets[col][row].attached = true;
                                } else {
                                    // Clearing attached lets the beam draw at full length again
                                    // once it slides off the ship.
                                    player.bullets[col][row].attached = false;
                                }
                                break;
                            }
                            case 13: {
                                if (firing && rectanglesOverlap(
                                        player.bullets[col][row].x + Bullet.spriteWidth((short)2, player.bullets[col][row].level)/2,
                                        0,
                                        1,
                                        player.y,
                                        bonusShip.x - bonusShip.width/2,
                                        bonusShip.y - bonusShip.height/2,
                                        bonusShip.width,
                                        bonusShip.height
                                )) {
                                    bonusShip.hit(player.bullets[col][row].type, player.firePower, player.bullets[col][row].level);
                                    // The bottom edge of a centred box is y + height/2. Example: y
                                    // 50 and height 20 put it at 60.
                                    int bottomY = bonusShip.y - bonusShip.height/2 + bonusShip.height;
                                    player.bullets[col][row].attachOffset = player.y - bottomY;
                                    player.bullets[col][row].attached = true;
                                } else {
                                    player.bullets[col][row].attached = false;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (bonusShip == null || !bonusShip.alive) break;
                        if (!player.bullets[col][row].alive) break;

                        switch (bonusShip.mode) {
                            case 1:
                            case 4:
                            case 7:
                            case 10:
                            case 12: {
                                // The width is looked up at level 99 whatever the bullet's level,
                                // so this beam's hit column does not change with level.
                                if (firing && rectanglesOverlap(
                                        player.bullets[col][row].x + Bullet.spriteWidth((short)4, 99)/2,
                                        0,
                                        1,
                                        player.y,
                                        bonusShip.x,
                                        bonusShip.y,
                                        bonusShip.width,
                                        bonusShip.height/2
                                )) {
                                    // damage is applied only once per activation
                                    if (beamDamageReady) {
                                        bonusShip.hit(player.bullets[col][row].type, player.firePower, player.bullets[col][row].level);
                                        beamDamageReady=false;
                                    }
                                    player.bullets[col][row].attachOffset = player.y - (bonusShip.y + bonusShip.height/2);
                                    player.bullets[col][row].attached = true;
                                } else {
                                    player.bullets[col][row].attached = false;
                                }
                                break;
                            }
                            case 13: {
                                if (firing && rectanglesOverlap(
                                        player.bullets[col][row].x + Bullet.spriteWidth((short)4, 99)/2,
                                        0,
                                        1,
                                        player.y,
                                        bonusShip.x - bonusShip.width/2,
                                        bonusShip.y - bonusShip.height/2,
                                        bonusShip.width,
                                        bonusShip.height
                                )) {
                                    if (beamDamageReady) {
                                        bonusShip.hit(player.bullets[col][row].type, player.firePower, player.bullets[col][row].level);
                                        beamDamageReady=false;
                                    }
                                    int bottomY = bonusShip.y - bonusShip.height/2 + bonusShip.height;
                                    player.bullets[col][row].attachOffset = player.y - bottomY;
                                    player.bullets[col][row].attached = true;
                                } else {
                                    player.bullets[col][row].attached = false;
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
                // If the player is alive
                if (player.state == 0) {
                    // Mode 13 uses a box centred on the ship position
                    if (rectanglesOverlap(
                            player.x + playerHitbox[0],
                            player.y + playerHitbox[1],
                            playerHitbox[2],
                            playerHitbox[3],
                            bonusShip.x - bonusShip.width / 2,
                            bonusShip.y - bonusShip.height / 2,
                            bonusShip.width,
                            bonusShip.height
                    )) {
                        // Contact happens only while the player is in state 0, so it fires once:
                        // the state moves to 1 before playSound(6) is sent.
                        player.state = 1;
                        playSound(6);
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
                if (player.state == 0) {
                    if (rectanglesOverlap(
                            player.x + playerHitbox[0],
                            player.y   + playerHitbox[1],
                            playerHitbox[2],
                            playerHitbox[3],
                            bonusShip.x,
                            bonusShip.y,
                            bonusShip.width,
                            bonusShip.height / 2
                    )) {
                        player.state = 1;
                        playSound(6);
                    }
                }
                break;
            }
        }
    }

    // ====== COLLISION: Player vs Enemies ======
    private void checkEnemyCollisions() {
        for (int col = 0; col < pickups.length; col++) {
            if (pickups[col] == null) continue;
            if (!pickups[col].alive) continue;
            // While the player cannot collect, no collectable is tested.
            if (!player.canCollect) continue;

            if (rectanglesOverlap(
                    player.x + playerHitbox[0],
                    player.y   + playerHitbox[1],
                    playerHitbox[2],
                    playerHitbox[3],
                    pickups[col].x,
                    pickups[col].y,
                    pickups[col].width((short)pickups[col].type),
                    pickups[col].height((short)pickups[col].type)
            )) {
                // A touched collectable disappears at once and passes its type and value to the
                // player.
                pickups[col].alive = false;
                player.collect(pickups[col].type, pickups[col].value);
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
	 * drawX by 4 px, and each comma by its font width. Mode 0 draws from scoreDigits and can
	 * add thousands separators. Mode 1 draws from counterDigits with none.
	 */
	private void drawNumber(Graphics graphics, int value, int mode, boolean spaced) {
        try {
            this.digitIndex = 0;
            // drawnValue keeps the original value because the loop above consumes value. Its
            // decimal length decides where commas go.
            this.drawnValue = value;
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
                            this.digitPosition = 1;
                            while (digitIndex >= 0) { // from the most significant digit down
                                // When the digit count is a multiple of 3, the groups are all
                                // full, so a comma follows every third digit drawn as long as
                                // another digit remains. Example: 123456 is drawn as 123,456.
                                if ((String.valueOf(drawnValue).length() % 3) == 0) 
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
                                            scoreDigits,
                                            scoreDigits.getWidth() / 11 * (digits[digitIndex] - 1),
                                            0,
                                            scoreDigits.getWidth() / 11,
                                            scoreDigits.getHeight()
                                        );
                                    } else {
                                        drawImageRegion(
                                            graphics,
                                            drawX, 
                                            drawY,
                                            scoreDigits,
                                            (scoreDigits.getWidth() / 11) * 9,
                                            0,
                                            scoreDigits.getWidth() / 11,
                                            scoreDigits.getHeight()
                                        );
                                    }
                                    digitIndex--;
                                    drawX += 4;
                                    if (spaced && (digitPosition % 3) == 0 && digitIndex >= 0) {
                                        graphics.setFont(font2);
                                        graphics.drawString(",", drawX, drawY - 5, 0);
                                        drawX += font2.stringWidth(",");
                                    }
                                    digitPosition++;

                                } else {
                                    if (digits[digitIndex] != 0) {
                                        drawImageRegion(
                                            graphics,
                                            drawX, 
                                            drawY,
                                            scoreDigits,
                                            scoreDigits.getWidth() / 11 * (digits[digitIndex] - 1),
                                            0,
                                            scoreDigits.getWidth() / 11,
                                            counterDigits.getHeight()
                                        );
                                    } else {
                                        drawImageRegion(
                                            graphics,
                                            drawX, 
                                            drawY,
                                            scoreDigits,
                                            (scoreDigits.getWidth() / 11) * 9,
                                            0,
                                            scoreDigits.getWidth() / 11,
                                            counterDigits.getHeight()
                                        );
                                    }
                                    digitIndex--;
                                    drawX += 4;
                                    // Otherwise the leading group holds length % 3 digits and the
                                    // first comma comes right after it; later commas come when
                                    // (digitPosition - lead) is a multiple of 3. Either comma needs
                                    // digits left, so 0 is drawn as 0 and 1234 (lead 1) as 1,234.
                                    if (spaced && 
                                        ((String.valueOf(drawnValue).length() % 3) == digitPosition)
                                     && digitIndex >= 0) 
                                    {
                                        graphics.setFont(font2);
                                        graphics.drawString(",", drawX, drawY - 5, 0);
                                        drawX += font2.stringWidth(",");
                                    } 
                                    else if (
                                        spaced 
                                     && 
                                        ((digitPosition - String.valueOf(drawnValue).length() % 3) % 3 == 0)
                                     && digitIndex >= 0
                                    ) {
                                        graphics.setFont(font2);
                                        graphics.drawString(",", drawX, drawY - 5, 0);
                                        drawX += font2.stringWidth(",");
                                    }
                                    digitPosition++;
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
                                        counterDigits,
                                        counterDigits.getWidth() / 11 * (digits[digitIndex] - 1),
                                        0,
                                        counterDigits.getWidth() / 11,
                                        counterDigits.getHeight()
                                    );
                                } else {
                                    drawImageRegion(
                                        graphics,
                                        drawX, 
                                        drawY,
                                        counterDigits,
                                        (counterDigits.getWidth() / 11) * 9,
                                        0,
                                        counterDigits.getWidth() / 11,
                                        counterDigits.getHeight()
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
                    System.out.println("err in drawValue>>" + e);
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
            Sprite.TRANS_NONE, 
            0, 
            bgOffset, 
            0
        );
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i] != null && pickups[i].alive) {
                pickups[i].paint(graphics);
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
                    drawWrappedText(texts[47], graphics, 3, 0, screenHeight/2, (byte)2);
                    frame++;
                    // Once continuing is allowed, the message stays up for about 30 frames. After
                    // that a positive score moves to state 16; otherwise the state 4 screen assets
                    // are loaded first and state 4 follows.
                    if (frame > 30) {
                        if (score > 0) {
                            nextState = 16;
                        } else {
                            pausedFromPlay = false;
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
                    shots.removeElementAt(i--);
                }
            }

            switch (stage) {
                case 0:
                    // On stage 0, player bullets are drawn only while fire is held.
                    if (firing) {
                        for (int j = 0; j < player.bullets.length; j++) {
                            if (player.bullets[j] != null) {
                                for (int i = 0; i < player.bullets[j].length; i++)
                                    if (player.bullets[j][i] != null && player.bullets[j][i].alive) {
                                        player.bullets[j][i].paint(graphics, player.x, player.y);
                                    }
                            }
                        }
                    }
                    break;
                default:
                    if (!formationsHidden) {
                        for (int j = 0; j < player.bullets.length; j++) {
                            // Unlike the stage 0 path, this one indexes bullets[j] without a null
                            // check, so each row must be non-null here.
                            for (int i = 0; i < player.bullets[j].length; i++) {
                                if (player.bullets[j][i] != null && player.bullets[j][i].alive) {
                                    player.bullets[j][i].paint(graphics, player.x, player.y);
                                }
                            }
                        }

                    }
                    break;
            }
        }
        if (gameState != 5) {

            // Holding fire runs the firing timers, and releasing it lets the weapon cool down.
            if (firing) updateTimers();
            else coolDown();
            player.paint(graphics);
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
            player.lives++;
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
        // Works only on the current frame: bullet positions depend on their enemy's current x, y.
        for (int j = 0; j < sprites.length; j++) {
            if (sprites[j] != null) {
                // Enemy bullets are painted at offsets from their enemy's x, y, before the enemies
                // themselves.
                for (int i = 0; i < sprites[j].bullets.length; i++) {
                    if (sprites[j].bullets[i] != null && sprites[j].bullets[i].alive) {
                        sprites[j].bullets[i].paint(graphics, sprites[j].x, sprites[j].y);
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

        checkEnemyHits();
        checkEnemyCollisions();
        checkPlayerShots();

        anyActive = false;
        for (int j = 0; j < sprites.length; j++) {
            if (sprites[j] != null && (sprites[j].state == 0 || sprites[j].state == 1)) {
                anyActive = true;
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
                anyActive = true;
            }
        }

        // The stage counts as clear only when no enemy is in state 0 or 1, no bonus ship remains
        // and no collectable is alive. The clear flag is then set after 31 such frames in a row.
        if (!anyActive) {
            anyActive = false;
            for (int j = 0; j < pickups.length; j++) {
                if (pickups[j] != null && pickups[j].alive) {
                    anyActive = true;
                    j = pickups.length;
                }
            }
            if (!anyActive) {
                delay++;
                if (delay > 30) {
                    delay = 0;
                    stageCleared = true;
                }
            }
        }
        // Runs every frame, including frames where the stage is not yet clear.
        checkStageComplete();
    }

    private void drawHud() {
        graphics.setColor(255, 255, 255);
        graphics.drawImage(hudLeft, 0, 0, 0);
        // Right-aligns the score against the edge of hudLeft at 4 px per digit. Example: a 60 px
        // image and score 12345 give 60 - 20 - 4 = 36. Commas are not part of this width.
        drawX = hudLeft.getWidth() - 4 * String.valueOf(score).length() - 4;
        drawY = 3;
        drawNumber(graphics, score, 0, true);
        graphics.drawImage(hudRight, hudLeft.getWidth(), 0, 0);
        // Heat at or above 1000 shows a full bar. Below that the bar width is proportional:
        // heat 500 on a 40 px bar draws 20 px.
        if (heat > 1000) {
            drawImageRegion(
                graphics,
                hudLeft.getWidth(), 
                0,
                heatBar,
                0,
                0,
                heatBar.getWidth(),
                heatBar.getHeight()
            );
        } else {
            drawImageRegion(
                graphics,
                hudLeft.getWidth(), 
                0,
                heatBar,
                0,
                0,
                heat * heatBar.getWidth() / 1000,
                heatBar.getHeight()
            );
        }
        graphics.drawImage(bottomBar, 0, screenHeight - bottomBar.getHeight(), 0);
        
        // Centres the counter glyphs vertically on the bottomBar row, then moves them down 2 px.
        arcY = screenHeight - bottomBar.getHeight() + (bottomBar.getHeight() / 2 - counterDigits.getHeight() / 2) + 2;
        drawX = 14;
        drawY = arcY;
        drawNumber(graphics, player.lives, 1, false);

        drawX = 37;
        drawY = arcY;
        drawNumber(graphics, player.missiles, 1, false);

        drawX = 60;
        drawY = arcY;
        drawNumber(graphics, player.firePower, 1, false);

        drawX = 86;
        drawY = arcY;
        drawNumber(graphics, player.food, 1, false);
    }

    /**
     * Advances the current stage by one frame. The HUD stages also draw the boss health bar.
     * Nothing follows the switch, so "break" and "return" end the call the same way.
     */
    private void updateState() {
        switch (stage) {
            case 60:
            case 90: {
                // health bar percentage of the two boss parts
                arcX = hudLeft.getWidth() + 5 + hudRight.getWidth();
                // Both boss parts' hits are summed but divided by sprites[0].maxHits only,
                // which must be nonzero. For example, 30 + 20 pending against maxHits 200 gives
                // 100 - 5000/200 = 75. Only the upper bound of 100 is clamped.
                aliveCount = 100 - (sprites[0].hits + sprites[1].hits) * 100 / (sprites[0].maxHits);
                if (aliveCount > 100)
                    aliveCount = 100;

                graphics.drawImage(progressBar, arcX, 0, 0);
                // Multiplying before dividing keeps integer precision. An 80-pixel fill at 75
                // draws 80*75/100 = 60 pixels.
                drawImageRegion(graphics, arcX, 0, fillImage, 0, 0, (fillImage
                        .getWidth() * aliveCount) / 100, fillImage.getHeight());
                drawX = hudLeft.getWidth() + 5 + hudRight.getWidth() + (progressBar.getWidth() / 2);
                drawY = 0;
                drawNumber(graphics, aliveCount, 0, false);
                // Draws a 6-pixel-wide slice of scoreDigits starting at column 40, at the bar's
                // centre.
                drawImageRegion(graphics, drawX, drawY, scoreDigits, 40, 0, 6, scoreDigits.getHeight());
            }
            return;

            case 40:
            case 70:
            case 120:
            case 10:
            case 100: {
                // health bar percentage of the bonus ship; keeps the last value while there is none
                arcX = hudLeft.getWidth() + 5 + hudRight.getWidth();
                if (bonusShip != null)
                    aliveCount = 100 - bonusShip.hits * 100 / (bonusShip.maxHits);
                if (aliveCount > 100)
                    aliveCount = 100;

                graphics.drawImage(progressBar, arcX, 0, 0);
                drawImageRegion(graphics, arcX, 0, fillImage, 0, 0, (fillImage
                        .getWidth() * aliveCount) / 100, fillImage.getHeight());
                drawX = hudLeft.getWidth() + 5 + hudRight.getWidth() + (progressBar.getWidth() / 2);
                drawY = 0;
                drawNumber(graphics, aliveCount, 0, false);
                drawImageRegion(graphics, drawX, drawY, scoreDigits, 40, 0, 6, scoreDigits.getHeight());
            }
            return;

            case 0:
            case 30:
            case 80:
            case 20:
            case 50:
            case 110: {
                // health bar percentage of the boss
                arcX = hudLeft.getWidth() + 5 + hudRight.getWidth();
                aliveCount = 100 - sprites[0].hits * 100 / (sprites[0].maxHits);
                if (aliveCount > 100)
                    aliveCount = 100;

                graphics.drawImage(progressBar, arcX, 0, 0);
                drawImageRegion(graphics, arcX, 0, fillImage, 0, 0, (fillImage
                        .getWidth() * aliveCount) / 100, fillImage.getHeight());
                drawX = hudLeft.getWidth() + 5 + hudRight.getWidth() + (progressBar.getWidth() / 2);
                drawY = 0;
                drawNumber(graphics, aliveCount, 0, false);
                drawImageRegion(graphics, drawX, drawY, scoreDigits, 40, 0, 6, scoreDigits.getHeight());
            }
            return;

            case 33:
            case 68:
            case 83: {
                // angles[0] serves as the index of the newest group. A new wave spawns once that
                // group has fallen 3 cell heights times directions/2. For example, cell height 16
                // and speed 4 give 96. Speeds below 2 give a threshold of 0.
                if (angles[0] < groupCount - 1)
                    if (yPositions[angles[0]] > (Enemy.frameHeight((short) 1, 0)) * 3 * (directions[angles[0]] / 2))
                        spawnWaves();
                // Every six consecutive slots share one group position, advanced once per frame at
                // the group's first slot, even if all six are null.
                for (int i = 0; i < sprites.length; i++) {
                    if ((i % 6) == 0) {
                        xPositions[i / 6] += formationDir[i / 6];
                        yPositions[i / 6] += directions[i / 6];
                    }
                    if (sprites[i] != null) {
                        sprites[i].heading = xPositions[i / 6];
                        sprites[i].baseY = yPositions[i / 6];
                        if (sprites[i].phase == 2) {
                            // Enemies in phase 2 that leave the bottom are removed and counted in
                            // Enemy.killed.
                            if (sprites[i].y > screenHeight) {
                                sprites[i] = null;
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
                // Enemy.waveType.
                if (angles[0] < Enemy.waveType) {
                    angles[0] += groupCount;
                    yPositions[0] += directions[0];
                    // Each time the row scrolls past the top, it is reset one cell above the
                    // screen and a new row is spawned.
                    if (yPositions[0] > 0) {
                        yPositions[0] = -(Enemy.frameHeight((short) 1, 0));
                        // Swings the row centre across the screen. With width 240, cell width 16
                        // and cosFixed 128, this gives 120 + 104*128/255 = 172.
                        xPositions[0] = screenWidth / 2
                                + (((screenWidth / 2) - (Enemy.frameWidth((short) 1, 0)))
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
                                .frameWidth((short) 1, 0))) / 2;
                        int j = 0;
                        // formationDir[0] is reused as the next free slot. It is reset to 0 past
                        // length - 1 - count. With at most count + 1 enemies per row, the last
                        // slot written is at most sprites.length - 1.
                        for (int i = formationDir[0]; i < columnCount + formationDir[0]; i++) {
                            sprites[i] = new Enemy(this, (byte) 1);
                            setEnemyColor(sprites[i]);
                            sprites[i].index = i;
                            sprites[i].frame = randomInRange(0, 3);
                            sprites[i].x = xPositions[0]
                                    + (j * (Enemy.frameWidth((short) 1, 0)));
                            sprites[i].y = -(Enemy
                                    .frameHeight((short) 1, 0));
                            j++;
                        }
                        formationDir[0] += columnCount;
                        if (formationDir[0] > (sprites.length - 1) - count)
                            formationDir[0] = 0;
                    }
                }
                // Unlike the falling-wave stages, enemies leaving the bottom here are dropped
                // without adding to Enemy.killed.
                for (int i = 0; i < sprites.length; i++)
                    if (sprites[i] != null)
                        if (sprites[i].y > screenHeight) {
                            sprites[i] = null;
                        }
                // cleared[0] becomes true only if every non-null slot has state 4, including when
                // all are null. It stays false for an empty array.
                cleared[0] = false;
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] != null)
                        if ((sprites[i].state) != 4)
                            break;
                    if (i == sprites.length - 1)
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
                for (int i = 0; i < sprites.length; i++) {
                    aliveCount = (sprites[i].index < 12) ? 0 : (sprites[i].index < 24) ? 1
                            : (sprites[i].index < 36) ? 2 : 3;
                    switch (aliveCount) {
                        // Enemy.waveType moves up one step when an enemy of the current group reaches
                        // phase 3. Several steps can happen in one pass, since later groups are checked
                        // after earlier ones.
                        case 0:
                            if (Enemy.waveType == 0) {
                                if ((sprites[i].phase) == 3) {
                                    Enemy.waveType = 1;
                                }
                            }
                            break;
                        case 1:
                            if (Enemy.waveType == 1) {
                                if ((sprites[i].phase) == 3) {
                                    Enemy.waveType = 2;
                                }
                            }
                            break;
                        case 2:
                            if (Enemy.waveType == 2) {
                                if ((sprites[i].phase) == 3) {
                                    Enemy.waveType = 3;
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
                        .frameWidth((short) 1, 0)))) > screenWidth
                        || xPositions[0] < 0) {
                    for (int i = 0; i < groupCount; i++)
                        formationDir[i] = (byte) -formationDir[i];
                }

                // j walks sprites continuously, so slots 0 to groupCount*columnCount - 1 must all
                // be non-null.
                for (int i = 0, j = 0; i < groupCount; i++) {
                    xPositions[i] += formationDir[i];
                    yPositions[i] += directions[i];
                    for (int l = 0; l < columnCount; l++) {
                        sprites[j].heading = xPositions[i];
                        sprites[j].baseY = yPositions[i];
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
                        .frameWidth((short) 1, 0)))) > screenWidth
                        || xPositions[0] < 0) {
                    for (int i = 0; i < groupCount; i++)
                        formationDir[i] = (byte) -formationDir[i];
                }

                for (int i = 0, j = 0; i < groupCount; i++) {
                    xPositions[i] += formationDir[i];
                    yPositions[i] += directions[i];
                    for (int l = 0; l < columnCount; l++) {
                        sprites[j].heading = xPositions[i];
                        sprites[j].baseY = yPositions[i];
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
                            .frameWidth((short) 1, 0)))) > screenWidth
                            || xPositions[0] < 0) {
                        for (int i = 0; i < groupCount; i++)
                            formationDir[i] = (byte) -formationDir[i];
                    }
                } else if ((xPositions[7] + (groupCount * (Enemy
                        .frameWidth((short) 1, 0)))) > screenWidth
                        || xPositions[7] < 0) {
                    for (int i = 0; i < groupCount; i++)
                        formationDir[i] = (byte) -formationDir[i];
                }

                for (int i = 0, j = 0; i < groupCount; i++) {
                    xPositions[i] += formationDir[i];
                    yPositions[i] += directions[i];
                    for (int l = 0; l < columnCount; l++) {
                        sprites[j].heading = xPositions[i];
                        sprites[j].baseY = yPositions[i];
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
                for (int i = 0; i < sprites.length; i++) {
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
                    if (sprites[i] != null) {
                        sprites[i].heading = xPositions[i / columnCount];
                        sprites[i].baseY = yPositions[i / columnCount];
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

                // Ring i checks all enemies of rings 0 to i. Once none of them is alive in phase
                // 0, angles[i] shrinks by 5 per frame, down to columnCount*frameHeight/6.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount * (i + 1); j++) {
                        if (sprites[j] != null && (sprites[j].alive)
                                && (sprites[j].phase) == 0) {
                            break;
                        } else {
                            if (j == (columnCount * (i + 1)) - 1) {
                                if (angles[j / columnCount] > columnCount
                                        * (Enemy.frameHeight((short) 1, 0)) / 6)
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
                // Waves keep spawning only while Enemy.waveType is below count.
                if (Enemy.waveType < count) {
                    spawnWaves();
                }
                for (int i = 0; i < sprites.length; i++) {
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
                    if (sprites[i] != null) {
                        // Only state 0 enemies stay attached to their group's position.
                        if ((sprites[i].state) == 0) {
                            sprites[i].heading = xPositions[i / 6];
                            sprites[i].baseY = yPositions[i / 6];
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

	/**
	 * Draws the hint for the current stage with the field graphics, so graphics must hold this
	 * frame's Graphics before the call. Each call also advances frame by one.
	 */
	private void paintStage() {
		// All hint text is drawn in white. Only the cases that draw circles change the colour.
		graphics.setColor(255, 255, 255);
		switch (stage) {
		case 0:
			if (frame < 30) {
				drawWrappedText(texts[48], graphics, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			drawWrappedText(texts[49], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 1:
			if (frame < 30) {
				drawWrappedText(texts[50], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
				drawWrappedText(texts[51], graphics, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			drawWrappedText(texts[52], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 2:
		case 35:
			// The stage number is appended to the heading text.
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[54], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 3:
		case 55:
		case 85:
		case 108:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[55], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 4:
		case 64:
		case 74:
		case 84:
			drawWrappedText(texts[56], graphics, 3, 0, screenHeight / 2, (byte) 2);
			// The second line is placed bodyLineHeight below the screen centre, while headings sit
			// titleLineHeight above it.
			drawWrappedText(texts[57], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 5:
		case 53:
		case 62:
		case 88:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[58], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 6:
			drawWrappedText(texts[59], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[60], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 7:
		case 67:
			drawWrappedText(texts[61], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[62], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 8:
		case 52:
		case 105:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[63], graphics, 3, 0, screenHeight / 2, (byte) 2);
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
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[64], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 10:
			drawWrappedText(texts[65], graphics, 3, 0, screenHeight / 2, (byte) 2);
			// The second line is anchored three text lines above the bottom instead of just below
			// the centre.
			drawWrappedText(texts[66], graphics, 3, 0, screenHeight - titleLineHeight * 3, (byte) 1);
			break;
		case 11:
		case 21:
		case 31:
		case 51:
		case 61:
		case 71:
		case 81:
		case 101:
			// For the first 60 frames a heading and a stage-specific line are shown. After that
			// the numbered stage text replaces them.
			if (frame < 60) {
				drawWrappedText(texts[50], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
				switch (stage) {
				case 11:
					drawWrappedText(texts[69], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 21:
					drawWrappedText(texts[70], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 31:
					drawWrappedText(texts[71], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 51:
					drawWrappedText(texts[72], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 61:
					drawWrappedText(texts[73], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 71:
					drawWrappedText(texts[74], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 81:
					drawWrappedText(texts[75], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 101:
					drawWrappedText(texts[76], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				case 111:
					drawWrappedText(texts[77], graphics, 3, 0, screenHeight / 2, (byte) 2);
					break;
				default:
					break;
				}
				break;
			}
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[78], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 12:
		case 82:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[79], graphics, 3, 0, screenHeight / 2, (byte) 2);
			graphics.setColor(0, 255, 0);
			// The circle has a diameter of a quarter of the screen width and is centred
			// horizontally. It sits just above the band of bottomBar's height at the bottom. With
			// a width of 240 it is 60 wide at x 90.
			graphics.drawArc(screenWidth / 2 - (screenWidth >> 2) / 2, screenHeight - bottomBar.getHeight() - (screenWidth >> 2), screenWidth >> 2, screenWidth >> 2, 0, 360);
			graphics.setFont(largeFont);
			graphics.drawString(texts[80], screenWidth / 2 - largeFont.stringWidth(texts[80]) / 2,
					screenHeight - bottomBar.getHeight() - (screenWidth >> 2) / 2, 0);
			break;
		case 13:
		case 73:
		case 103:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[81], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 14:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[82], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 15:
		case 25:
		case 72:
			drawWrappedText(texts[83], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[84], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 17:
			if (frame < 30) {
				drawWrappedText(texts[85], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
				drawWrappedText(texts[86], graphics, 3, 0, screenHeight / 2, (byte) 2);
				drawWrappedText(texts[87], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			} else {
				drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
				drawWrappedText(texts[88], graphics, 3, 0, screenHeight / 2, (byte) 2);
			}
			// From frame 16 on, a label is drawn just above the player's position, in addition to
			// the centred text.
			if (frame > 15) {
				drawWrappedText(texts[89], graphics, 2, player.x, player.y - titleLineHeight, (byte) 1);
			}
			break;
		case 18:
		case 75:
			if (frame < 30) {
				drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
				drawWrappedText(texts[90], graphics, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			graphics.setColor(0, 255, 0);
			// The circle is centred on the screen with a diameter of a quarter of the width. With
			// a width of 240, x = 120 - 30 = 90 and y = screenHeight / 2 - 30.
			graphics.drawArc(screenWidth / 2 - (screenWidth >> 3), screenHeight / 2 - (screenWidth >> 3), screenWidth >> 2, screenWidth >> 2, 0, 360);
			graphics.setFont(largeFont);
			// Halving the string width and the font height centres the label on the circle's
			// centre.
			graphics.drawString(texts[80], (screenWidth >> 1) - (largeFont.stringWidth(texts[80]) >> 1),
					(screenHeight >> 1) - (largeFont.getHeight() >> 1), 0);
			break;
		case 20:
			drawWrappedText(texts[91], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[92], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 22:
		case 38:
		case 63:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[93], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 23:
		case 78:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[94], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 24:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[95], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 26:
		case 36:
		case 56:
		case 66:
		case 76:
		case 86:
		case 106:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[59], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 27:
		case 77:
		case 87:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[96], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 28:
		case 58:
		case 102:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[97], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 30:
			drawWrappedText(texts[98], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[99], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 32:
		case 65:
			drawWrappedText(texts[100], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[101], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			aliveCount = 10;
			graphics.setColor(255, 177, 5);
			// two dotted circles side by side above the bottom bar
			graphics.setStrokeStyle(Graphics.DOTTED);
			arcX = aliveCount;
			arcY = screenHeight - bottomBar.getHeight() - (screenWidth >> 2);
			// Each circle is half the width less two margins wide and half the width tall. With a
			// width of 240 and a margin of 10 that is 100 by 120, with the left one at x 10 and
			// the right one at x 130.
			graphics.drawArc(arcX, arcY, screenWidth / 2 - aliveCount * 2, screenWidth >> 1, 0, 360);
			// The stroke goes back to solid before the label so that only the circle is dotted.
			graphics.setStrokeStyle(Graphics.SOLID);
			// The label is centred in the circle horizontally, a third of the way down its height.
			graphics.drawString(texts[102], arcX + (screenWidth / 2 - aliveCount * 2) / 2 - font2.stringWidth(texts[102]) / 2,
					arcY + (screenWidth >> 1) / 3, 0);
			graphics.setStrokeStyle(Graphics.DOTTED);
			arcX = screenWidth / 2 + aliveCount;
			arcY = screenHeight - bottomBar.getHeight() - (screenWidth >> 2);
			graphics.drawArc(arcX, arcY, screenWidth / 2 - aliveCount * 2, screenWidth >> 1, 0, 360);
			graphics.setStrokeStyle(Graphics.SOLID);
			graphics.drawString(texts[102], arcX + (screenWidth / 2 - aliveCount * 2) / 2 - font2.stringWidth(texts[102]) / 2,
					arcY + (screenWidth >> 1) / 3, 0);
			break;
		case 33:
		case 68:
		case 83:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[103], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 34:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[104], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 37:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[105], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 40:
			drawWrappedText(texts[106], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[107], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 41:
			if (frame < 30) {
				drawWrappedText(texts[108], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
				drawWrappedText(texts[109], graphics, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			// The suffix is "9." plus the stage minus 40, so stage 41 reads "9.1" and stage 49
			// reads "9.9". This numbering only holds while stages 41 to 49 share this text.
			drawWrappedText(texts[110] + " 9." + (stage - 40), graphics, 3, 0, screenHeight / 2, (byte) 2);

			//draw circle
			aliveCount = 20;
			graphics.setColor(255, 177, 5);
			graphics.setStrokeStyle(Graphics.DOTTED);
			arcX = screenWidth / 2 + aliveCount;
			arcY = screenHeight / 2 - font.getHeight() / 2;
			// The oval spans the full width less a margin on each side. Its top sits half a line
			// above the screen centre.
			graphics.drawArc(aliveCount, arcY, screenWidth - aliveCount * 2, screenHeight / 2 + aliveCount * 2, 0, 360);
			graphics.setStrokeStyle(Graphics.SOLID);
			graphics.drawString(texts[102], screenWidth / 2 - font2.stringWidth(texts[102]) / 2, arcY + 60, 0);
			break;
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
			drawWrappedText(texts[110] + " 9." + (stage - 40), graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 50:
			drawWrappedText(texts[111], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[112], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);

			//draw circle
			aliveCount = 45;
			graphics.setColor(255, 177, 5);
			graphics.setStrokeStyle(Graphics.DOTTED);
			arcX = screenWidth / 2 - aliveCount;
			// The circle has a diameter of 90 and its bottom edge lies on the bottom of the
			// screen. With a width of 240 its left edge is at 75.
			arcY = screenHeight - aliveCount * 2;
			graphics.drawArc(arcX, arcY, aliveCount * 2, aliveCount * 2, 0, 360);
			graphics.setStrokeStyle(Graphics.SOLID);
			// The label starts at the circle's vertical centre and is centred horizontally.
			graphics.drawString(texts[102], arcX + aliveCount - font2.stringWidth(texts[102]) / 2, arcY + aliveCount, 0);
			break;
		case 54:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[113], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 57:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[114], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 60:
		case 90:
			drawWrappedText(texts[115], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 70:
			drawWrappedText(texts[116], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[117], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 80:
			drawWrappedText(texts[118], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[119], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 91:
			drawWrappedText(texts[120], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[121], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 92:
		case 93:
		case 94:
		case 95:
		case 96:
		case 97:
		case 98:
		case 99:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[122], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 100:
			drawWrappedText(texts[123], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 104:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[124], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 107:
			drawWrappedText(texts[53] + " " + stage, graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[125], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 110:
			drawWrappedText(texts[126], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 111:
			if (frame < 60) {
				drawWrappedText(texts[50], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
				drawWrappedText(texts[77], graphics, 3, 0, screenHeight / 2, (byte) 2);
				break;
			}
			drawWrappedText(texts[127], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[128], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 112:
			drawWrappedText(texts[127], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[129], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 113:
			drawWrappedText(texts[127], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[130], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 114:
			drawWrappedText(texts[127], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[131], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 115:
			drawWrappedText(texts[127], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[132], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 116:
			drawWrappedText(texts[127], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[133], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 117:
			drawWrappedText(texts[134], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[135], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[136], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		case 118:
			drawWrappedText(texts[127], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[137], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 119:
			drawWrappedText(texts[127], graphics, 3, 0, screenHeight / 2 - titleLineHeight, (byte) 1);
			drawWrappedText(texts[138], graphics, 3, 0, screenHeight / 2, (byte) 2);
			break;
		case 120:
			drawWrappedText(texts[139], graphics, 3, 0, screenHeight / 2, (byte) 2);
			drawWrappedText(texts[140], graphics, 3, 0, screenHeight / 2 + bodyLineHeight, (byte) 1);
			break;
		default:
			break;
		}

		// count the frames the hint has been shown and leave it after a stage-dependent time
		switch (stage) {
		// These stages switch text at 30 frames, and stage 17 adds its label after 15. They close
		// after more than 60 frames, so the second text shows for about 30 frames.
		case 0:
		case 1:
		case 17:
		case 18:
		case 41:
		case 75:
			frame++;
			if (frame > 60 && autoExit) {
				gameState = 2;
				frame = 0;
				return;
			}
			break;
		// These stages switch text at 60 frames and close after more than 90. The limit must stay
		// below 127, because frame is a byte.
		case 11:
		case 21:
		case 31:
		case 51:
		case 61:
		case 71:
		case 81:
		case 101:
		case 111:
			frame++;
			if (frame > 90 && autoExit) {
				gameState = 2;
				frame = 0;
				return;
			}
			break;
		// Every other stage closes after more than 40 frames, including the initial stage of -1,
		// which draws nothing.
		default:
			frame++;
			if (frame > 40 && autoExit) {
				gameState = 2;
				frame = 0;
			}
			break;
		}
	}

	public final void playSound(int sound) {
		// Sounds are ignored while musicOn is false.
		if (!musicOn) {
			return;
		}
		// Only sound 100 is acted on, and it starts the music through soundPlayer.
		if (sound == 100) {
			soundPlayer.enqueueSound();
		}
	}

/** Keypressed event handler */
	public final void keyPressed(int keyCode)
	{
	    // Select keys count only while firstKey is set
	    if ((keyCode == KEY_NUM5 || keyCode == -20) && !firstKey)
	        return;
	    firstKey = false;

	    switch (nextState) {
	    case 1: // Splash screen
	    	// Go to menu screen on pressing fire
	    	switch(keyCode){
				case -22:
				case -20:
				case KEY_NUM5:
					// introFrames and splashFrames both start at 30, so the splash accepts
					// select only while the two are equal. introFrames is reset to 0 when leaving.
					if(introFrames == splashFrames){
						loadScreenAssets(4,gameState);
						
						// Next screen to display
						nextState = 4;
						
						// Free image
						splashImage = null;
							
						// Reset intro frame for later use
						introFrames = 0;
						lineX = 0; 
						wrapOffset  = 0;
						scrollOffsetB = 0;
						scrollOffsetA = 0;
					}
	    	}
	        break;
	    	
	    case 4: // Main menu
	    	handleMainMenuKey(keyCode);
	        break;
	        
	    case 5: // Options screen
	    	handleOptionsKey(keyCode);
			break;

	    case 9: // Game screen
	    	handleGameKey(keyCode);
			break;
	        
	    case 10: // Settings screen
	    	switch(keyCode){
	    		case -5:
	    		case KEY_NUM6:
	    			if(editMode == 0)
	    				frame = frame == 1 ? (byte)0 : (byte)1;
	    			else
	    				languageIndex = (++languageIndex) == languageNames.length  ? 0 : languageIndex;
	    			break; 
	    		case -2:
	    		case KEY_NUM4:
	    			if(editMode == 0)
	    				frame = frame == 0 ? (byte)1 : (byte)0;
	    			else
	    				languageIndex = (--languageIndex)  < 0 ? languageNames.length - 1 : languageIndex;
	    			break;
	    		case -1:
	    			editMode = editMode == 1 ? 0 : 1;
	    			break;
	    		case -6:
	    			editMode = editMode == 0 ? 1 : 0;
	    			break; 
	    		case -21:
	    			
	    			if(language != languageIndex){
	    				// Copy language index to language
	    				language = languageIndex;
	    				
	    				// Dropping these images makes them reload in the newly chosen language.
	    				// syncLanguage(2) then stores the choice and reloads the texts.
	    				continueLabel = null;
	    				optionLabels = null;
	    				levelLabel = null; 
	    				newMissionLabel = null;
	    				
	    				// Language in effect at game runtime
	    				syncLanguage(2);
	    			}
	    			
	    			// Load previous settings
	    			if(frame == 0)
	    				musicOn = false;
	    			else
	    				musicOn = true; 
	    				    						    				
	    			// Commit sound settings
	    			applySoundSetting(2); 
	    			
	    			// Then go back to previous screen
	    			loadScreenAssets(4,gameState);
					
					// Next screen to display
					nextState = 4;
	    			break;
	    	}
	    	break;

	    case 11: // Notice screen
	    	if(keyCode == -21){
	    		// Go to next screen
	    		loadScreenAssets(4,gameState);
	    		nextState = 4;
	    	}
	    	break;
	    
	    case 12: // Highscore screen
	    	switch(keyCode){
		    	case -20:
		    	case KEY_NUM5:
		    		// Go to respective screen
		    		loadScreenAssets(4,gameState);
		    		nextState = 4;
		    	break; 
	    	}
	    	break;
	        
	    case 14: // Credits screen
	    	// Soft keys effect only 
	    	if(keyCode == -21)
	    	{
	    			loadScreenAssets(4,gameState);
	        		nextState = 4;
	    	}

	    	// Pages the credits text by maxLines, only when canMoveLeft or canMoveRight allows it.
	    	if(keyCode == -1){
    			if(canMoveLeft)
    				firstRow -= maxLines;
    		}else if(keyCode == -6){
    			if(canMoveRight)
    				firstRow += maxLines;
    		}
	    	break;

	    case 15: // Language selection screen
	    	switch(keyCode){
	    		case -20:
	    		case KEY_NUM5:
	    			language = languageIndex;
	    			syncLanguage(1);
	    			break;
	    		case -6:
	    		case KEY_NUM8:
	    			languageIndex = (++languageIndex) == languageNames.length  ? 0 : languageIndex;
	    			break;
	    		case -1:
	    		case KEY_NUM2:
	    			languageIndex = (--languageIndex)  < 0 ? languageNames.length - 1 : languageIndex;
	    			break;
	    	}
	    	break;

	    case 16: // Text box screen
	    	switch(keyCode){
		    	case -1: 
		    		if(charRow > 0)
		    			charRow--;
		    		break;
		    	case -6: 
		    		if(charRow < 1)
		    			charRow++;
		    		else if(charColumn < 3 && charRow == 1){ // Last row only has four letters
		    			charRow++;
		    		}else if(charRow == 1){ // Clamp to the last letter of the last row
		    			charRow++; 
		    			charColumn = 3;
		    		}
		    	    break; 	 
		    	case -2: 
		    		if(charColumn > 0)
		    			charColumn--;
		    		break;	    	
		    	case -5: 
		    		// Columns stop at 10 on the full rows and at 3 on the short last row.
		    		if(charColumn < 10 && charRow <= 1)
		    			charColumn++;
		    		else if(charColumn < 3 && charRow == 2)
		    			charColumn++;
		    	    break; 
		    	case -20:
		    		// Don't add if length is greater than 5
		    		if(inputBuffer.length() < 5)
			    		inputBuffer.append(alphabetRows[charRow].substring(charColumn, charColumn + 1));
		    	break;
		    	case -21: 
		    		// Commit changes to score system
		    		insertScore();
		    		
		    		// Then save it on gameload
		    		saveGame(true);
		    		
		    		pausedFromPlay = false;
		    		
		    		// Go to respective screen
		    		loadScreenAssets(4,4);
		    		nextState = 4;
		    		
		    	break; 
		    	case -22:
		    		if(inputBuffer.length() > 0)
			    		inputBuffer.deleteCharAt(inputBuffer.length()-1);
		    		break;
	    	}
	    	break;
	    }
	}

	/** Keyreleased event handler */
	public final void keyReleased(int keyCode) {
		
		switch (keyCode) {
		case -21:
		case -20:
		case KEY_NUM5:		
			// Handle special weapon firing rate
			if(nextState == 9)
				if(gameState == 2 || gameState == 0)
					firing  = false;
			break;
		default:
			// Stop player moving 
			if(player != null){
				player.moving = false;
				player.moveTimer = 0;
			}
			break;
		}
	}

	/** Unused virtual key strokes */
	public final void keyRepeated(int keyCode) {

	}

	private void handleMainMenuKey(int keyCode){
		 switch(keyCode){
	    	case -1: 
	    		menuIndex--;
	    		// The menu index wraps within 0 to 4 in both directions.
	    		if(menuIndex == -1){
	    			menuIndex = 4;
	    			return;
	    		}
	    	break; 
	    	case -6:
	    		menuIndex++;
	    		if(menuIndex == 5){
	    			menuIndex = 0;
	    			return;
	    		}
	    	break; 	    	
	    	
	    	case -21:
	    		// Exit midlet
	    		game.exitMIDlet();
	    		break;
	    	case -20:
	    	case KEY_NUM5:	    		
	    		switch(menuIndex){
	    		case 0: // Start new game 	    		
	    			
	    			// Reads only the continue flag, which is true when no game is saved: then option 1
	    			// (new mission) is highlighted, otherwise option 0 (continue).
	    			loadGame(false);
	    			if(!canContinue){	
	    				highlightOption  = 0;
	    				optionCursor = 0;
	    			}else{
	    				highlightOption  = 1;
	    				optionCursor = 1;
	    			}
    				chosenDifficulty  = difficulty;

    				// Load next screen to display
	    			loadScreenAssets(5,gameState);
					
					// Next screen to display
					nextState = 5;
					return;
					
	    			case 1: // Highscores
	    					loadScores();
	    					
	    					// Then display scores
	    					loadScreenAssets(12,gameState);
	    			
	    					// Then set screen to switch to
	    					nextState = 12;
	    					return;	    			
	    				case 2: // Settings
	    	    			languageIndex = language; 
	    	    			
	    					frame = (byte)(musicOn ? 1 : 0);
	    					
	    	    			// Load next screen to display
	    	    			loadScreenAssets(10,gameState);
	    					
	    					// Next screen to display
	    					nextState = 10;
	    							    			
	    					editMode = 0;
	    					return;	    				
	    				case 3: // Notice
	    					loadScreenAssets(11,gameState);
	    	    			
	    					nextState = 11;
	    					
	    					return;
	    				case 4:
	    					StringBuffer details = new StringBuffer();
	    					// Joins entries 21 to 32, twelve lines, each prefixed with "* " and
	    					// separated by "~~", with no separator after the last.
	    					for(int i=21;i<=32;i++){
	    						if(i == 32){
	    							details.append("* "+GameScreen.texts[i]);
	    						}else
	    							details.append("* "+GameScreen.texts[i]+"~~");
	    					}
	    					creditsText = details.toString();
	    					
	    			    	loadScreenAssets(14,gameState);
	    			    	
	    			    	initTextState();
	    			    	
	    	    			// Then set screen to jump to
	    			    	nextState = 14;	    			    					   	    
	    					break;
	    			}
	    			break;
	    	}
	}
	
	private void handleOptionsKey(int keyCode){
		switch (keyCode) {
		
		case -22:

			// Stop music if on
			soundPlayer.stopSound();
			
			// Option 0 continues the saved game (startGameAsync(false) loads it). Any other option
			// applies the chosen difficulty and starts a fresh game (startGameAsync(true)).
			if(highlightOption == 0){ // It's to continue the saved game				
				
				// Continue saved game
				startGameAsync(false);
				playSound(100);
				
			}else{
				// Commit original difficulty value
				difficulty = chosenDifficulty;
			
				pausedFromPlay = false;
				
				// Start new game
				startGameAsync(true);
			}
			break;
		case -1:
			if(editMode == 0){
				if(optionCursor == 1)
					optionCursor = (!canContinue ? 0 : 1);
			}else{
				// In difficulty edit mode, up from row 0 stays put when a game can be continued.
				// Otherwise it sets difficultyCursor to -1 and leaves edit mode.
				if(difficultyCursor == 0 && canContinue)
					return;
				if(difficultyCursor == 1){
					difficultyCursor = 0;
					return;
				}
				difficultyCursor = -1;

				editMode = 0;
			}
			
			break;
		case -6:
			if(editMode == 0){
				if(optionCursor == 0)
					optionCursor = 1;
				else if(optionCursor == highlightOption){
					editMode = 1;
					difficultyCursor = 0;
				}
			}else{
				if(difficultyCursor == 0)
					difficultyCursor = 1;
			}
			break;
			
		case -20:
			// With the continue option highlighted and chosen, select picks the difficulty row.
			// Otherwise it picks the highlighted option.
			if(optionCursor == 1 && highlightOption == 1){
				chosenDifficulty  = difficultyCursor;
			}else				
			    highlightOption  = optionCursor;
			break;
		case -21: 
			loadScreenAssets(4,gameState);
			
			// Next screen to display
			nextState = 4;	
		}
		return; 
	}
	
	private void handleGameKey(int keyCode){
    	switch(gameState){
    	
    	case 0:
    	case 2: 	      
    		switch(keyCode){ 
    		
    	   	case -22:
    	   		    		   	
    	   		// Pausing opens the options screen with the new-game option highlighted, and
    	   		// pausedFromPlay records that it came from a running game.
    	   		pausedFromPlay = true;    		
	    				
	    		highlightOption = 0;
	    		optionCursor = 0;
	    		chosenDifficulty  = difficulty;
	    			
	    		loadScreenAssets(5, gameState);
	    		nextState = 5;
	    		       		
	    	    // Stop music to avoid clash
	    	   	soundPlayer.stopSound();
	    	   	
	    		return;
	    		
			case -20:
			case KEY_NUM5:
				// Modulate firing rate for various weapon types
				switch(PlayerShip.weaponLevel){
				 // Weapon levels 2 and 4 fire on every press. Other levels fire only once
				 // frameCounter reaches 4 and reset it to 0.
				 case 2:
				 case 4: 
					firing = true;
					
					// Fire a shot
					fireShot();
					
					elapsedTime = System.currentTimeMillis();
					lastFireTime = System.currentTimeMillis();
					break;
				 default:
					if(frameCounter >= 4){
						frameCounter = 0;
						firing = true;
						
						// Fire a shot
						fireShot();
						
						elapsedTime = System.currentTimeMillis();
						lastFireTime = System.currentTimeMillis();
					}
					break;
				 }
				break;
				
	    	case -6:
	    	case KEY_NUM8:
	    		player.moveTimer = 0;
	    		shipDirection = 4;
	    		player.moving = true;	    		
	    		break;
	    	case -5:
	    	case KEY_NUM6: 	    		
	    		player.moveTimer = 0;
	    		shipDirection = 2;	    		
	    		player.moving = true;
	    		break;
	    	case -2:
	    	case KEY_NUM4:
	    		player.moveTimer = 0;
	    		shipDirection = 1;	    		
	    		player.moving = true;
	    		break;
	    	case -1:
	    	case KEY_NUM2:
	    		player.moveTimer = 0;
	    		shipDirection = 3;	    		
	    		player.moving = true;
	    		break;	    		
	    		
	    	case KEY_STAR:
	    		// Drain ship ammunition
	    		if(player.missiles == 0)
	    			return;
	    		else{
	    		
	    		// Shot type 11. The fourth argument is 0 in the upper half of the screen and 1
	    		// otherwise.
	    		currentShot = new EnemyShot(player.x, player.y, (byte) 11, 
	    				(byte)  (player.y < (screenHeight/2) ? 0 : 1) , this);	    		
	    		
	    		// Pick the shot direction from the ship's position
	    		// relative to the screen centre
	    		if(player.y < screenHeight/2 - PlayerShip.halfHeight())
				{		    				
					// The screen is split into a 3x3 grid by a band of plus or minus half the ship
					// size around the centre. Upper row gives 9, 8, 7 from left to right, the
					// lower row gives 3, 2, 1, and the middle row gives 6, 2, 4. An x exactly at
					// screenWidth/2 + halfWidth matches no branch and keeps the direction the
					// constructor set.
					if(player.x >= screenWidth/2 - PlayerShip.halfWidth() && player.x < screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 8;
					else if(player.x < screenWidth/2 - PlayerShip.halfWidth())
						currentShot.direction = 9;
					else if(player.x > screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 7;
				}else if(player.y > screenHeight/2 + PlayerShip.halfHeight()){
					if(player.x >= screenWidth/2 - PlayerShip.halfWidth() && player.x < screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 2;
					else if(player.x < screenWidth/2 - PlayerShip.halfWidth())
						currentShot.direction = 3;
					else if(player.x > screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 1;
				}else{
					if(player.x >= screenWidth/2 - PlayerShip.halfWidth() && player.x < screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 2;
					else if(player.x < screenWidth/2 - PlayerShip.halfWidth())
						currentShot.direction = 6;
					else if(player.x > screenWidth/2 + PlayerShip.halfWidth())
						currentShot.direction = 4;
				}
	    		shots.addElement(currentShot); // Add to vector
	    		
	    		player.missiles--;
	    		}
	    		break;
    		}
    		
    		break;
    	}
		
	}
	
	/** Syncs textlanguage used by the system */
	private int syncLanguage(int action){

		try { 
			// Open/Create a record store
			RecordStore recordStore = RecordStore.openRecordStore("CILang", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			// Create a byte array and write column types and values
			byte[] languageData = null;

		    // Add records if not already done so
			if(recordStore.getNumRecords() == 0 && action == 0){
				// Close the recordstore
				recordStore.closeRecordStore();
				
				return 0;
			}else if(recordStore.getNumRecords() == 0 && action == 1){
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				
				dos.writeInt(language);
				
				languageData = baos.toByteArray();
				
				// Store record on inventory
				recordStore.addRecord(languageData,0,languageData.length);
			}else{
				switch(action){
				
				case 1: 
					// Load language from file on initialization
					byte[] record = recordStore.getRecord(1);
			
					// Initialize i/o 
					ByteArrayInputStream bais = new ByteArrayInputStream(record);
					DataInputStream dis = new DataInputStream(bais);
					
					language = dis.readInt();
					break;
				case 2: 
					
					// Just write int;
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);
					dos.writeInt(language);
					
					languageData = baos.toByteArray();
				
					// Store record on inventory
					recordStore.setRecord(1,languageData,0,languageData.length);
				}
			}
			
			// Close the record store
			recordStore.closeRecordStore();	
			
		} catch (RecordStoreException rse){
			rse.printStackTrace(); 
		} catch (Exception ex){
			ex.printStackTrace();
		}	
		
		// Runs even when the record store step threw, so the texts are reloaded for whatever
		// language currently holds.
		switch(action){
		case 1: 

			// Load text files from external file
			loadTexts(getClass().getResourceAsStream("lang_"+language));			
			
			// Go to show splashscreen logo by default
			loadScreenAssets(0,gameState);
			nextState = 0;
			
			break;
		case 2: 
			// Load text files from external file
			loadTexts(getClass().getResourceAsStream("lang_"+language));
			
		}
		
		return -1;
	}// end of syncLanguage()

	
	/* Persists game data into an RMS record */
	public final void saveGame(boolean update)
	{
		try { 
			// Open/Create a record store
			RecordStore recordStore = RecordStore.openRecordStore("CIData", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			 
			// Update ship data
			if(!update){
				// Field order here must match the read order in loadGame exactly. The first
				// boolean is also read alone by loadGame(false) to decide whether a game can be
				// continued.
				dos.writeBoolean(canContinue);
				dos.writeByte(cycleCount);
				dos.writeByte(stage);
				dos.writeInt(score);
				dos.writeInt(player.shield);
				dos.writeInt(player.missiles);
				dos.writeInt(player.lives);
				dos.writeInt(player.energy);
				dos.writeShort(PlayerShip.weaponLevel);
				dos.writeBoolean(musicOn);
				dos.writeInt(bonus);
				dos.writeInt(difficulty);
			}else{ // Reset score, missiles and energy, shield back to five
				// Keeps lives, cycle, stage, weapon, sound, bonus and difficulty. It writes false as
				// the continue flag, clears score, missiles and energy, and sets shield to 5, so a
				// later loadGame(false) offers to continue at this stage.
				dos.writeBoolean(false); // Player can start from first cycle
				dos.writeByte(cycleCount);
				dos.writeByte(stage);
				dos.writeInt(0); // score
				dos.writeInt(5); // shield
				dos.writeInt(0); // missiles
				dos.writeInt(player.lives);
				dos.writeInt(0); // energy
				dos.writeShort(PlayerShip.weaponLevel);
				dos.writeBoolean(musicOn);
				dos.writeInt(bonus);
				dos.writeInt(difficulty);
			}
			// Create a byte array and write column types and values
			byte[] gameSaveData = baos.toByteArray();

		    // Add records if not already done so
			if(recordStore.getNumRecords() == 0)
				// Store record on inventory
				recordStore.addRecord(gameSaveData,0,gameSaveData.length);	
			else
			// Overwrite the saved game
				recordStore.setRecord(1,gameSaveData,0,gameSaveData.length);
			
			// Close the record store
			recordStore.closeRecordStore();	
			
		} catch (RecordStoreException rse){
			rse.printStackTrace(); 
		} catch (Exception ex){
			ex.printStackTrace();
		}	
	}// end of saveGame()
	
	/* Retrieves game data from an RMS record */
	private void loadGame(boolean update)
	{
		try { 
			// Open/Create a record store
			RecordStore recordStore = RecordStore.openRecordStore("CIData", true);
		
			byte[] gameSaveData = null;
			// An empty store holds no game to continue, so canContinue is set to true.
			if(recordStore.getNumRecords() == 0)			
				canContinue = true;
			else{

				// Load the saved game from the recordstore
				gameSaveData = recordStore.getRecord(1);
		
				// setup the streams
				ByteArrayInputStream bais = new ByteArrayInputStream(gameSaveData);
				DataInputStream dis = new DataInputStream(bais);
				
				canContinue = dis.readBoolean(); 
				
				// Read the rest of the saved state only when asked to
				if(update){
					cycleCount  = dis.readByte();
					stage = dis.readByte();
					score = dis.readInt();
					player.shield = dis.readInt(); 
					player.missiles = dis.readInt();
					player.lives = dis.readInt();
					player.energy = dis.readInt();
					PlayerShip.weaponLevel = dis.readShort();
					musicOn = dis.readBoolean();
					bonus = dis.readInt();
					difficulty = dis.readInt();
				}
			}

			// Close the record store
			recordStore.closeRecordStore();	
			
		} catch (RecordStoreException rse){
			rse.printStackTrace(); 
		} catch (Exception ex){
			ex.printStackTrace();
		}	
	}// end of loadGame()
	
	/** Creates a dummy database to hold high scores
	 * Create a row to hold a record within a table
	 */
	private void createScoreDatabase()
	{
	
		try {
			
			// Open/Create a record store
			RecordStore recordStore = RecordStore.openRecordStore("CIScore", true);
			
			// Add records if not already done so
			if(recordStore.getNumRecords() == 0){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				 
				// Create a byte array and write column types and values
				byte[] leaderBoardData = null;
				int id = 1;
				
				String username = "---";
				
				// Seeds ten rows only into an empty store. The first row is "---", "10", "100000",
				// id 1 and the last is "---", "1", "10000", id 10.
				for(int i=10;i>0;i--){
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);

					dos.writeUTF(username);			
					dos.writeUTF(""+i);
					
					// Adds trailing zeros
					dos.writeUTF(""+(i * 10000));
					dos.writeInt(id);


					leaderBoardData = baos.toByteArray();
				
					// Store record on inventory
					recordStore.addRecord(leaderBoardData,0,leaderBoardData.length);
					id++;
				}
			}			
			// Close the record store
			recordStore.closeRecordStore();	
			
		} catch (RecordStoreException rse){
			rse.printStackTrace(); 
		} catch (Exception ex){
			ex.printStackTrace();
		}			
	}// end of createScoreDatabase()
	

private void insertScore() { 
	try { 
		int recordId;
		int insertIndex = -1;
		loadScores(); 
		final int lowestScoresIndex = 9;
		// The table is kept sorted highest first, and index 9 holds the lowest of the ten scores.
		// A score that does not beat it is dropped.
		if (score <= Integer.parseInt(scoreRows[lowestScoresIndex][2])) return;
		
		if (score > Integer.parseInt(scoreRows[0][2])) {
			insertIndex = 0;
		} else {
			for (int i = 0; i < lowestScoresIndex; i++) {
				// A score equal to either neighbour returns without writing, so a tie with an
				// existing entry is never stored.
				if (score < Integer.parseInt(scoreRows[i][2]) && score > Integer.parseInt(scoreRows[i + 1][2])) { insertIndex = i + 1; break; }
				else { if (score == (Integer.parseInt(scoreRows[i][2])) || (score == Integer.parseInt(scoreRows[i + 1][2]))) return; }
			}
		}
		if (insertIndex != -1) { 
			final RecordStore recordStore = RecordStore.openRecordStore("CIScore", true);
			// move every entry below the new one down by one record
			for (int i = lowestScoresIndex - 1; i >= insertIndex; i--) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream(); final DataOutputStream dos = new DataOutputStream(baos); 
				dos.writeUTF(scoreRows[i][0]); dos.writeUTF(scoreRows[i][1]); dos.writeUTF(scoreRows[i][2]); 
				// Each shifted entry keeps its own name, stage and score but takes the record id
				// of the row below it, so it lands one record lower in the store. Only the
				// in-memory array is read here, so the loop order does not affect the result.
				recordId = Integer.parseInt(scoreRows[i + 1][3]); 
				dos.writeInt(recordId);  final byte[] record = baos.toByteArray();  recordStore.setRecord(recordId, record, 0, record.length); 			
			} 
			recordId = Integer.parseInt(scoreRows[insertIndex][3]);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(); final DataOutputStream dos = new DataOutputStream(baos); 
			// The new entry has the same layout as every other record, and it reuses the record id
			// that belonged to the row it displaces.
			dos.writeUTF(inputBuffer.toString()); dos.writeUTF(String.valueOf(stage));  dos.writeUTF(String.valueOf(score));  
			dos.writeInt(recordId);  
			final byte[] record = baos.toByteArray();  recordStore.setRecord(recordId, record, 0, record.length); 
			recordStore.closeRecordStore(); 
		} loadScores(); 
	} catch (Exception e) { e.printStackTrace(); }
}



private void loadScores() { 
	// Records 1 to 10 fill rows 0 to 9. Each record holds three UTF strings (name, stage, score)
	// and then an int with its own record id, which insertScore uses as the write target. If any
	// record is missing, getRecord throws and the remaining rows stay null.
	try { scoreRows = new String[10][4];
		final RecordStore recordStore = RecordStore.openRecordStore("CIScore", true);
		for (int recordId = 10; recordId > 0; recordId--) { 
			final ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(recordId)); final DataInputStream dis = new DataInputStream(bais); 
			int column = 0;
			scoreRows[recordId - 1][column++] = dis.readUTF();        scoreRows[recordId - 1][column++] = dis.readUTF(); 
			scoreRows[recordId - 1][column++] = dis.readUTF();  	  scoreRows[recordId - 1][column++] = String.valueOf(dis.readInt());
		} recordStore.closeRecordStore(); 
	} catch (RecordStoreException rse) { rse.printStackTrace(); } catch (Exception e) { e.printStackTrace(); }
}



private void applySoundSetting(int mode) { 
	try { final RecordStore recordStore = RecordStore.openRecordStore("CISound", true);
		// Mode 1 loads the setting and seeds the store with "1" (sound on) the first time. Mode 2
		// saves musicOn and expects record 1 to exist already.
		if (recordStore.getNumRecords() == 0 && mode == 1) { recordStore.addRecord("1".getBytes(), 0, "1".getBytes().length); musicOn = true; }
		else {
			switch (mode) {
				case 2: if (musicOn) recordStore.setRecord(1, "1".getBytes(), 0, "1".getBytes().length); else recordStore.setRecord(1, "0".getBytes(), 0, "0".getBytes().length); break;
				case 1: final byte soundSetting[] = recordStore.getRecord(1); musicOn = (Integer.parseInt(new String(soundSetting)) == 1 ? true : false);  break;
			}
		} recordStore.closeRecordStore();
	} catch (RecordStoreException rse) { rse.printStackTrace(); } catch (Exception e) { e.printStackTrace(); }
}


private static boolean rectanglesOverlap(int r1x, int r1y, int r1w, int r1h, int r2x, int r2y, int r2w, int r2h) {
	// The intervals are half-open, so rectangles that only share an edge do not overlap. For
	// example, x 0 width 10 and x 10 width 10 give false.
	boolean overlap = false; if ((r2x >= r1x && r2x < (r1x + r1w)) || (r1x >= r2x && r1x < (r2x + r2w))) { if ((r2y >= r1y && r2y < (r1y + r1h)) || (r1y >= r2y && r1y < (r2y + r2h))) { overlap = true; } } return overlap;
}


public final int randomInRange(int min, int max) {
	// The unsigned shift keeps the value non-negative before the modulo, so the result runs from
	// min up to but not including max. For example, (3, 7) yields 3 to 6.
	if (min == max) return min; return min + ((random.nextInt() >>> 1) % Math.abs(max - min));
}



public static void drawImageRegion(Graphics g, int x, int y, Image srcImg, int srcX, int srcY, int width, int height) {
	try {
		// TRANS_NONE draws the region unrotated, and anchor 0 places x, y at its top-left corner.
		// A failed draw is logged and skipped so the rest of the frame still renders.
		g.drawRegion(srcImg, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, 0);
	} catch (Exception e) {
		System.out.println("exception get_Image : " + e);
		e.printStackTrace();
	}
}


private void drawMainMenu(Graphics g) {
	g.drawImage(backgroundImage, 0, 0, 0);
	
	for (menuItemIndex = 0; menuItemIndex < 5; menuItemIndex++) {
		// menuButton holds two stacked states: the bottom half is drawn normally and the top half
		// when the row is selected. Rows are spaced 2 pixels less than a half-height, so the
		// buttons overlap slightly.
		drawImageRegion(g, (screenWidth - menuButton.getWidth()) / 2,  screenHeight / 4 + (menuItemIndex * (menuButton.getHeight() / 2 - 2)) + margin, menuButton, 0, menuButton.getHeight() / 2, menuButton.getWidth(), menuButton.getHeight() / 2);
		// optionLabels is cut into 9 equal horizontal strips. Strips 0 to 4 label the menu rows and
		// strip 6 labels the footer.
		drawImageRegion(g, (screenWidth - optionLabels.getWidth()) / 2, screenHeight / 4 + (menuItemIndex * (menuButton.getHeight() / 2 - 2)) + margin + (menuButton.getHeight() / 2 - optionLabels.getHeight() / 9) / 2, optionLabels, 0, menuItemIndex * optionLabels.getHeight() / 9, optionLabels.getWidth(), optionLabels.getHeight() / 9);
		if (menuItemIndex == menuIndex) {
			drawImageRegion(g, (screenWidth - menuButton.getWidth()) / 2, screenHeight / 4 + (menuItemIndex * (menuButton.getHeight() / 2 - 2)) + margin, menuButton, 0, 0, menuButton.getWidth(), menuButton.getHeight() / 2);
			drawImageRegion(g, (screenWidth-optionLabels.getWidth()) / 2, screenHeight / 4 + (menuItemIndex * (menuButton.getHeight() / 2 - 2)) + margin + (menuButton.getHeight() / 2 - optionLabels.getHeight()/9)/2, optionLabels, 0, menuItemIndex * optionLabels.getHeight() / 9, optionLabels.getWidth(), optionLabels.getHeight()/9);
			g.drawImage(cursorImage,  (screenWidth/2) + menuButton.getWidth()/3,  screenHeight / 4 + (menuItemIndex * (menuButton.getHeight() / 2)) + margin + (menuButton.getHeight() / 2 - optionLabels.getHeight()/9)/2, 0);
		}
	} 
	drawImageRegion(g, 0, screenHeight - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2);
	drawImageRegion(g, 0, (screenHeight - footerImage.getHeight() / 2) + (menuButton.getHeight() / 2 - optionLabels.getHeight() / 9) / 2, optionLabels, 0, 6 * optionLabels.getHeight() / 9, optionLabels.getWidth(), optionLabels.getHeight() / 9);
}


private void drawCredits(Graphics g) {
	g.setFont(font2); g.setColor(0x00A9A9A9);
	g.drawImage(backgroundImage, 0, scrollOffsetA, 0);	
	// Two copies of the background move down one pixel per frame. Each copy is placed back a full
	// image height above once it reaches its limit, so the scroll repeats without a gap.
	g.drawImage(backgroundImage, 0, scrollOffsetB - backgroundImage.getHeight(), 0);
	scrollOffsetA++; scrollOffsetB++;
	if ((scrollOffsetB - backgroundImage.getHeight()) == 0) {
		scrollOffsetA = -backgroundImage.getHeight();
	} if (scrollOffsetA - backgroundImage.getHeight() == 0) {
		scrollOffsetB = -backgroundImage.getHeight();
	} if (introFrames < splashFrames) {
		g.drawImage(splashImage, 0, 0, 0); introFrames++;
	} if (introFrames == splashFrames) {
		// Credit lines 0 to 20 move up 3 pixels per frame. Wrapped lines push the lines after them
		// down by their extra rows through wrapOffset, which starts from zero again each frame.
		if (creditsY >=  -(backgroundImage.getHeight() + screenHeight * 1)) { for (int i = 0; i <= 20; i++) {
			if (font2.stringWidth(texts[i]) > screenWidth) { 
				drawWrappedText(g, texts[i], font2, creditsY + i * font2.getHeight() + wrapOffset, screenWidth); wrapOffset += (lineCount - 1) * font2.getHeight(); lineCount = 0; 
			} else {  lineX = (screenWidth - font2.stringWidth(texts[i])) / 2; g.drawString(texts[i], lineX, creditsY + i * font2.getHeight() + wrapOffset, 0); } }  wrapOffset = 0; creditsY -= 3;
		} g.drawImage(skipLabel, (screenWidth - skipLabel.getWidth()), screenHeight - skipLabel.getHeight(), 0);

	// The credits end once the text has moved a full background height plus a screen height
	// upward. The next screen's assets then load, and the splash image and scroll counters are
	// reset for the next visit.
	if (creditsY <=  -(backgroundImage.getHeight() + screenHeight * 1)) { 
		loadScreenAssets(4, gameState); nextState = 4;
		splashImage = null; introFrames = 0; scrollOffsetA = 0; scrollOffsetB = 0;
	}
} 
}

private void drawOptions(Graphics g) {
	g.setFont(font2); g.setColor(0x00A9A9A9);
	g.drawImage(backgroundImage, 0, 0, 0);

	drawWrappedText(texts[33], g, 3, 0, 10, (byte) 2);

		g.drawImage(continueLabel, (4 * margin + 3 * buttonImage.getWidth()/2) , screenHeight / 7, 0);
		g.drawImage(newMissionLabel,  (4 * margin + 3 * buttonImage.getWidth()/2) , (screenHeight / 7 + (buttonImage.getHeight() / 3 + margin + font2.getHeight())), 0);
		// buttonImage holds three stacked states. The second and third strips are drawn over the
		// base strip to mark optionCursor and highlightOption.
		for (optionRow = 0; optionRow < 2; optionRow++) { drawImageRegion(g, (4 * margin) , screenHeight / 7 + (optionRow * (buttonImage.getHeight() / 3 + margin + font2.getHeight())), buttonImage, 0, 0, buttonImage.getWidth(), buttonImage.getHeight() / 3);
			if (optionCursor == highlightOption) {
				drawImageRegion(g, (4 * margin), screenHeight / 7 + (optionCursor * (buttonImage.getHeight() / 3 + margin + font2.getHeight())), buttonImage, 0, buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
				drawImageRegion(g, (4 * margin), screenHeight / 7 + (highlightOption * (buttonImage.getHeight() / 3 + margin + font2.getHeight())), buttonImage, 0, 2 * buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
			} else if(optionCursor == 0 && highlightOption == 1) {
				drawImageRegion(g, (4 * margin), screenHeight / 7 + (optionCursor * (buttonImage.getHeight() / 3 + margin + font2.getHeight())), buttonImage, 0, buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
				drawImageRegion(g, (4 * margin), screenHeight / 7 + (highlightOption * (buttonImage.getHeight() / 3 + margin + font2.getHeight())), buttonImage, 0, 2 * buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
			}else if(optionCursor == 1 && highlightOption == 0){
				drawImageRegion(g, (4 * margin), screenHeight / 7 + (optionCursor * (buttonImage.getHeight() / 3 + margin + font2.getHeight())), buttonImage, 0, buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
				drawImageRegion(g, (4 * margin), screenHeight / 7 + (highlightOption * (buttonImage.getHeight() / 3 + margin + font2.getHeight())),  buttonImage, 0, 2 * buttonImage.getHeight() / 3, buttonImage.getWidth(), buttonImage.getHeight() / 3);
			}
		} arcY = screenHeight / 7 + ((buttonImage.getHeight() / 3) + margin + font2.getHeight() * 4 + newMissionLabel.getHeight());

		for (int i = 0; i < 2; i++) { g.drawRegion(buttonImage, 0, 0, buttonImage.getWidth(), buttonImage.getHeight() / 3, Sprite.TRANS_NONE, (4 * margin + 3 * buttonImage.getWidth() / 2) , arcY, 0);
			if (i == difficultyCursor) { g.drawRegion(buttonImage, 0, (buttonImage.getHeight() / 3), buttonImage.getWidth(), buttonImage.getHeight() / 3, Sprite.TRANS_NONE, (4 * margin + 3 * buttonImage.getWidth() / 2), arcY, 0); }
			// levelLabel has three strips, and row i uses strip i.
			if (i == chosenDifficulty) { g.drawRegion(buttonImage, 0, 2 * (buttonImage.getHeight() / 3), buttonImage.getWidth(), buttonImage.getHeight() / 3, Sprite.TRANS_NONE, (4 * margin + 3 * buttonImage.getWidth() / 2), arcY, 0); } g.drawRegion(levelLabel, 0, i * (levelLabel.getHeight() / 3), levelLabel.getWidth(), levelLabel.getHeight() / 3, 0, (4 * margin + 3 * buttonImage.getWidth() / 2) + buttonImage.getWidth() + margin, arcY + margin, 0); arcY += (buttonImage.getHeight() / 3) + margin; } 

	// Strips 7 and 8 of optionLabels label the left and right footer buttons.
	drawImageRegion(g, 0, screenHeight - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2); drawImageRegion(g, 0, (screenHeight - footerImage.getHeight() / 2) + (menuButton.getHeight() / 2 - optionLabels.getHeight() / 9) / 2, optionLabels, 0, 7 * optionLabels.getHeight() / 9, optionLabels.getWidth(), optionLabels.getHeight() / 9);
	drawImageRegion(g, screenWidth - footerImage.getWidth(), screenHeight - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight()/2, footerImage.getWidth(), footerImage.getHeight()/2); drawImageRegion(g, screenWidth - footerImage.getWidth(), (screenHeight - footerImage.getHeight()/2) + (menuButton.getHeight()/2 - optionLabels.getHeight()/9)/2, optionLabels, 0, 8 * optionLabels.getHeight() / 9, optionLabels.getWidth(), optionLabels.getHeight()/9);
}


/**
 * Greedy word wrap with each line centred on the screen. lineCount is only added to and never
 * cleared here, so the caller must reset it after reading how many lines were drawn.
 */
private void drawWrappedText(Graphics g, String str, Font font, int y, int maxWidth) {
	String text = str.trim();
	lineBuffer = new StringBuffer();
	word = new String();
	spaceIndex = -1;
	
	for (int i = 0; i < text.length();) {
		spaceIndex = text.indexOf(" ", spaceIndex + 1);
		if (spaceIndex == -1) {  
			// Once no space remains, the text after the last space is the final word. If it does
			// not fit after the buffered words, the buffer is drawn first and the word goes on the
			// next line.
			spaceIndex = text.lastIndexOf(' ');  
			if (font.stringWidth(lineBuffer.toString() + text.substring(spaceIndex, text.length())) <= maxWidth) {
				g.drawString(lineBuffer.toString() + text.substring(spaceIndex + 1, text.length()), (screenWidth / 2) - font.stringWidth(lineBuffer.toString() + text.substring(spaceIndex + 1, text.length())) / 2, y, 0);
				lineCount += 1;
			} else {
				g.drawString(lineBuffer.toString(), (screenWidth / 2) - font.stringWidth(lineBuffer.toString()) / 2, y, 0);
				y += font.getHeight();
				g.drawString(text.substring(spaceIndex, text.length()), (screenWidth - font.stringWidth(text.substring(spaceIndex, text.length()))) / 2, y, 0);
				lineCount += 2;
			} break;
		}
		word = text.substring(i, spaceIndex + 1);
	 	if (font.stringWidth(lineBuffer.toString() + word) < maxWidth) {
			lineBuffer = lineBuffer.append(word);
			i = spaceIndex + 1;
		} else {
			lineX = (screenWidth - font.stringWidth(lineBuffer.toString())) / 2;
			g.drawString(lineBuffer.toString(), lineX, y, 0);
			y += font.getHeight();
			lineBuffer = new StringBuffer();
			lineCount++;
		}
	}
}

    
    private void drawPlanetChange(Graphics graphics) {
        try
        {
        	        	
            // The one image is drawn mirrored or rotated into the four screen quadrants, so the
            // background is symmetric.
            graphics.drawRegion(galaxyImage, 0, 0,galaxyImage.getWidth(), galaxyImage.getHeight(), Sprite.TRANS_MIRROR, 0, 0, 0);
            graphics.drawRegion(galaxyImage, 0, 0,galaxyImage.getWidth(), galaxyImage.getHeight(), Sprite.TRANS_NONE, screenWidth / 2, 0, 0);
            graphics.drawRegion(galaxyImage, 0, 0,galaxyImage.getWidth(), galaxyImage.getHeight(), Sprite.TRANS_ROT180, 0, screenHeight / 2, 0);
            graphics.drawRegion(galaxyImage, 0, 0,galaxyImage.getWidth(), galaxyImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, screenWidth / 2, screenHeight / 2, 0);
            // mapNodeX and mapNodeY are read as x and y of each node and must be the same
            // length. Index 11 is read below, so at least 12 entries are needed.
            for (int i = 0; i < mapNodeX.length; i++)
            	graphics.drawImage(planetImage, mapNodeX[i],mapNodeY[i], Graphics.VCENTER | Graphics.HCENTER);

            
            if(stage == 0) {
            	// The stage 0 arrow from node 0 to node 11 is visible on 5 of every 8 frames.
            	if(blinkCounter % 8 < 5){ 
            		graphics.setStrokeStyle(Graphics.SOLID);
            		graphics.setColor(16 * 65536 + 137 * 256 + 251); // RGB values for blue
            		graphics.drawLine(mapNodeX[0], mapNodeY[0]-1, mapNodeX[11], mapNodeY[11]-1);
            		graphics.drawLine(mapNodeX[0], mapNodeY[0], mapNodeX[11], mapNodeY[11]);
            		graphics.drawLine(mapNodeX[0], mapNodeY[0]+1, mapNodeX[11], mapNodeY[11]+1);

                    graphics.fillTriangle(mapNodeX[11], mapNodeY[11], mapNodeX[11] + 10, mapNodeY[11] - 15, mapNodeX[11] + 20, mapNodeY[11] - 5);
            	}
            }

            graphics.setStrokeStyle(Graphics.DOTTED);
            graphics.setStrokeStyle(Graphics.SOLID);

            // stage / 10 segments are drawn, and only the newest one alternates red and blue each
            // frame. Node stage / 10 must exist, since i + 1 reaches it.
            for (int i = 0; i < stage / 10; i++){
            	if(i == stage / 10 - 1){
        			if(blinkCounter % 2 == 0){ 
        				graphics.setColor(255 * 65536 + 0 * 256 + 0); // RGB values for red
        				graphics.drawLine(mapNodeX[i], mapNodeY[i], mapNodeX[i+1], mapNodeY[i+1]);
        			} else {
        				graphics.setColor(16 * 65536 + 137 * 256 + 251); // RGB values for blue
        				graphics.drawLine(mapNodeX[i], mapNodeY[i], mapNodeX[i+1], mapNodeY[i+1]);
        			}
            	}else{ 
    				graphics.setColor(16 * 65536 + 137 * 256 + 251); // RGB values for blue
    				graphics.drawLine(mapNodeX[i], mapNodeY[i], mapNodeX[i+1], mapNodeY[i+1]);

            	}

            }
            // Node i is labelled with texts[141 + i], up to node 10 (index 151).
            for(int i=0; i<=stage/10; i++){
            	switch(i*10){
            		case 0 : 
            			drawWrappedText(texts[141], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 10 :
            			drawWrappedText(texts[142], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 20 : 
            			drawWrappedText(texts[143], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 30 : 
            			drawWrappedText(texts[144], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 40 : 
            			drawWrappedText(texts[145], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 50 : 
            			drawWrappedText(texts[146], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 60 : 
            			drawWrappedText(texts[147], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 70 : 
            			drawWrappedText(texts[148], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 80 : 
            			drawWrappedText(texts[149], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 90 : 
            			drawWrappedText(texts[150], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            		case 100 : 
            			drawWrappedText(texts[151], graphics, 2, mapNodeX[i]-20, mapNodeY[i]-15, (byte)1);
            			break;
            	}
            }
            // At stage 0 the node 11 label sits below the node, so it does not overlap the
            // arrowhead drawn above it.
            if(stage == 0){
            	drawWrappedText(texts[152], graphics, 2, mapNodeX[11]-20, mapNodeY[11]+7, (byte)1);
            	
            } else {
            	drawWrappedText(texts[152], graphics, 2, mapNodeX[11]-20, mapNodeY[11]-15, (byte)1);
            }

            player.draw(graphics);
            
            blinkCounter++;
            // The animation lasts 51 frames before the stage advances and the player is put back
            // in position.
            if(blinkCounter > 50 ){
            	blinkCounter = 0;
                // get back from planet change animation ...
            	if(stage>0){
                    new SoundPlayer(this);
            	}

                advanceStage();
            	
            	player.reset();
                player.x = screenWidth / 2 - PlayerShip.frames[0].getWidth()/6;
                // This sits 2.5 frame heights above the bottom edge. For example, a frame height
                // of 20 gives screenHeight - 50.
                player.y = screenHeight - PlayerShip.frames[0].getHeight()*5/2;
                
                playSound(100);
            }
            return;
        }
        catch(Exception e) {
            System.out.println("err in drawPlanetChangeAnimation>>" + e);
        }

    }
    

    // sine of an angle in degrees (0..360), looked up in a quarter-wave table
    public static int sinFixed(int a)
    {
        // a must be within 0..360, or the table index goes out of range. For example, a = 200
        // gives -sineTable[20], and a = 120 gives sineTable[60].
        return a > 90 ? a <= 180 ? sineTable[180 - a] : a <= 270 ? -sineTable[a - 180] : -sineTable[360 - a] : sineTable[a];
    }

    // cosine of an angle in degrees (0..360), looked up in a quarter-wave table
    public static int cosFixed(int a)
    {
        // Same range as sinFixed. For example, a = 120 gives -sineTable[30], and a = 300 gives
        // sineTable[30].
        return a > 90 ? a > 180 ? a <= 270 ? -sineTable[270 - a] : sineTable[a - 270] : -sineTable[a - 90] : sineTable[90 - a];
    }
    

	
	private boolean initFonts() {
        initialized = false;
        try
        {
            titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
            bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_LARGE);
            // Font heights are stored as bytes, so they must stay below 128.
            titleLineHeight = (byte)titleFont.getHeight();
            bodyLineHeight = (byte)bodyFont.getHeight();
            initialized = true;
        }
        catch(Exception e) {
            System.out.println("Err in initialisation of binary file " + e.toString());
        }
        return initialized;
    }

    private int measureText(String s, byte mode) {
        int w = 0;
        try
        {
            switch(mode)
            {
            case 1:
                w = titleFont.stringWidth(s); 
            	break;
            default:
            	w = bodyFont.stringWidth(s); 
                break;
            }
        }
        catch(Exception exception) { }
        return w;
    }
    
    // Word-wraps s to the space right of originX ('~' forces a line break) and draws the lines
    private void drawWrappedText(String s, Graphics g, int textPosition,int originX, int originY,byte mode) {
        if(s.length() == 0)
            return;
        int originWidth = screenWidth - originX;
        int endIndex = 0;
        int startIndex = 0;
        byte wordCount = 0;
        byte row = 0;
        int i = 0;
        short lineY = 0;
        int atEnd = 0;
        int forcedBreak = 0;
        
        try {
            g.setColor(255, 255, 255);
            switch(mode) {
            case 1:
                g.setFont(titleFont);
                // Rows that fit between originY and half the footer height. For example,
                // screenHeight 320, originY 100, footer 40 and titleLineHeight 16 give
                // (320 - 100 - 20) / 16 = 12 rows.
                maxLines = visibleRows =  (byte) ((screenHeight-originY-footerImage.getHeight()/2)/titleLineHeight);
                lineHeight = titleLineHeight;
                break;
            default:
                g.setFont(bodyFont);
                maxLines = visibleRows =  (byte) ((screenHeight-originY-footerImage.getHeight()/2)/bodyLineHeight);
                lineHeight = bodyLineHeight;
                break;
            }
            while(true) {
                // The last character is never examined here. The tail of the string is reached
                // through atEnd, which is set once i runs past the end.
                if(i < s.length() - 1)
                {
                    if(s.charAt(i) == '~') {
                        wordCount++;
                        forcedBreak = 1;
                    } else {
                        if(s.charAt(i) != ' ') {
                            i++;
                            continue;
                        }
                        wordCount++;
                    }
                }
                String currentText = s.substring(startIndex, i);
                i++;
                // Keep extending the current line while it still fits, no forced break is pending
                // and the string has not ended.
                if(measureText(currentText, mode) < originWidth && atEnd == 0 && forcedBreak == 0) {
                    if(i >= s.length())
                        atEnd = 1;
                    endIndex = i;
                    continue;
                }
                if(forcedBreak != 0) {
                    if(measureText(currentText, mode) > originWidth)
                    {
                        forcedBreak = 0;
                    } else {
                        endIndex = i - 1;
                    }
                } else if(atEnd == 0 && wordCount <= 1) {
                    int totalWidth;
                    for(totalWidth = 0; measureText(s.substring(startIndex, startIndex + totalWidth), mode) < originWidth; totalWidth++)
                        ;
                    endIndex = startIndex + totalWidth;
                }
                String line = s.substring(startIndex, endIndex);
                // After a '~' break, the next line starts past the '~', so the marker itself is
                // never drawn.
                if(forcedBreak != 0)
                {
                    endIndex = i;
                    forcedBreak = 0;
                }
                switch(textPosition) {
                case 0:
                    if(row >= firstRow && row < firstRow + visibleRows)
                    {
                        g.drawString(line, (screenWidth - measureText(line, mode)) / 2, originY + lineY, 0);
                        lineY += lineHeight;
                    }
                    break;
                case 1:
                    if(row >= firstRow && row < firstRow + visibleRows)
                    {
                        g.drawString(line, originX, originY + lineY, 0);
                        lineY += lineHeight;
                    }
                    break;
                case 2:
                    g.drawString(line, originX, originY + lineY, 0);
                    lineY += lineHeight;
                    break;
                case 3:
                    g.drawString(line, (screenWidth - measureText(line, mode)) / 2, originY + lineY, 0);
                    lineY += lineHeight;
                    break;
                default:
                    break;
                }
                // End of string: record whether scrolling right or left is possible, based on the
                // tallest text seen (textRows) and the current first row.
                if(atEnd != 0) {
                    if(textRows <= firstRow + visibleRows)
                        canMoveRight = false;
                    else
                        canMoveRight = true;
                    if(firstRow > 0)
                        canMoveLeft = true;
                    else
                        canMoveLeft = false;
                    return;
                }
                row++;
                if(row > textRows)
                    textRows = row;
                startIndex = endIndex;
                i = endIndex;
                wordCount = 0;
            }
        }
        catch(Exception e) {
            System.out.println("err in drawWrappedText>>" + e);
        }
    }

    private boolean initTextState()
    {
        initialized = false;
        try
        {
            // firstRow is the first visible row of scrolled text. Resetting it returns the view
            // to the top.
            firstRow = 0;
            actionCount = 19;
            maxLines = (byte)(actionCount - 1);
            textRows = 0;
            canMoveRight = false;
            canMoveLeft = false;
            initialized = true;
        }
        catch(Exception exception) { }
        return initialized;
    }

    /**
     * Splits on LF only. trim() removes any CR left by CRLF files, along with leading and trailing
     * spaces. The text after the last LF is stored too, so the stream must contain fewer than
     * `lines` LF characters. Only IOException is caught.
     */
    private static String[] readLines(InputStream inputstream, int lines)
    {
        int idx = 0;
        StringBuffer line = new StringBuffer();
        String lineArray[] = new String[lines];
        
        try
        {
            int c;
            // Decoding uses the platform default encoding.
            for(InputStreamReader is = new InputStreamReader(inputstream); (c = is.read()) > -1;)
            {
                if(c == 10)
                {
                    String s = line.toString().trim();
                    lineArray[idx++] = s;
                    line = new StringBuffer();
                } else
                {
                    line.append((char)c);
                }
            }

            lineArray [idx] = line.toString().trim();
        }
        catch(IOException e) {
            System.out.println("Error in readFileFromRes : " + e.toString());
        }
        return lineArray;
    }

    private void loadTexts(InputStream is) {
        // Entries 141 to 152 are the labels read by the planet change screen.
        texts = readLines(is,155);
    }


    /**
     * Static accessors that return the value they assign.
     */
    public static int setLoadProgress(GameScreen gamescreen, int value)
    {
        return gamescreen.loadProgress = value;
    }

    public static Image getProgressBar(GameScreen gamescreen)
    {
        return gamescreen.progressBar;
    }


    public static boolean setAutoExit(GameScreen gamescreen, boolean value)
    {
        return gamescreen.autoExit = value;
    }
}
