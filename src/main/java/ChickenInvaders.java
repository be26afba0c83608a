/*
 * A MIDlet entry point that shows a new GameScreen on the display when started and drops its
 * references on destroy; exitMIDlet calls destroyApp and then notifyDestroyed, returning false if
 * either throws.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ChickenInvaders extends MIDlet {

    public Display display;

    public GameScreen gs = null;

    public void startApp() {
        this.display = Display.getDisplay(this);
        // Each startApp call, including the one that resumes after a pause, builds a fresh
        // GameScreen and replaces the earlier one.
        this.gs = new GameScreen(this);
        this.display.setCurrent(this.gs);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            this.gs = null;
            this.display = null;
        } catch (Exception ex) {
            System.out.println("destroyApp : " + ex.toString());
            ex.printStackTrace();
        }
    }

    public boolean exitMIDlet() {
        boolean isSuccess = true;
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception ex) {
            System.out.println("exitMIDlet : " + ex.toString());
            ex.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }
}
