/*
 * The open flag, the mode, the options and the selection are static, so every DialogBox shares
 * them. setFrame fixes the lines per page, setText wraps text into lines, updateText advances the
 * typed character count each frame, and render draws the current page only up to that count. Input
 * goes to the option list when one is present outside mode 1, else to the text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The say box and the option list. dialogMode 1 types out text, three lines a page; 2 lists the
 * options; 3 shows both. Fire finishes the text, turns the page and at the end closes the box; in
 * a list it picks the option. Closing reports the box's id: action 1 for a say box, else action 0
 * with the chosen row.
 */
public class DialogBox extends BaseScreen {
    public static boolean open;
    public static int textSpeed = 8;
    public static int dialogMode;
    public static int lineHeight = 16;
    public static ActionDriver nextIcon;
    private static String[] options = new String[0];
    private static int selected;
    public int rowHeight;
    private int x, y, frameX, frameY, frameW, frameH, lineCount;
    private Vector lines = new Vector();
    private int shown, page;

    public DialogBox(int w, int h) {
        super(w, h);
    }

    /**
     * clear empties the options but leaves open and dialogMode. reset also closes the box.
     */
    public static void clear() {
        options = new String[0];
        selected = 0;
    }

    public static void reset() {
        open = false;
        dialogMode = 0;
        clear();
    }

    public void setSize(int w, int rowHeight) {
        width = w;
        this.rowHeight = rowHeight;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setLines(String[] options) {
        DialogBox.options = options;
        selected = 0;
        open = true;
    }

    public void clearText() {
        lines.removeAllElements();
        shown = 0;
        page = 0;
    }

    public void setFrame(int x, int y, int w, int h, byte lines) {
        frameX = x;
        frameY = y;
        frameW = w;
        frameH = h;
        lineCount = lines;
    }

    public void setText(String text) {
        ShapeDrawer.wrapText(text, MainCanvas.smallFont, frameW - 16, 0, lines);
        open = true;
    }

    private String pageText() {
        StringBuffer sb = new StringBuffer();
        for (int i = page * lineCount; i < Math.min(lines.size(), (page + 1) * lineCount); i++) sb.append((String) lines.elementAt(i));
        return sb.toString();
    }

    /** Types out textSpeed characters a frame. */
    public void updateText() {
        // shown is capped at the page length, so the fire handler can test whether the page is
        // fully typed.
        shown = Math.min(shown + textSpeed, pageText().length());
        if (nextIcon != null) nextIcon.update();
    }

    public void handleInput() {
        if (dialogMode != 1 && options.length > 0) {
            // Adding options.length before the modulus keeps the index from going negative when
            // moving up from row 0.
            if (FlagState.consumeFlag(FlagState.DOWN)) selected = (selected + 1) % options.length;
            else if (FlagState.consumeFlag(FlagState.UP)) selected = (selected + options.length - 1) % options.length;
            else if (FlagState.consumeFlag(FlagState.FIRE)) ConfigFile.switchScreen(nextScreen, 0, selected, options[selected]);
        } else if (FlagState.consumeFlag(FlagState.FIRE)) {
            // One press finishes the typing, the next turns the page, and on the last page the
            // close is reported.
            if (shown < pageText().length()) {
                shown = pageText().length();
            } else if ((page + 1) * lineCount < lines.size()) {
                page++;
                shown = 0;
            } else {
                ConfigFile.switchScreen(nextScreen, 1, 0, null);
            }
        }
    }

    public void render(Graphics g) {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (dialogMode != 2) {
            box(g, frameX, frameY, frameW, frameH);
            g.setColor(0xFFFFFF);
            int left = shown;
            // left is the number of characters still to show. With shown 10 and lines of 6 and 8
            // characters, the first line is drawn whole and the second only its first 4.
            for (int i = page * lineCount; i < Math.min(lines.size(), (page + 1) * lineCount) && left > 0; i++) {
                String line = (String) lines.elementAt(i);
                // Anchor 20 is TOP|LEFT; the text sits 8 pixels inside the frame.
                g.drawString(line.substring(0, Math.min(left, line.length())), frameX + 8, frameY + 8 + (i - page * lineCount) * lineHeight, 20);
                left -= line.length();
            }
            // The next icon appears only once the page is fully typed. drawOverlay flushes the
            // whole shared queue here, not just the icon.
            if (nextIcon != null && shown >= pageText().length()) {
                nextIcon.draw(frameX + frameW - 10, frameY + frameH - 4, 2000);
                Assets.drawOverlay(g);
            }
        }
        if (dialogMode != 1 && options.length > 0) {
            // The list box is rowHeight times the option count high.
            box(g, x, y, width, rowHeight * options.length);
            for (int i = 0; i < options.length; i++) {
                if (i == selected) {
                    g.setColor(0xA65A4E);
                    g.fillRect(x + 2, y + i * rowHeight + 1, width - 4, rowHeight - 2);
                }
                g.setColor(0xFFFFFF);
                // Anchor 17 is TOP|HCENTER; (rowHeight - fontHeight) / 2 centres the text in its
                // row.
                g.drawString(options[i], x + width / 2, y + i * rowHeight + (rowHeight - MainCanvas.fontHeight) / 2, 17);
            }
        }
    }

    private static void box(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x400000);
        g.fillRect(x, y, w, h);
        g.setColor(0xF8E8A8);
        // drawRect spans w-2 pixels for a width argument of w-3, which leaves a one-pixel margin
        // inside the fill on every side.
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }
}
