import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless phone the way the phone does, sends keys and
 * reads the game's state. One JVM is one phone (Surefire forks a JVM per test class): its record stores are
 * files in a fresh home folder, so a restarted MIDlet finds what the last one stored.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22, STAR = 42;

    public static GameScreen gs;

    private static String home;

    /** Starts the MIDlet, or starts it again as a new MIDlet on the same phone. */
    public static GameScreen start() {
        if (home == null) {
            try {
                home = Files.createTempDirectory("phone").toString();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("user.home", home);
        }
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

    /** Presses and releases a key, then lets the game loop draw a few frames. */
    public static void press(int key) {
        gs.keyPressed(key);
        gs.keyReleased(key);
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

    private static Field field(Class c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
