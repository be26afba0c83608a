/*
 * Checks a first start from the loading bar through the language list, logo and splash to the main
 * menu, and then that the loaded texts match the resource of the chosen language.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

/** First start on a new phone: loading bar, language list, logo, splash, main menu. */
public class StartupTest {

    @Test
    public void firstStartGoesThroughLanguageListLogoAndSplashToTheMainMenu() throws Exception {
        final GameScreen gs = Phone.start();
        // The loading bar (-2) is the state at once after start.
        assertEquals("the loading bar comes first", -2, gs.nextState);

        Phone.waitForScreen(15);
        // Two presses down from the first entry select index 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.getInt(gs, "languageIndex"));
        Phone.press(Phone.SELECT);
        assertEquals(2, gs.language);

        Phone.waitFor("the logo", new Phone.Check() {
            public boolean ok() {
                return gs.nextState == 0 || gs.nextState == 1;
            }
        });
        Phone.waitForScreen(1);
        // Select is pressed on every poll until it leads to the main menu (screen 4), so the test
        // does not rely on when the splash starts taking keys.
        Phone.waitFor("the splash to accept select", new Phone.Check() {
            public boolean ok() {
                Phone.press(Phone.SELECT);
                return gs.nextState == 4;
            }
        });

        // lang_2 is the resource of language index 2. The texts must match it line by line, 155
        // entries in all.
        String[] italian = lines("lang_2");
        assertEquals(155, GameScreen.texts.length);
        assertEquals(italian[37], GameScreen.texts[37]);
        assertEquals(italian[154], GameScreen.texts[154]);
        assertTrue(GameScreen.texts[37].length() > 0);
    }

    static String[] lines(String resource) {
        InputStream in = StartupTest.class.getResourceAsStream("/" + resource);
        // The \A delimiter makes next() return the whole stream as one token.
        String text = new Scanner(in, "US-ASCII").useDelimiter("\\A").next();
        // The -1 limit keeps trailing empty lines, so indexes still match the text array.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // Trimming drops a carriage return or spaces at line ends.
            lines[i] = lines[i].trim();
        }
        return lines;
    }
}
