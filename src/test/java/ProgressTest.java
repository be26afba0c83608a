/*
 * Drives the running game through three late stages: a bonus ship on stage 10, the planet map
 * between stages 30 and 31, and the end of the game after stage 120. Each test reaches the main
 * menu and starts a mission, then skips ahead by setting the stage field and invoking advanceStage
 * through Phone. The tests share the static gs and the sound-request counter, so gs must be set by
 * toMenu before any other helper runs. Checks read game fields, private fields through Phone, and
 * pixels of the emulator's display, and waits poll until a condition holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/** Bonus ships, the planet map and the end of the game after stage 120. Helpers serve ProgressSaveTest too. */
public class ProgressTest {
    /**
     * Shared game screen, set by toMenu and read by every helper and lambda in this class and by
     * ProgressSaveTest; it is null until toMenu has run.
     */
    static GameScreen gs;
    /**
     * Volatile because the sound thread writes it and the test thread reads it.
     */
    private static volatile int soundRequests;

    static {
        // Counts the failed player requests SoundPlayer's own thread logs (the emulator has no AMR player).
        System.setOut(new PrintStream(System.out, true) {
            // Only println(String) is counted, and only when SoundPlayer.run is on the calling
            // thread's stack, so the same word printed from any other thread is not counted.
            public void println(String s) {
                if (s != null && s.contains("CreatePlayer")) {
                    for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                        if (e.getClassName().equals("SoundPlayer") && e.getMethodName().equals("run")) {
                            soundRequests++;
                        }
                    }
                }
                // Every message is still printed, whether or not it was counted.
                super.println(s);
            }
        });
    }

    /**
     * The count keeps growing across tests in the same JVM, so callers compare it with a value
     * taken just before the step under test.
     */
    static int soundRequests() {
        return soundRequests;
    }

    /** Starts the MIDlet (again) and goes through language list, logo and splash to the main menu. */
    static void toMenu() {
        Phone.start();
        gs = Phone.toMenu();
    }

    /**
     * jumpTo clears autoExit before advancing, so this wait cannot pass on the flag's value from
     * the previous stage.
     */
    static void waitBuilt() {
        Phone.waitFor("a built stage", () -> gs.nextState == 9 && (Boolean) Phone.get(gs, "autoExit"));
    }

    /** Stage n - 1 played to its end: the game's advanceStage goes on to stage n (saving it) and builds it. */
    static void jumpTo(int n) throws Exception {
        // Cleared so that waitBuilt can see it become true again for the new stage.
        Phone.set(gs, "autoExit", false);
        // Stage is a byte, so this works only up to 127; for example, jumpTo(120) sets 119 and
        // advanceStage moves it to 120.
        gs.stage = (byte) (n - 1);
        Phone.call("advanceStage");
        waitBuilt();
        assertEquals(n, gs.stage);
    }

    /** Holds fire, pressing again whenever the game let go of it, until done; aim places the ship first. */
    static void fireUntil(String what, Runnable aim, Phone.Check done) {
        // A 20 second limit for the whole loop, checked on each pass.
        long end = System.currentTimeMillis() + 20000;
        while (!done.ok()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            aim.run();
            // The key is pressed again only when the game has dropped fire and the ship is not in
            // state 1, the hit state. The release before the press makes the game see a new press.
            if (!gs.firing && gs.player.state != 1) {
                gs.keyReleased(Phone.SELECT);
                gs.keyPressed(Phone.SELECT);
            }
            Phone.sleep(40);
        }
        // The key is released so that later steps do not keep firing.
        gs.keyReleased(Phone.SELECT);
    }

    /** RGB of a pixel of the phone screen. */
    static int pixel(int x, int y) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Reads the emulator's on-screen image, not GameScreen's back buffer, and masks off alpha
        // so the result compares with plain RGB constants.
        return ((BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    static void waitPixel(final int x, final int y, final int rgb) {
        Phone.waitFor(Integer.toHexString(rgb) + " at " + x + "," + y, () -> pixel(x, y) == rgb);
    }

    @Test
    public void bonusShipEntersMovesFiresTakesShotsBeamsAndMissilesDiesAndClearsItsStage() throws Exception {
        toMenu();
        Phone.newMission();
        jumpTo(10);
        final BonusShip ship = gs.bonusShip;
        assertEquals(1, ship.mode);
        assertTrue("it starts above the screen", ship.y < 0);
        assertEquals(200, ship.maxHits);
        Phone.waitFor("it to enter", () -> ship.y >= 24);
        final int x0 = ship.x;
        Phone.waitFor("it to move", () -> ship.x != x0);
        Phone.waitFor("its first shot", () -> ship.shots.size() > 0);
        assertTrue(((Bullet) ship.shots.elementAt(0)).y > ship.y);

        // the ship flies below it: shots, then the beam
        Runnable under = () -> {
            // Lines the player's centre up with the bonus ship's centre and keeps it at y 90,
            // below the bonus ship.
            gs.player.x = ship.x + ship.width / 2 - PlayerShip.halfWidth();
            gs.player.y = 90;
        };
        fireUntil("a shot to hit it", under, () -> ship.hits > 0);
        // Each hit adds the player's fire power, so the total stays a multiple of it.
        assertEquals(0, ship.hits % gs.player.firePower);
        // The health bar starts to the right of both HUD images plus a 5 pixel gap.
        int arcX = ((Image) Phone.get(gs, "hudLeft")).getWidth() + 5 + ((Image) Phone.get(gs, "hudRight")).getWidth();
        // 150 of 200 hits leaves 50 points, which is a quarter of the bar. The sample at arcX + 40
        // should then show the empty colour, and the sample at arcX + 10 the filled colour.
        ship.hits = 150;
        waitPixel(arcX + 40, 5, 0x32323C);
        assertEquals("a quarter of the health bar is left", 0x3C6E3C, pixel(arcX + 10, 5));

        // At weapon level 2 the player fires a beam (type 2). The level is static and outlives the
        // test, so it is set back to 0 afterwards.
        PlayerShip.weaponLevel = 2;
        final int h = ship.hits;
        fireUntil("the beam to rest on it", under, () -> ship.hits > h && beamAttached());
        PlayerShip.weaponLevel = 0;

        // a missile blast: one point of damage, its shots in flight are dropped
        Phone.waitFor("its shots", () -> ship.shots.size() > 0);
        // Copied first, because the blast removes shots from the live list.
        List<Object> inFlight = new ArrayList<Object>(ship.shots);
        int h2 = ship.hits;
        Phone.press(Phone.STAR);
        // The missile is the only entry in gs.shots, so an empty list means it has blown up.
        Phone.waitFor("the missile", () -> gs.shots.isEmpty());
        assertEquals(h2 + 1, ship.hits);
        for (Object shot : inFlight) {
            assertFalse(ship.shots.contains(shot));
        }

        // its shots strike the ship
        int lives = PlayerShip.lives;
        Phone.waitFor("a shot of the bonus ship to strike the ship", () -> gs.player.state == 1);
        assertEquals(lives - 1, PlayerShip.lives);

        // One point short of death; the next missile's single point of damage kills the ship.
        ship.hits = ship.maxHits - 1;
        int score = gs.score;
        Phone.press(Phone.STAR);
        Phone.waitFor("its death", () -> !ship.alive);
        assertEquals(score + 20000, gs.score);
        assertTrue("a power pickup", gs.pickups[0] != null && gs.pickups[0].alive && gs.pickups[0].type == 2);
        Phone.waitFor("the explosion", () -> gs.bonusShip == null);
        assertTrue(ship.finished);
        // Screen 13 is the map. The stage is still 10 while the map shows.
        Phone.waitForScreen(13);
        assertEquals(10, gs.stage);
    }

    static boolean beamAttached() {
        // Rows may be null here, so they are skipped instead of read.
        for (Bullet[] row : gs.player.bullets) {
            for (int i = 0; row != null && i < row.length; i++) {
                if (row[i] != null && row[i].alive && row[i].type == 2 && row[i].attached) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void planetMapShowsNodesNamesRouteAndShipThenStartsTheNextStageWithMusic() throws Exception {
        toMenu();
        Phone.newMission();
        // Set directly, without jumpTo, so that the advanceStage call leads to 31 through the map
        // instead of building the stage at once.
        gs.stage = 30;
        // a name wider than the room right of node 1 wraps, and the map goes on
        ((String[]) Phone.get(gs, "texts"))[142] = "Constellation";
        Phone.call("advanceStage");
        // The map is shown right after the call, before stage 31 is built.
        assertEquals(13, gs.nextState);
        short[] x = gs.mapNodeX;
        short[] y = gs.mapNodeY;
        // The ship sits at node 3, the last one reached, and is drawn there in the ship colour
        // that ShipTest also looks for.
        assertEquals(x[3], gs.player.x);
        assertEquals(y[3], gs.player.y);
        waitPixel(x[3], y[3], 0x78C8FF);
        for (int i : new int[]{0, 2, 4, 11}) {
            // Each node is sampled 4 pixels below its centre.
            assertEquals("node " + i, 0x968C3C, pixel(x[i], y[i] + 4));
        }
        assertEquals("route 0-1", 0x1089FB, pixel((x[0] + x[1]) / 2, (y[0] + y[1]) / 2));
        int last = pixel((x[2] + x[3]) / 2, (y[2] + y[3]) / 2);
        // The newest route blinks, so either colour is accepted.
        assertTrue("route 2-3 blinks red and blue", last == 0x1089FB || last == 0xFF0000);
        // The map background colour, the same one drawnIn treats as empty.
        assertEquals("no route beyond", 0x231437, pixel((x[3] + x[4]) / 2, (y[3] + y[4]) / 2));
        assertTrue("name of node 0", drawnIn(x[0] - 20, y[0] - 15));
        assertTrue("name of node 2", drawnIn(x[2] - 20, y[2] - 15));
        assertFalse("no name at node 4", drawnIn(x[4] - 20, y[4] - 15));

        // Taken before the stage starts, so that the wait below sees a request made after this
        // point.
        int asked = soundRequests();
        Phone.waitFor("stage 31", () -> gs.nextState == 9 && gs.stage == 31);
        Phone.waitFor("the music to be asked for", () -> soundRequests() > asked);
        waitBuilt();
        assertTrue(gs.sprites.length > 0);
    }

    // any text pixel in the 20 x 5 box at the start of a name drawn at (x, y), clear of stars and routes
    static boolean drawnIn(int x, int y) {
        // Scans 20 columns by 5 rows (y + 2 to y + 6), 100 pixels in all, and returns at the first
        // pixel that is not background.
        for (int i = 0; i < 20; i++) {
            for (int j = 2; j < 7; j++) {
                if (pixel(x + i, y + j) != 0x231437) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void clearingStage120EndsTheGameWithEndTextNameEntryAndHighScore() throws Exception {
        toMenu();
        Phone.newMission();
        jumpTo(120);
        final BonusShip ship = gs.bonusShip;
        // Mode 12 with 4000 hits is the stage-120 ship, against mode 1 with 200 on stage 10.
        assertEquals(12, ship.mode);
        assertEquals(4000, ship.maxHits);
        Phone.waitFor("it to enter", () -> ship.y >= 24);

        // at half damage the mothership breaks up and its core flies on as mode 13, hit in a centred box
        ship.hits = ship.maxHits / 2 - 1;
        fireUntil("mode 13", () -> { }, () -> ship.mode == 13);
        assertEquals(64, ship.width);
        ship.hits = ship.maxHits - 1;
        int score = gs.score;
        // The aim puts the player's centre on ship.x.
        fireUntil("its death", () -> gs.player.x = ship.x - PlayerShip.halfWidth(), () -> !ship.alive);
        assertEquals(score + 400000, gs.score);
        for (Enemy2 pickup : gs.pickups) {
            assertTrue("no pickup", pickup == null || !pickup.alive);
        }

        Phone.waitFor("the end", () -> gs.gameState == 5);
        assertEquals(120, gs.stage);
        // After the last stage the game still offers to continue, and the next screen recorded is
        // 9.
        assertTrue((Boolean) Phone.get(gs, "canContinue"));
        assertEquals(9, gs.nextState);
        Phone.waitForScreen(16);
        // Select, right and select enter the name "QR". Soft left confirms it and leads to screen
        // 4.
        Phone.press(Phone.SELECT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        assertEquals("QR", gs.inputBuffer.toString());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, gs.nextState);

        // The top entry of the CIScore record holds name, stage and score as three UTF strings, in
        // that order.
        DataInputStream top = new DataInputStream(new ByteArrayInputStream(Phone.record("CIScore")));
        assertEquals("QR", top.readUTF());
        assertEquals("120", top.readUTF());
        assertEquals("400000", top.readUTF());
    }
}
