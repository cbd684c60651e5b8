/*
 * Creates the canvas once, with this MIDlet, so every startApp shows that same canvas; exitApp
 * runs destroyApp before notifyDestroyed ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the game canvas and ends when the canvas asks.
 */
public class mainMidlet extends MIDlet {
    GameCanvas canvas = new GameCanvas(this);

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
