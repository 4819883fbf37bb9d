/*
 * Loads resources and keeps draw requests in a queue until drawOverlay paints them in one pass and
 * then empties it. Images are cached in a table keyed by path, and resolve gives each path a fixed
 * number in imagePaths, so that release and preload can work by number. Queued ops hold the Image
 * itself, so nothing is loaded while painting.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads scripts, settings, images and sprites, and queues draw requests by layer: drawOverlay
 * paints them once a frame, lowest layer first and, within a layer, in the order they came.
 */
public class Assets {
    public static boolean spriteFlags = true;
    public static boolean useCache = true;
    private static Hashtable images = new Hashtable();
    private static Vector imagePaths = new Vector();
    private static Vector queue = new Vector();

    public static Context loadScript(String path, CommandListener listener) {
        return SceneManager.getScript(path).createContext(listener, false);
    }

    public static ConfigFile openConfig(String path) {
        return new ConfigFile(Assets.class.getResourceAsStream(path));
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("image missing " + path);
            return null;
        }
    }

    /** A path without an extension names a PNG. keep leaves the image in the cache. */
    private static Image getImage(String path, boolean keep) {
        // The cache is checked first. On a miss the image is loaded, and with keep false it is
        // returned without being stored, so the next call loads it again.
        Image img = (Image) images.get(path);
        if (img == null) {
            // The test is for a dot anywhere in the path, so "/pic/3" becomes "/pic/3.png" and
            // "/map.png" is left as it is.
            img = loadImage(path.indexOf('.') < 0 ? path + ".png" : path);
            // A null result from a missing file is never cached, so that file is tried again on
            // each call.
            if (keep && img != null) images.put(path, img);
        }
        return img;
    }

    public static ActionDriver loadSprite(String spritePath, String imagePath, boolean keep) {
        ActionDriver d = new ActionDriver(getImage(imagePath, keep),
                ShapeDrawer.readText(Assets.class.getResourceAsStream(spritePath)));
        // The id is imagePath's index in imagePaths, the same number that release and preload
        // take.
        d.id = (short) resolve(imagePath);
        return d;
    }

    public static ActionDriver createDriver(ActionDriver template) {
        return new ActionDriver(template);
    }

    /** The cache id of an image path. */
    public static int resolve(String path) {
        // contains and indexOf compare with equals, so a repeated path gets its first index back.
        // Entries are never removed, so an id stays valid once it is given out.
        if (!imagePaths.contains(path)) imagePaths.addElement(path);
        return imagePaths.indexOf(path);
    }

    public static void release(int id) {
        // Only the cached image is dropped. The path stays listed, so preload with the same id can
        // load it again.
        if (id >= 0 && id < imagePaths.size()) images.remove(imagePaths.elementAt(id));
    }

    public static void preload(int id) {
        if (id >= 0 && id < imagePaths.size()) getImage((String) imagePaths.elementAt(id), true);
    }

    /** Numbered pictures, text pictures among them, are /pic/<id>.png. */
    private static Image numbered(int id) {
        // keep is true, so numbered pictures stay cached until releaseImage removes them.
        return getImage("/pic/" + id + ".png", true);
    }

    public static void releaseImage(int imageId) {
        images.remove("/pic/" + imageId + ".png");
    }

    public static int getImageWidth(int imageId) {
        return numbered(imageId).getWidth();
    }

    public static int getImageHeight(int imageId) {
        return numbered(imageId).getHeight();
    }

    public static void drawImage(int imageId, int x, int y, int anchor) {
        // The layer is fixed at 2000. Anchor 0 is turned into TOP|LEFT when the op is painted.
        add(new Op(Op.IMAGE, x, y, 0, 0, anchor, 0, 2000, numbered(imageId), null));
    }

    static void drawFrame(Image image, int x, int y, int srcX, int srcY, int w, int h, short[] clip, int layer) {
        Op op = new Op(Op.FRAME, x, y, w, h, Graphics.HCENTER | Graphics.BOTTOM, 0, layer, image, null);
        op.srcX = srcX;
        op.srcY = srcY;
        // Only clip[3] is read: the clip covers the full screen width from the top down to that y,
        // so any part of the frame below it is cut off.
        if (clip != null) op.clip = new int[] {0, 0, MainCanvas.screenWidth, clip[3]};
        add(op);
    }

    /** Shape 1 is a rectangle, filled or outlined, placed by anchor. */
    public static void drawRect(byte shape, int x, int y, int w, int h, boolean filled, int anchor, int color, int layer) {
        // The position is moved to the top-left corner: with HCENTER, w 40 at x 100 gives x 80;
        // with BOTTOM, h 20 at y 50 gives y 30. That is why the op is stored with anchor 0.
        if ((anchor & Graphics.HCENTER) != 0) x -= w / 2;
        if ((anchor & Graphics.RIGHT) != 0) x -= w;
        if ((anchor & Graphics.BOTTOM) != 0) y -= h;
        Op op = new Op(Op.RECT, x, y, w, h, 0, color, layer, null, null);
        op.filled = filled;
        add(op);
    }

    public static void drawString(String s, int x, int y, int anchor, int color, int layer) {
        add(new Op(Op.TEXT, x, y, 0, 0, anchor, color, layer, null, s));
    }

    public static void drawString(String s, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor, int color, int layer) {
        Op op = new Op(Op.TEXT, x, y, 0, 0, anchor, color, layer, null, s);
        // The clip is stored as x, y, width, height, the order setClip takes.
        op.clip = new int[] {clipX, clipY, clipW, clipH};
        add(op);
    }

    private static void add(Op op) {
        int i = queue.size();
        while (i > 0 && ((Op) queue.elementAt(i - 1)).layer > op.layer) i--;
        queue.insertElementAt(op, i);
    }

    public static void drawOverlay(Graphics g) {
        for (int i = 0; i < queue.size(); i++) {
            Op op = (Op) queue.elementAt(i);
            // Every op sets its own clip or resets it to the full screen, so one op's clip never
            // carries over to the next.
            if (op.clip != null) g.setClip(op.clip[0], op.clip[1], op.clip[2], op.clip[3]);
            else g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            g.setColor(op.color);
            if (op.kind == Op.RECT) {
                if (op.filled) g.fillRect(op.x, op.y, op.w, op.h);
                else g.drawRect(op.x, op.y, op.w, op.h);
            } else if (op.kind == Op.TEXT) {
                // Anchor 0 is not a valid anchor for drawString, so TOP|LEFT is used in its place.
                g.drawString(op.text, op.x, op.y, op.anchor == 0 ? Graphics.TOP | Graphics.LEFT : op.anchor);
            } else if (op.image != null && op.kind == Op.IMAGE) {
                g.drawImage(op.image, op.x, op.y, op.anchor == 0 ? Graphics.TOP | Graphics.LEFT : op.anchor);
            } else if (op.image != null) {
                // FRAME ops: the cell is drawn with transform 0 and the HCENTER|BOTTOM anchor
                // stored in the op.
                g.drawRegion(op.image, op.srcX, op.srcY, op.w, op.h, 0, op.x, op.y, op.anchor);
            }
        }
        // Leaves a full-screen clip for later painting and clears the queue, so each op is painted
        // once.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        queue.removeAllElements();
    }

    /** One queued draw request. */
    static final class Op {
        static final int RECT = 0, TEXT = 1, IMAGE = 2, FRAME = 3;
        int kind, x, y, w, h, anchor, color, layer, srcX, srcY;
        boolean filled;
        int[] clip;
        Image image;
        String text;

        Op(int kind, int x, int y, int w, int h, int anchor, int color, int layer, Image image, String text) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.anchor = anchor;
            this.color = color;
            this.layer = layer;
            this.image = image;
            this.text = text;
        }
    }
}
