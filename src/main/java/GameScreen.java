import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that drives every screen from one loop. run() repaints, and paint() picks the screen by
 * nextState. A screen is switched by loading its images with loadScreenAssets and then setting
 * nextState.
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
    public boolean canAdvance = true;
    public boolean running = true;

    private boolean formationsHidden = false;
    private boolean anyActive = false;
    private boolean galaxyActive = false;
    private boolean autoExit = false;
    private boolean canContinue = true;
    private boolean needsRedraw = false;
    private boolean active2 = true;

    public PlayerShip player;
    public Enemy[] sprites;
    public BonusShip bonusShip;
    public Enemy2[] enemies = new Enemy2[18];
    public EnemyShot currentShot;
    public Vector shots = new Vector();

    public int score = 0;
    public int bonus = 0;
    public int difficulty = 0;
    public int language = 0;
    public int languageIndex = 0;
    private int arcX = 0;
    private int arcY = 0;
    private int energy = 0;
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
    private boolean cleared2 = false;
    private boolean introDone = true;
    public boolean active = true;
    public int[] xPositions;
    public int[] yPositions;
    public byte groupCount;
    public byte[] formationDir;
    public byte[] directions;
    public byte spawnCounter;
    private boolean[] cleared;

    private StringBuffer lineBuffer = new StringBuffer();
    private String debugText = new String();
    private int lastScreen = -1;
    private int menuIndex;
    private int hitCount;
    private int menuItemIndex;
    private int killCount;
    private int highlightOption;
    private int maxLives = 5;
    private int editMode = 0;

    public int angle;
    public int[] angles;

    private Font font2;
    private int scrollPos = 0;
    private byte menuItemHeight = 30;
    private byte introFrames = 30;
    private int scrollOffsetA = 0;

    private int coinCount = 0;
    private int chickenCount = 0;
    private byte lineCount;

    private int footerY;
    private int tickCount = 0;

    private Graphics graphics;
    private static Image backBuffer = null;
    private Image companyLogo;
    private Image cursorImage;
    private Image digitSprite;
    private Image menuButton;
    private Image footerImage;
    private Image buttonImage;
    private Image continueButton;
    private Image helpImage;
    private Image tickButton;
    private Image plainButtonSmall;
    private Image indicatorImage;
    private Image bombImage;
    private Image cornerImage;
    private Image backgroundImage;
    private Image bottomBarFront;
    private Image bottomBarFront2;
    private Image backImage;
    private Image hudRight;
    private Image energyBarImage;
    public Image alienImage;
    private Image backBuffer2;
    private Image fillImage;

    private int animTick = 0;

    public SoundPlayer actionHandler;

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
    public int groupCounter = 0;
    public int bombsLeft = 0;
    private boolean firstKey = true;
    public byte frameCounter = 0;

    public String[][] menuRows = (String[][]) null;
    public Random random = new Random();
    public int bonusCount = 0;
    public int highlightRowB = 0;
    public int blinkCounter = 0;
    public short[] galaxyLayouts = new short[]{213, 185, 106, 144, 62, 36, 116, 75, 202, 130, 60, 26};
    public short[] galaxySpeeds = new short[]{76, 112, 167, 193, 182, 110, 110, 140, 168, 234, 230, 216};
    private boolean galaxyToggle = false;
    public Image galaxyImage = null;
    public Image loadingFrame = null;

    private byte lineOffset;
    private byte lineGap;
    private String creditsText = null;
    public Font titleFont;
    public Font bodyFont;
    private byte maxLines;
    private byte menuSelectedIndex = 0;
    private boolean canMoveRight = false;
    private boolean canMoveLeft = false;

    public int actionsDone = 0;
    public int actionCount = 0;
    public boolean initialized = false;
    public static String[] creditLines;

    public static int bossTimer;
    public static int lineHeight = 14;

    public GameScreen(ChickenInvaders game) {
        new Vector();
        this.setFullScreenMode(true);
        // game is static, so this assignment is shared by every GameScreen instance.
        this.game = game;
        this.largeFont = Font.getFont(64, 0, 0);
        this.font = Font.getFont(64, 1, 8);
        this.font2 = Font.getFont(0, 0, 8);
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
        this.footerY = screenHeight;
        // The loop thread starts last so that its first paint already sees the fonts, images and
        // sizes.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public final void run() {
        // This loop never ends and does not read running. An interrupted sleep is only logged, and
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
            if (this.frameTime < (long) this.targetFrameMs) {
                this.sleepDelta = (long) this.targetFrameMs - this.frameTime;
                this.sleepMs += this.sleepDelta / 2L;
            } else if (this.frameTime > (long) this.targetFrameMs) {
                this.sleepDelta = this.frameTime - (long) this.targetFrameMs;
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
     * i1 is the screen to prepare, and i2 is a sub-step used only by screen 9. Images load only
     * while their field is null, so re-entering a screen reloads nothing. Some cases also drop
     * images the next screen does not use. Language images are named by language at load time and
     * are not reloaded if it changes while the field is set.
     */
    public final void loadScreenAssets(int i1, int i2) {
        switch (i1) {
            case -2:
                scrollPos = 0;
                if (backBuffer2 == null) {
                    backBuffer2 = loadImage("/progressbar_inside.png");
                }

                if (fillImage == null) {
                    fillImage = loadImage("/progressbar_outside.png");
                }
                break;

            case 0:
                backBuffer2 = null;
                fillImage = null;
                companyLogo = loadImage("/companyLogo.png");
                break;

            case 1:
                companyLogo = null;
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/game_bg.png");
                }

                if (bombImage == null) {
                    bombImage = loadImage("/splash-new.png");
                }

                if (cornerImage == null) {
                    cornerImage = loadImage("/lang/skip" + this.language + ".png");
                }
                break;

            case 4:
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/game_bg.png");
                }

                if (cursorImage == null) {
                    cursorImage = loadImage("/menu/mousepointer.png");
                }

                if (digitSprite == null) {
                    digitSprite = loadImage("/lang/options" + this.language + ".png");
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

                if (helpImage == null) {
                    helpImage = loadImage("/lang/start-new-mission" + this.language + ".png");
                }

                if (continueButton == null) {
                    continueButton = loadImage("/lang/continue-mission" + this.language + ".png");
                }

                if (digitSprite == null) {
                    digitSprite = loadImage("/lang/options" + this.language + ".png");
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

                if (indicatorImage == null) {
                    indicatorImage = loadImage("/lang/player_level" + this.language + ".png");
                }

                this.highlightRowB = 0;
                break;
            case 7:
            case 8:
            default:
                break;

            case 9:
                switch (i2) {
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

                        if (backImage == null) {
                            backImage = loadImage("/overhitbar_01.png");
                        }

                        if (hudRight == null) {
                            hudRight = loadImage("/overhitbar_02.png");
                        }

                        if (energyBarImage == null) {
                            energyBarImage = loadImage("/sliderbar.png");
                        }

                        if (alienImage == null) {
                            alienImage = loadImage("/bottom_bar.png");
                        }

                        if (backBuffer2 == null) {
                            backBuffer2 = loadImage("/progressbar_inside.png");
                        }

                        if (fillImage == null) {
                            fillImage = loadImage("/progressbar_outside.png");
                        }

                        if (bottomBarFront == null) {
                            bottomBarFront = loadImage("/bottom bar fornt.png");
                        }

                        if (bottomBarFront2 == null) {
                            bottomBarFront2 = loadImage("/bottom bar fornt.png");
                        }
                }
                break;
            case 10:
            case 11:
                cursorImage = null;
                if (digitSprite == null) {
                    digitSprite = loadImage("/lang/options" + this.language + ".png");
                }

                if (footerImage == null) {
                    footerImage = loadImage("/menu/Small_button.png");
                }
                break;

            case 12:
                cursorImage = null;
                if (digitSprite == null) {
                    digitSprite = loadImage("/lang/options" + this.language + ".png");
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

                if (digitSprite == null) {
                    digitSprite = loadImage("/lang/options" + this.language + ".png");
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

                if (digitSprite == null) {
                    digitSprite = loadImage("/lang/options" + this.language + ".png");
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
     * This returns null when the resource is missing or unreadable, and a caller that draws the
     * result then throws.
     */
    private Image loadImage(String s) {
        try {
            return Image.createImage(s);
        } catch (Exception e) {
            String message = "Error in Create Image" + s + " " + e.toString();
            return null;
        }
    }

    public final void paint(Graphics graphics) {
        switch (this.nextState) {
            case -2:
                this.smallFont = Font.getFont(64, 0, 8);
                graphics.setFont(this.smallFont);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, this.screenHeight);
                // scrollPos is the filled width in pixels, and drawRegion draws only that left
                // slice of the outer bar.
                graphics.drawImage(this.backBuffer2, (screenWidth - backBuffer2.getWidth()) / 2, (this.screenHeight - backBuffer2.getHeight()) / 2, 0);
                if (this.scrollPos < fillImage.getWidth()) {
                    graphics.drawRegion(fillImage, 0, 0, this.scrollPos, fillImage.getHeight(), 0, (screenWidth - fillImage.getWidth()) / 2, (screenHeight - fillImage.getHeight()) / 2, 0);
                } else {
                    graphics.drawImage(fillImage, (screenWidth - fillImage.getWidth()) / 2, (screenHeight - fillImage.getHeight()) / 2, 0);
                }

                // The SoundPlayer is created once, on the first loading frame, after its enabled
                // flag is raised.
                if (this.active2) {
                    SoundPlayer.enabled = true;
                    this.actionHandler = new SoundPlayer(this);
                    this.active2 = false;
                }

                // Druga polovica trake napreduje tek kad SoundPlayer spusti zastavicu
                this.aliveCount = 7;
                // Each frame adds 7 pixels, and the first half of the bar advances freely. While a
                // game loads, introDone is already false, so the bar moves only by the values the
                // loader thread writes.
                if (this.introDone) {
                    if (this.scrollPos <= fillImage.getWidth() / 2) {
                        this.scrollPos += this.aliveCount;
                    } else if (!SoundPlayer.enabled) {
                        this.scrollPos += this.aliveCount;
                    }
                }

                // The first overrun after the intro goes to language selection (15) when
                // syncLanguage(0) returns 0, and otherwise calls syncLanguage(1). Later overruns
                // just restart the bar at 0.
                if (this.scrollPos > fillImage.getWidth()) {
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
                        this.scrollPos = 0;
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
                    this.onKey(12);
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
                this.drawMenu2(graphics);
                break;
            case 5:
                this.drawOptions(graphics);
                break;
            case 9:
                this.drawScene(graphics);
                break;
            case 10:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.drawWrappedText(creditLines[37], graphics, 3, 0, 10, (byte) 2);
                if (this.editMode == 0) {
                    this.drawWrappedText(creditLines[38] + " : << " + (this.frame == 1 ? creditLines[39] : creditLines[40]) + " >>", graphics, 3, 0, screenHeight / 2 - this.lineGap / 2, (byte) 2);
                    // arcY is set only in this branch, and the edit-mode branch draws its second
                    // line at whatever arcY last held.
                    this.arcY = screenHeight / 2 - this.lineGap / 2 + this.lineGap;
                    this.drawWrappedText(creditLines[154] + " : " + languageNames[this.languageIndex], graphics, 3, 0, this.arcY, (byte) 2);
                } else {
                    this.drawWrappedText(creditLines[38] + " : " + (this.frame == 1 ? creditLines[39] : creditLines[40]), graphics, 3, 0, screenHeight / 2 - this.lineGap / 2, (byte) 2);
                    this.drawWrappedText(creditLines[154] + " : << " + languageNames[this.languageIndex] + " >>", graphics, 3, 0, this.arcY, (byte) 2);
                }

                // The footer is the bottom half of footerImage. digitSprite is a strip of nine
                // equal rows, and row 7 is the label here. The vertical centering reads
                // menuButton, which screens 10, 11 and 12 do not load, so screen 4 or 15 must have
                // loaded it first.
                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2);
                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - digitSprite.getHeight() / 9) / 2, digitSprite, 0, 7 * digitSprite.getHeight() / 9, digitSprite.getWidth(), digitSprite.getHeight() / 9);
                break;
            case 11:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.drawWrappedText(creditLines[41], graphics, 3, 0, 10, (byte) 2);
                this.arcY = screenHeight / 4;
                this.drawWrappedText(creditLines[42], graphics, 3, 0, this.arcY, (byte) 1);

                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2, footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2);
                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - digitSprite.getHeight() / 9) / 2, digitSprite, 0, 7 * digitSprite.getHeight() / 9, digitSprite.getWidth(), digitSprite.getHeight() / 9);
                break;
            case 12:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.drawWrappedText(creditLines[36], graphics, 3, 0, 10, (byte) 2);
                this.arcY = this.lineGap * 2;

                // menuRows starts null and must hold at least 10 rows of three strings by now. The
                // left column sits at x 10, and the middle one is centered on screenWidth/3 +
                // screenWidth/6, which is 120 at width 240. The right column ends 10 px from the
                // edge.
                for (int i = 0; i < 10; ++i) {
                    this.arcX = 10;
                    this.drawWrappedText(menuRows[i][0], graphics, 2, this.arcX, this.arcY, (byte) 2);
                    this.arcX = screenWidth / 3 + (screenWidth / 6 - this.measureText(menuRows[i][1], (byte) 2) / 2);
                    this.drawWrappedText(menuRows[i][1], graphics, 2, this.arcX, this.arcY, (byte) 2);
                    this.arcX = screenWidth - 10 - this.measureText(menuRows[i][2], (byte) 2);
                    this.drawWrappedText(menuRows[i][2], graphics, 2, this.arcX, this.arcY, (byte) 2);
                    this.arcY += this.lineGap;
                }
                graphics.drawRegion(footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2, 0, screenWidth / 2 - footerImage.getWidth() / 2, screenHeight - footerImage.getHeight() / 2, 0);
                this.drawImageRegion(graphics, screenWidth / 2 - digitSprite.getWidth() / 2, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - digitSprite.getHeight() / 9) / 2, digitSprite, 0, 5 * (digitSprite.getHeight() / 9), digitSprite.getWidth(), digitSprite.getHeight() / 9);
                break;
            case 13:
                this.drawPlanetChange(graphics);
                break;
            case 14:
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                this.drawWrappedText(creditLines[46], graphics, 3, 0, 10, (byte) 2);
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
                this.drawImageRegion(graphics, 0, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - digitSprite.getHeight() / 9) / 2, digitSprite, 0, 7 * digitSprite.getHeight() / 9, digitSprite.getWidth(), digitSprite.getHeight() / 9);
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

                graphics.drawRegion(footerImage, 0, footerImage.getHeight() / 2, footerImage.getWidth(), footerImage.getHeight() / 2, 0, screenWidth / 2 - footerImage.getWidth() / 2, screenHeight - footerImage.getHeight() / 2, 0);
                this.drawImageRegion(graphics, screenWidth / 2 - digitSprite.getWidth() / 2, screenHeight - footerImage.getHeight() / 2 + (menuButton.getHeight() / 2 - digitSprite.getHeight() / 9) / 2, digitSprite, 0, 5 * (digitSprite.getHeight() / 9), digitSprite.getWidth(), digitSprite.getHeight() / 9);
                break;
            case 16:
                this.drawMenu(graphics);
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
        this.actionHandler.stop();
    }

    // Igra se učitava u pozadinskoj niti dok se prikazuje traka napretka
    private void startGameAsync(final boolean resume) {
        // When needsRedraw is set, the scene resumes at once with no loading screen.
        if (this.needsRedraw) {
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
                    // backgroundImage and backBuffer2.
                    screen.loadScreenAssets(9, 2);
                    // The loader moves scrollPos in quarter steps of progressbar_inside's width.
                    // The last step, width - 1, stays under the overrun check that would reset the
                    // bar.
                    screen.scrollPos = screen.backBuffer2.getWidth() / 4;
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
        this.scrollPos = backBuffer2.getWidth() / 2;
        // Enemy.enemies is static and is set before any enemy is created.
        Enemy.enemies = this;
        this.player = new PlayerShip(this);
        this.player.bullets = new Bullet[10][5];
        this.bonusShip = null;
        this.sprites = new Enemy[0];
        this.enemies = new Enemy2[18];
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
        this.scrollPos = backBuffer2.getWidth() / 4 * 3;
        // Passing resume as true skips loadGame(true).
        if (!resume) {
            this.loadGame(true);
        }

        this.autoExit = false;
        this.initLevel();
        this.scrollPos = backBuffer2.getWidth() - 1;
        this.canContinue = false;
        // The x formula centers a sprite one third as wide as frames[0], and y sits 2.5 frame
        // heights above the bottom. For a 90 by 20 frames[0], that gives x 105 and y 249.
        this.player.x = screenWidth / 2 - PlayerShip.frames[0].getWidth() / 6;
        this.player.y = this.screenHeight - PlayerShip.frames[0].getHeight() * 5 / 2;
        this.gameState = 0;
        this.nextState = 9;
        this.onKey(100);
    }
}
