/*
 * Drives the running MIDlet from the main menu into a mission, and checks ship movement and its
 * limits, the fire rate, beams and weapon heat. gs is static and shared with ShipLivesTest.
 * newGame replaces it with a fresh stage 0 in play, and the other helpers read it. Checks read
 * public fields, private fields through Phone, and pixels of GameScreen's static back buffer
 * through row, count, commas and waitForPixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Play on the real MIDlet: start a mission, fly the ship, fire, beams and heat. Missiles,
 * being hit, the HUD and game over are in ShipLivesTest, which uses the helpers here.
 */
public class ShipTest {
    /**
     * Set by newGame or toMenu; every helper and check reads it.
     */
    static GameScreen gs;

    @Test
    public void mainMenuStartsANewMissionAtTheChosenDifficulty() {
        gs = Phone.toMenu();
        Phone.press(Phone.SELECT);
        assertEquals("the mission screen", 5, gs.nextState);
        // The mission screen may open on either row. Down and select are pressed only when it
        // opens on row 0, and the assert checks that row 1 ends up highlighted.
        if (Phone.getInt(gs, "highlightOption") == 0) {
            Phone.press(Phone.DOWN);
            Phone.press(Phone.SELECT);
        }
        assertEquals("new mission", 1, Phone.getInt(gs, "highlightOption"));
        // the difficulty rows: down into them, down to row 1, select it
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(1, gs.chosenDifficulty);
        // Sent straight to the screen instead of through Phone.press.
        gs.keyPressed(Phone.SOFT_RIGHT);
        Phone.waitForScreen(9);
        assertEquals(0, gs.stage);
        assertEquals(1, gs.difficulty);
        // Difficulty 1 starts with a 3000000 bonus threshold and 4 lives.
        assertEquals(3000000, gs.bonus);
        assertEquals(4, PlayerShip.lives);
        assertEquals("the stage 0 hint", 0, gs.gameState);
        Phone.waitForPlay();
    }

    @Test
    public void heldArrowsAndDigitsFlyTheShipWithinTheScreen() {
        newGame();
        final PlayerShip p = gs.player;
        int x0 = p.x;
        gs.keyPressed(Phone.RIGHT);
        Phone.sleep(300);
        assertTrue(p.moving);
        assertEquals(2, gs.shipDirection);
        assertTrue("moved right", p.x > x0);
        int timer = p.moveTimer;
        Phone.sleep(200);
        assertTrue("moveTimer counts while held", p.moveTimer > timer);
        // Release both stops movement and resets moveTimer to 0.
        gs.keyReleased(Phone.RIGHT);
        assertFalse(p.moving);
        assertEquals(0, p.moveTimer);
        // The 100 ms pause lets a frame already under way finish before x1 is sampled.
        Phone.sleep(100);
        final int x1 = p.x;
        Phone.sleep(300);
        assertEquals("stops on release", x1, p.x);

        // near each edge (a shortcut), then held against it; up and down along the left edge,
        // where the scout ship cannot ram it
        p.x = 190;
        // holdUntil takes a raw key code, so digit keys can be held the same way as Phone's arrow
        // constants.
        holdUntil(54, "the right edge", new Phone.Check() {
            public boolean ok() {
                // The ship is 30 pixels wide, so its x stops 30 short of the screen width.
                return p.x == GameScreen.screenWidth - 30;
            }
        });
        p.x = 30;
        holdUntil(52, "the left edge", new Phone.Check() {
            public boolean ok() {
                return p.x == 0;
            }
        });
        p.y = 30;
        holdUntil(Phone.UP, "the top", new Phone.Check() {
            public boolean ok() {
                return p.y == 0;
            }
        });
        p.y = 200;
        holdUntil(56, "the bottom, above the bottom bar", new Phone.Check() {
            public boolean ok() {
                // 299 less the ship's 30 pixels and the 20 pixel bottom bar.
                return p.y == 299 - 30 - 20;
            }
        });
        // The vertical moves did not change x.
        assertEquals(0, p.x);
        waitForPixel("the ship drawn", p.x + 15, p.y + 15, 0x78c8ff);
    }

    @Test
    public void fireShootsAtTheWeaponRateAndShotsFlyUpAndEnd() {
        newGame();
        PlayerShip.weaponLevel = 0;
        waitForCool();
        // Shots already alive are recorded, so only shots fired by this press count.
        Set<Bullet> seen = new HashSet<Bullet>(Arrays.asList(shots()));
        gs.keyPressed(Phone.SELECT);
        long first = 0, last = 0;
        int volleys = 0;
        Bullet one = null;
        int y0 = 0;
        // Samples every 10 ms for 1.6 s.
        for (long end = System.currentTimeMillis() + 1600; System.currentTimeMillis() < end; Phone.sleep(10)) {
            boolean fresh = false;
            for (Bullet b : shots()) {
                // add returns true only for a bullet not seen before.
                if (seen.add(b)) {
                    fresh = true;
                    assertEquals("shot type of weaponTable", GameData.weaponTable[0][0], b.type);
                    if (one == null) {
                        one = b;
                        y0 = b.y;
                    }
                }
            }
            // A sample with any new bullet counts as one volley, however many bullets appeared.
            if (fresh) {
                volleys++;
                last = System.currentTimeMillis();
                if (first == 0) {
                    first = last;
                }
            }
        }
        gs.keyReleased(Phone.SELECT);
        assertTrue("fired " + volleys + " volleys", volleys >= 3);
        // Average gap between volleys: for example, 4 volleys with 900 ms between the first and
        // the last give 300 ms. The earlier check of at least 3 volleys rules out a division by
        // zero.
        long ms = (last - first) / (volleys - 1);
        // 20 ms slack for the 10 ms sampling and scheduling delays.
        assertTrue("interval " + ms, ms >= GameData.weaponTable[0][1] - 20);
        assertTrue("the first shot flew up", one.y < y0 || !one.alive);
        assertFalse("and ended", one.alive);
    }

    @Test
    public void beamsStayWhileHeldRestOnTheTargetAndEndOnRelease() {
        newGame();
        final Enemy scout = gs.sprites[0];
        PlayerShip.weaponLevel = 2;
        waitForCool();
        Phone.sleep(300);
        final int before = scout.hits;
        // 47 pixels in from the scout's x is its middle.
        gs.player.x = scout.x + 47; // under the middle of the scout ship (a shortcut)
        gs.keyPressed(Phone.SELECT);
        Phone.sleep(100);
        Bullet beam = shots()[0];
        assertEquals(2, beam.type);
        Phone.waitFor("the beam to rest on the scout ship", new Phone.Check() {
            public boolean ok() {
                return shots()[0].attached && scout.hits > before;
            }
        });
        // The attach offset lies strictly between the beam's origin and the player's row.
        assertTrue(beam.attachOffset > 0 && beam.attachOffset < gs.player.y);
        Phone.sleep(500);
        assertEquals("one beam while held", 1, shots().length);
        assertSame(beam, shots()[0]);
        gs.keyReleased(Phone.SELECT);
        Phone.sleep(150);
        assertFalse(beam.alive);
        assertEquals(0, shots().length);
    }

    @Test
    public void firingHeatsTheWeaponAndAnExhaustedShipFiresOnlyOnceCooled() {
        newGame();
        PlayerShip.weaponLevel = 0;
        waitForCool();
        gs.keyPressed(Phone.SELECT);
        Phone.waitFor("the heat bar to show the heat", new Phone.Check() {
            public boolean ok() {
                int e = Phone.getInt(gs, "heat");
                // Heat runs up to 1000, and the bar is 60 pixels wide, so heat maps to heat * 60 /
                // 1000 pixels; heat 500 fills 30.
                return e > 0 && count(60, 5, 60, 0x8c5a28) == e * 60 / 1000;
            }
        });
        // Set near the limit, so the held fire tips the ship into exhaustion.
        Phone.set(gs, "heat", 990);
        Phone.waitFor("the ship to be exhausted", new Phone.Check() {
            public boolean ok() {
                return gs.player.exhausted;
            }
        });
        // The game releases fire by itself when the ship becomes exhausted.
        assertFalse("fire is let go", gs.firing);
        gs.keyReleased(Phone.SELECT);
        Phone.sleep(300);
        // still hot: it has not cooled to 0 yet
        Set<Bullet> seen = new HashSet<Bullet>(Arrays.asList(shots()));
        // Kept at 1000 so the ship is still exhausted when the test presses fire.
        Phone.set(gs, "heat", 1000);
        gs.keyPressed(Phone.SELECT);
        Phone.sleep(200);
        gs.keyReleased(Phone.SELECT);
        assertTrue("no shot while exhausted", seen.containsAll(Arrays.asList(shots())));
        waitForCool();
        Phone.sleep(300);
        gs.keyPressed(Phone.SELECT);
        Phone.sleep(200);
        gs.keyReleased(Phone.SELECT);
        assertFalse("fires again once cooled", seen.containsAll(Arrays.asList(shots())));
    }

    // ---- helpers ----

    /** A fresh stage 0 from the main menu, in play, where the scout ship does not shoot. */
    static void newGame() {
        gs = Phone.toMenu();
        Phone.newMission();
        Enemy.waveOffset = 0;
        Phone.waitForPlay();
    }

    /** Holds a key until the check holds, then a little longer, and lets go. */
    static void holdUntil(int key, String what, Phone.Check check) {
        gs.keyPressed(key);
        Phone.waitFor(what, check);
        // The extra 200 ms while still held shows the edge holds and does not just get passed.
        Phone.sleep(200);
        gs.keyReleased(key);
        assertTrue("stays at " + what, check.ok());
    }

    static void waitForCool() {
        Phone.waitFor("a cool weapon", new Phone.Check() {
            public boolean ok() {
                // Both are needed: heat at 0 alone does not mean the exhausted flag has cleared.
                return Phone.getInt(gs, "heat") == 0 && !gs.player.exhausted;
            }
        });
    }

    /** An enemy shot right on the ship, as the scout ship's own shot would be. */
    static void shootShip() {
        PlayerShip p = gs.player;
        // A type 7 shot inside the ship's 30 by 30 box, put into the scout's first bullet slot so
        // the game treats it as the scout's own shot.
        gs.sprites[0].bullets[0] = new Bullet(gs, p.x + 12, p.y + 10, 7, 0);
    }

    static Bullet[] shots() {
        List<Bullet> l = new ArrayList<Bullet>();
        // Unlike beamAttached, this assumes no row is null.
        for (Bullet[] row : gs.player.bullets) {
            for (Bullet b : row) {
                if (b != null && b.alive) {
                    l.add(b);
                }
            }
        }
        return l.toArray(new Bullet[0]);
    }

    static int[] row(int x, int y, int w) {
        // Reads GameScreen's static back buffer through reflection, so it sees the frame being
        // drawn, not the emulator's display.
        Image img = (Image) Phone.get(GameScreen.class, "backBuffer");
        int[] a = new int[w];
        img.getRGB(a, 0, w, x, y, w, 1);
        for (int i = 0; i < w; i++) {
            // Alpha is masked off so the values compare with plain RGB constants.
            a[i] &= 0xFFFFFF;
        }
        return a;
    }

    /** Pixels of one colour in a row of the back buffer. */
    static int count(int x, int y, int w, int rgb) {
        int n = 0;
        for (int c : row(x, y, w)) {
            if (c == rgb) {
                n++;
            }
        }
        return n;
    }

    /** White marks (the commas) side by side in a box of the back buffer. */
    static int commas(int x, int y, int w, int h) {
        // A column is marked when any of its pixels has high red and blue. Each run of
        // neighbouring marked columns is one mark, so marked columns 3, 4 and 9 give 2.
        boolean[] col = new boolean[w];
        for (int j = 0; j < h; j++) {
            int[] r = row(x, y + j, w);
            for (int i = 0; i < w; i++) {
                if ((r[i] & 0xFF) > 0xC0 && (r[i] >> 16) > 0xC0) {
                    col[i] = true;
                }
            }
        }
        int n = 0;
        for (int i = 0; i < w; i++) {
            if (col[i] && (i == 0 || !col[i - 1])) {
                n++;
            }
        }
        return n;
    }

    static void waitForPixel(String what, final int x, final int y, final int rgb) {
        Phone.waitFor(what, new Phone.Check() {
            public boolean ok() {
                // Samples the back buffer, where ProgressTest.pixel samples the display image.
                return row(x, y, 1)[0] == rgb;
            }
        });
    }
}
