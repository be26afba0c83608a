/*
 * Plays new missions, pause and the settings with key presses, checking what the game stores and
 * brings back. The first test sets score, lives, weapon and missiles, moves to stage 5 and reads
 * the CIData record field by field. It then spoils the live values and continues from the mission
 * screen to see the saved ones restored. The other tests check that a paused scene stands still
 * and resumes with the same sprite array, and count music requests with sound on and off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Saving and continuing, pause, and the music requests (helpers: ProgressTest). */
public class ProgressSaveTest {

    @Test
    public void eachNewStageIsSavedAndTheMissionScreenContinuesItAfterARestart() throws Exception {
        ProgressTest.toMenu();
        Phone.newMission();
        GameScreen gs = Phone.gs;
        gs.score = 12345;
        PlayerShip.lives = 7;
        PlayerShip.weaponLevel = 5;
        gs.player.missiles = 9;
        ProgressTest.jumpTo(5);

        // Each field is read in stored order, and skipped fields are still read, to keep the
        // offsets right.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("CIData")));
        assertFalse("a game in progress", saved.readBoolean());
        saved.readByte();
        assertEquals(5, saved.readByte());
        assertEquals(12345, saved.readInt());
        saved.readInt();
        assertEquals(9, saved.readInt());
        assertEquals(7, saved.readInt());
        saved.readInt();
        assertEquals(5, saved.readShort());

        // Spoiled on purpose, so the values after continuing can only come from the record.
        PlayerShip.lives = 1;
        PlayerShip.weaponLevel = 0;
        ProgressTest.toMenu();
        gs = Phone.gs;
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(5);
        assertEquals("the continue row", 0, Phone.getInt(gs, "highlightOption"));
        Phone.press(Phone.SOFT_RIGHT);
        ProgressTest.waitBuilt();
        assertEquals(5, gs.stage);
        assertEquals(12345, gs.score);
        assertEquals(7, PlayerShip.lives);
        assertEquals(5, PlayerShip.weaponLevel);
        assertEquals(9, gs.player.missiles);
        assertTrue("stage 5 is built", gs.sprites.length > 0);
    }

    @Test
    public void rightSoftKeyPausesToTheMissionScreenAndItsRightSoftKeyResumesTheSameScene() throws Exception {
        ProgressTest.toMenu();
        Phone.newMission();
        final GameScreen gs = Phone.gs;
        Phone.waitForPlay();
        Enemy[] scene = gs.sprites;
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(5, gs.nextState);
        assertEquals("the continue row", 0, Phone.getInt(gs, "highlightOption"));
        int frames = gs.frameCounter;
        int x = scene[0].x;
        // At a frame every few milliseconds, 400 ms would show movement if the loop ran.
        Phone.sleep(400);
        assertEquals("the scene stands still", frames, gs.frameCounter);
        assertEquals(x, scene[0].x);

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(9, gs.nextState);
        // Same array object, so resuming did not rebuild the stage.
        assertSame(scene, gs.sprites);
        assertEquals(2, gs.gameState);
        assertEquals(0, gs.stage);
        Phone.waitFor("the scene to run on", () -> gs.frameCounter != frames);
    }

    @Test
    public void withSoundOnStartingAndResumingPlayAskForTheMusicAndWithSoundOffNothingIs() throws Exception {
        ProgressTest.toMenu();
        final GameScreen gs = Phone.gs;
        final int before = ProgressTest.soundRequests();
        Phone.newMission();
        // The request is made on another thread, so it is polled for and not read at once.
        Phone.waitFor("the music request on SoundPlayer's thread", () -> ProgressTest.soundRequests() > before);
        Phone.waitForPlay();

        final int paused = ProgressTest.soundRequests();
        // The first press pauses to the mission screen and the second resumes play.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the music request on resuming", () -> ProgressTest.soundRequests() > paused);

        // sound off in the settings, then a new mission
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForScreen(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitForScreen(10);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(gs.musicOn);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // Baseline with sound off; starting a new mission must add no request.
        int off = ProgressTest.soundRequests();
        Phone.newMission();
        Phone.waitForPlay();
        assertEquals(off, ProgressTest.soundRequests());
    }
}
