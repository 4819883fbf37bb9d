package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen fade to black and back. While it runs, fading is false and the layers stand
 * still; done is set when it has ended.
 */
public class FadeEffect {
    public static boolean finished;
    public static boolean fading = true;
    public boolean done;
    private long startTime;
    private int duration;
    private int darkness;

    public void start(int effectId, int duration) {
        this.duration = duration;
        startTime = System.currentTimeMillis();
        fading = false;
        done = false;
    }

    public void update() {
        long t = System.currentTimeMillis() - startTime;
        darkness = (int) (t < duration / 2 ? t * 510 / duration : 510 - t * 510 / duration);
        if (t >= duration) {
            darkness = 0;
            fading = true;
            done = true;
        }
    }

    public void render(Graphics g) {
        if (darkness <= 0) return;
        g.setColor(0);
        for (int y = 0; y < MainCanvas.screenHeight; y++) {
            if (y * 255 / MainCanvas.screenHeight < darkness) g.drawLine(0, y, MainCanvas.screenWidth, y);
        }
    }
}
