/*
 * Builds the game canvas on the first startApp, shows it and starts its thread; every later
 * startApp or pauseApp only sets the static flags, which the game loop reads and acts on. The
 * static instance is set in the constructor, so exitGame and openUrl work from any class once the
 * MIDlet exists.
 */
package basic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainCanvas;

/**
 * The MIDlet: starts the game canvas and its thread; the flags hand pause and resume to
 * MainCanvas.run().
 */
public class BeginMidlet extends MIDlet {
    public static boolean startPending;
    public static boolean pausePending;
    public static boolean paused;
    private static BeginMidlet instance;
    private MainCanvas canvas;

    public BeginMidlet() {
        instance = this;
    }

    public static BeginMidlet getInstance() {
        return instance;
    }

    protected void startApp() throws MIDletStateChangeException {
        // canvas is null only on the first start, so a resume after a pause never builds a second
        // canvas or starts a second thread.
        if (canvas == null) {
            canvas = new MainCanvas();
            showCanvas();
            canvas.startThread();
        } else {
            // A pause request the loop has not yet handled is dropped, so the start wins.
            pausePending = false;
            startPending = true;
        }
    }

    protected void pauseApp() {
        pausePending = true;
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void showCanvas() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void hideCanvas() {
        pausePending = false;
        canvas.hideNotify();
    }

    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void openUrl(String url, boolean exit) {
        try {
            // If platformRequest throws, the stack trace is printed and the exit still happens
            // when exit is true.
            instance.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (exit) exitGame();
    }
}
