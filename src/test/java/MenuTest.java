/*
 * Drives the menus of a running MIDlet only through Phone.press, reads private fields by
 * reflection and checks the nextState screen number after each key. Each test starts at the main
 * menu through Phone.toMenu, which starts a new MIDlet if the last test ended it.
 * paintsWholeFrames follows the key presses to check that drawing still completes on the screen
 * reached. Record stores outlive a restart within the JVM. So the settings test restarts the
 * MIDlet to find its saved choices, and the language-list test edits the stores before starting.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Main menu, settings, notice, high scores, about, exit and the language list, driven by keys. */
public class MenuTest {

    /**
     * Set again by every test, since a restart brings a new GameScreen.
     */
    private static GameScreen gs;

    @Test
    public void mainMenuWrapsAndSelectOpensTheMissionScreenAndItsLeftSoftKeyReturns() {
        gs = Phone.toMenu();
        // Walks up to item 0 first, so the next UP shows the wrap to item 4 of five.
        while (Phone.getInt(gs, "menuIndex") != 0) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.UP);
        assertEquals("up from the first item wraps to the last", 4, Phone.getInt(gs, "menuIndex"));
        Phone.press(Phone.DOWN);
        assertEquals("down from the last item wraps to the first", 0, Phone.getInt(gs, "menuIndex"));

        Phone.press(Phone.SELECT);
        assertEquals("the mission screen", 5, gs.nextState);
        paintsWholeFrames();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, gs.nextState);
        paintsWholeFrames();
    }

    @Test
    public void leftSoftKeyOnTheMainMenuExitsTheMidlet() {
        gs = Phone.toMenu();
        // Kept before exiting, so its gs can be checked once the MIDlet has ended.
        ChickenInvaders midlet = (ChickenInvaders) MIDletBridge.getCurrentMIDlet();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the MIDlet to end", new Phone.Check() {
            public boolean ok() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof ChickenInvaders);
            }
        });
        assertNull(midlet.gs);
    }

    @Test
    public void settingsStoreSoundAndLanguageAndARestartedMidletKeepsThem() throws Exception {
        gs = Phone.toMenu();
        openItem(2, 10);
        // The frame field holds the sound setting here, 1 for on.
        assertEquals("sound is on at first", 1, Phone.getInt(gs, "frame"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.getInt(gs, "frame"));
        Phone.press(Phone.LEFT);
        // LEFT then RIGHT leaves sound off and must not touch the language.
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.getInt(gs, "languageIndex"));
        Phone.press(Phone.DOWN);
        // Three RIGHTs and one LEFT move the language from 0 to 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        assertEquals("left/right move the language after down", 2, Phone.getInt(gs, "languageIndex"));
        assertEquals("and leave the sound alone", 0, Phone.getInt(gs, "frame"));
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertEquals("up goes back to the sound", 1, Phone.getInt(gs, "frame"));
        Phone.press(Phone.RIGHT);
        assertEquals(2, Phone.getInt(gs, "languageIndex"));
        paintsWholeFrames();
        // Kept to show by identity that saving loads new label images.
        Object labels = Phone.get(gs, "optionLabels");

        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, gs.nextState);
        assertFalse(gs.musicOn);
        assertEquals(2, gs.language);
        assertEquals("0", new String(Phone.record("CISound")));
        // CILang holds the index as a four-byte big-endian int; CISound holds it as text.
        assertEquals(2, ByteBuffer.wrap(Phone.record("CILang")).getInt());
        assertArrayEquals(StartupTest.lines("lang_2"), GameScreen.texts);
        assertNotSame("the language images are loaded again", labels, Phone.get(gs, "optionLabels"));
        paintsWholeFrames();

        // Same phone home, so the restarted MIDlet reads the stores just written.
        gs = Phone.start();
        Phone.waitFor("the logo", new Phone.Check() {
            public boolean ok() {
                // Asserting inside the check fails at once if the language list, screen 15, shows
                // up.
                assertTrue("no language list again", gs.nextState != 15);
                return gs.nextState == 0;
            }
        });
        assertFalse(gs.musicOn);
        assertEquals(2, gs.language);
        assertArrayEquals(StartupTest.lines("lang_2"), GameScreen.texts);
    }

    @Test
    public void noticeAndHighScoresShowAndReturnOnTheirKeys() throws Exception {
        gs = Phone.toMenu();
        openItem(3, 11);
        paintsWholeFrames();
        Phone.press(Phone.SELECT);
        assertEquals("select does not leave the notice", 11, gs.nextState);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, gs.nextState);

        openItem(1, 12);
        String[][] rows = (String[][]) Phone.get(gs, "scoreRows");
        // Default rows: row 0 is {"---", "10", "100000", "1"} and row 9 is {"---", "1", "10000",
        // "10"}.
        for (int i = 0; i < 10; i++) {
            assertArrayEquals(new String[]{"---", "" + (10 - i), "" + (10 - i) * 10000, "" + (i + 1)}, rows[i]);
        }
        paintsWholeFrames();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("the left soft key does not leave the high scores", 12, gs.nextState);
        // The reverse of the notice screen: here SELECT leaves and the left soft key does not.
        Phone.press(Phone.SELECT);
        assertEquals(4, gs.nextState);
    }

    @Test
    public void aboutPagesItsTwelveLinesWithUpAndDown() {
        gs = Phone.toMenu();
        openItem(4, 14);
        String text = (String) Phone.get(gs, "creditsText");
        // The credits join text lines with "~~" and a "* " marker, from texts[21] through
        // texts[32].
        assertTrue(text.startsWith("* " + GameScreen.texts[21] + "~~* " + GameScreen.texts[22] + "~~"));
        assertTrue(text.endsWith("~~* " + GameScreen.texts[32]));
        paintsWholeFrames();
        assertEquals(0, gs.firstRow);
        assertFalse(flag("canMoveLeft"));
        assertTrue("the text is longer than a page", flag("canMoveRight"));

        Phone.press(Phone.UP);
        assertEquals("no page above the first", 0, gs.firstRow);
        int pages = 0;
        // Each DOWN advances firstRow by maxLines: with 6 lines a page it reads 6, then 12.
        while (flag("canMoveRight")) {
            int page = Phone.getInt(gs, "maxLines");
            Phone.press(Phone.DOWN);
            pages++;
            assertEquals(pages * page, gs.firstRow);
            paintsWholeFrames();
            assertTrue(flag("canMoveLeft"));
        }
        int last = gs.firstRow;
        Phone.press(Phone.DOWN);
        assertEquals("no page below the last", last, gs.firstRow);
        for (int i = 0; i < pages; i++) {
            Phone.press(Phone.UP);
            paintsWholeFrames();
        }
        assertEquals(0, gs.firstRow);
        assertFalse(flag("canMoveLeft"));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(4, gs.nextState);
    }

    @Test
    public void languageListWrapsBothWaysAndIsNotSetByTheSoundSetting() throws Exception {
        gs = Phone.toMenu();
        // a phone where the sound is on and no language was chosen yet
        RecordStore rs = RecordStore.openRecordStore("CISound", false);
        rs.setRecord(1, "1".getBytes(), 0, 1);
        rs.closeRecordStore();
        // Without CILang the next start must show the language list, screen 15.
        RecordStore.deleteRecordStore("CILang");
        gs = Phone.start();
        Phone.waitForScreen(15);
        assertTrue(gs.musicOn);
        assertEquals("no language is chosen yet", 0, gs.language);
        // UP from 0 wraps to 5, so six languages are listed.
        Phone.press(Phone.UP);
        assertEquals(5, Phone.getInt(gs, "languageIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt(gs, "languageIndex"));
        paintsWholeFrames();
        Phone.press(Phone.SELECT);
        assertEquals(0, ByteBuffer.wrap(Phone.record("CILang")).getInt());
        // Back to the menu so later tests start from a running MIDlet.
        gs = Phone.toMenu();
    }

    private static void openItem(int item, int screen) {
        // Moves only DOWN; the menu wraps, so every item can be reached.
        while (Phone.getInt(gs, "menuIndex") != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        assertEquals(screen, gs.nextState);
    }

    /** Paint ends by setting firstKey: it must come round again, so no frame stops half-way. */
    private static void paintsWholeFrames() {
        // Three rounds, so one frame caught mid-way cannot pass the check.
        for (int i = 0; i < 3; i++) {
            Phone.set(gs, "firstKey", Boolean.FALSE);
            Phone.waitFor("a whole frame on screen " + gs.nextState, new Phone.Check() {
                public boolean ok() {
                    return flag("firstKey");
                }
            });
        }
    }

    private static boolean flag(String name) {
        return ((Boolean) Phone.get(gs, name)).booleanValue();
    }
}
