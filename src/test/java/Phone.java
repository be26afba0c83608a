import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless phone the way the phone does, sends keys and
 * reads the game's state. One JVM is one phone (Surefire forks a JVM per test class): its record stores are
 * files in a fresh home folder, so a restarted MIDlet finds what the last one stored.
 */
public final class Phone {
    /**
     * Key codes of the emulated device; STAR is '*' (42 in ASCII).
     */
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22, STAR = 42;

    public static GameScreen gs;

    private static String home;

    /** Starts the MIDlet, or starts it again as a new MIDlet on the same phone. */
    public static GameScreen start() {
        // The home folder is set once per JVM, before the first start, so every later start uses
        // the same record stores.
        if (home == null) {
            try {
                home = Files.createTempDirectory("phone").toString();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("user.home", home);
        }
        // The wait below accepts only a MIDlet other than the one running before.
        final Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "file", "--device", "emulator/device.xml", "ChickenInvaders"});
        waitFor("the MIDlet's GameScreen", new Check() {
            public boolean ok() {
                ChickenInvaders midlet = (ChickenInvaders) MIDletBridge.getCurrentMIDlet();
                return midlet != null && midlet != before && midlet.gs != null;
            }
        });
        gs = ((ChickenInvaders) MIDletBridge.getCurrentMIDlet()).gs;
        return gs;
    }

    /**
     * Starts the MIDlet if none runs and walks it to the main menu: through language list, logo and splash,
     * or back from play (paused to the mission screen) and from the other screens.
     */
    public static GameScreen toMenu() {
        // Started again if the last test ended the MIDlet.
        if (gs == null || !(MIDletBridge.getCurrentMIDlet() instanceof ChickenInvaders)) {
            start();
        }
        waitFor("the main menu", new Check() {
            public boolean ok() {
                // Leaves 15, 1 and 12 with SELECT and pauses play (9) with SOFT_RIGHT; other
                // screens above 4 go back with SOFT_LEFT.
                if (gs.nextState == 15 || gs.nextState == 1 || gs.nextState == 12) {
                    press(SELECT);
                } else if (gs.nextState == 9) {
                    press(SOFT_RIGHT);
                } else if (gs.nextState > 4) {
                    press(SOFT_LEFT);
                }
                return gs.nextState == 4;
            }
        });
        return gs;
    }

    /** From the main menu: its first item, the mission screen's new-mission row, right soft key; returns when stage 0 is built. */
    public static void newMission() {
        while (getInt(gs, "menuIndex") != 0) {
            press(UP);
        }
        press(SELECT);
        waitForScreen(5);
        // Row 0 is the continue row; new mission is the row below it.
        if (getInt(gs, "highlightOption") == 0) {
            press(DOWN);
            press(SELECT);
        }
        press(SOFT_RIGHT);
        waitForScreen(9);
    }

    public static void waitForPlay() {
        waitFor("play", new Check() {
            public boolean ok() {
                return gs.gameState == 2;
            }
        });
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void waitForScreen(final int state) {
        waitFor("screen " + state, new Check() {
            public boolean ok() {
                return gs.nextState == state;
            }
        });
    }

    /**
     * Presses and releases a key as the phone does, through the display's event queue, so it lands between
     * two frames; then lets the game loop draw a few frames.
     */
    public static void press(int key) {
        // Sent through the display's event queue like a real key, not straight to GameScreen as
        // shootUntil does.
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        sleep(150);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object get(Object target, String name) {
        try {
            // A Class target reads a static field.
            Field f = field(target instanceof Class ? (Class) target : target.getClass(), name);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target instanceof Class ? (Class) target : target.getClass(), name).set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls one of the game's private methods that take no arguments. */
    public static void call(String name) {
        try {
            // getDeclaredMethod finds only methods declared in GameScreen itself, not inherited
            // ones.
            Method m = GameScreen.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(gs);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The first record of a record store. */
    public static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared in the class itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
