package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen layer. tick() runs for the top layer: onEnter once, then handleInput(); render() paints
 * it. nextScreen is the id the screen reports through ConfigFile.switchScreen.
 */
public abstract class BaseScreen {
    static ScreenListener listener;
    public int width, height;
    public boolean visible = true;
    public boolean needsUpdate = true;
    public boolean active = true;
    public int nextScreen;
    public int loadStep;

    public BaseScreen(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setScreenId(int id) {
        nextScreen = id;
    }

    public void setListener(ScreenListener l) {
        listener = l;
    }

    public abstract void handleInput();

    public void onEnter(Graphics g) {
    }

    public void tick() {
        if (loadStep == 0) {
            loadStep = 1;
            onEnter(null);
        }
        handleInput();
    }

    public void update() {
    }

    public void render(Graphics g) {
        paint(g);
        paintOverlay(g);
    }

    public void paint(Graphics g) {
    }

    public void paintOverlay(Graphics g) {
    }
}
