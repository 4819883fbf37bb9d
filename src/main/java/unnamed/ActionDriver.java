package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plays a sprite's actions. A .sprite file gives the frame size on its first line and then one
 * action a line, the comma-separated frames it shows; frames are cut from the image row by row.
 */
public class ActionDriver {
    public boolean active = true;
    public short id;
    private Image image;
    private int frameWidth, frameHeight;
    private byte[][] actions;
    private int action, frame, hold;
    private boolean finished;
    private short[] clip;

    public ActionDriver(Image image, String spriteText) {
        this.image = image;
        String[] lines = ShapeDrawer.split(spriteText, '\n');
        String[] size = ShapeDrawer.split(lines[0].trim(), ' ');
        frameWidth = Integer.parseInt(size[0]);
        frameHeight = Integer.parseInt(size[1]);
        actions = new byte[lines.length - 1][];
        for (int i = 1; i < lines.length; i++) {
            String[] frames = ShapeDrawer.split(lines[i].trim(), ',');
            actions[i - 1] = new byte[frames.length];
            for (int j = 0; j < frames.length; j++) actions[i - 1][j] = (byte) Integer.parseInt(frames[j]);
        }
    }

    public ActionDriver(ActionDriver template) {
        image = template.image;
        frameWidth = template.frameWidth;
        frameHeight = template.frameHeight;
        actions = template.actions;
        id = template.id;
    }

    public int actionCount() {
        return actions.length;
    }

    public int frameCount() {
        return actions[action].length;
    }

    public int getFrame() {
        return frame;
    }

    public int getHeight() {
        return frameHeight;
    }

    /** Set once the action has shown its last frame; it then plays again from the start. */
    public boolean isFinished() {
        return finished;
    }

    /** The action that plays already goes on; another starts from its first frame. */
    public void setAction(int action) {
        if (action == this.action || action < 0 || action >= actions.length) return;
        this.action = action;
        frame = 0;
        hold = 0;
        finished = false;
    }

    public int getAction() {
        return action;
    }

    public void holdFrame(int ticks) {
        hold += ticks;
    }

    public void update() {
        if (hold > 0) {
            hold--;
        } else if (frame + 1 < frameCount()) {
            frame++;
        } else {
            frame = 0;
            finished = true;
        }
    }

    /** A clip line: only what lies above clip[3] on the screen is drawn; null draws it all. */
    public void setClip(short[] clip) {
        this.clip = clip;
    }

    public void draw(int x, int y) {
        draw(x, y, y);
    }

    /** Queues the current frame with its bottom centre at x, y. */
    public void draw(int x, int y, int layer) {
        if (!active || image == null) return;
        int cell = actions[action][frame];
        int columns = Math.max(1, image.getWidth() / frameWidth);
        Assets.drawFrame(image, x, y, cell % columns * frameWidth, cell / columns * frameHeight, frameWidth, frameHeight, clip, layer);
    }
}
