package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Static helpers: settings switches, text, random numbers, databases, geometry, wrapped text and
 * panels (queued through Assets).
 */
public class ShapeDrawer {
    public static boolean usePacked;
    public static boolean sayEnabled = true;
    public static boolean deadEnabled = true;
    public static boolean minusEnabled = true;
    public static boolean configLoaded;
    public static int[] charCodes = new int[20];
    private static Random random = new Random();

    /** Clears the messages that MainCanvas.showText gathered. */
    public static void reset() {
        MainCanvas.textBuffer.removeAllElements();
    }

    /** Drops what the script left on its stack. */
    public static void clearScript(Context ctx) {
        while (!ctx.isStackEmpty()) ctx.readString();
    }

    public static String readText(InputStream in) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader r = new InputStreamReader(in, "UTF-8");
            int c;
            while ((c = r.read()) != -1) if (c != '\r') sb.append((char) c);
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /** Splits on sep and drops empty tokens, so "/gamess/begin.s" gives "gamess", "begin.s". */
    public static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                if (i > start) parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    public static Database loadDatabase(String path) {
        return new Database(readText(ShapeDrawer.class.getResourceAsStream(path)));
    }

    public static String[] findRecord(Database db, String key) {
        return (String[]) db.records.get(key);
    }

    /** 0 to n - 1. */
    public static int random(int n) {
        return Math.abs(random.nextInt() % n);
    }

    /** min to max, both included. */
    public static int randomRange(int min, int max) {
        return min + random(max - min + 1);
    }

    /** The angle in thousandths of a turn; the result is scaled by 1000. */
    public static int sin(int angle) {
        return (int) (Math.sin(angle * Math.PI / 500) * 1000);
    }

    public static int cos(int angle) {
        return (int) (Math.cos(angle * Math.PI / 500) * 1000);
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Lines of at most width pixels; "/n" and a newline break a line. */
    public static void wrapText(String text, Font font, int width, int height, Vector out) {
        String[] paragraphs = split(replace(text, "/n", "\n"), '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String line = "";
            for (int i = 0; i < paragraphs[p].length(); i++) {
                char c = paragraphs[p].charAt(i);
                if (line.length() > 0 && font.stringWidth(line + c) > width) {
                    out.addElement(line);
                    line = "";
                }
                line += c;
            }
            out.addElement(line);
        }
    }

    private static String replace(String s, String from, String to) {
        int i;
        while ((i = s.indexOf(from)) >= 0) s = s.substring(0, i) + to + s.substring(i + from.length());
        return s;
    }

    public static void wrapLines(String text, int width, Vector out) {
        wrapText(text, MainCanvas.smallFont, width, 0, out);
    }

    public static int maxWidth(String[] lines) {
        int w = 0;
        for (int i = 0; i < lines.length; i++) w = Math.max(w, MainCanvas.smallFont.stringWidth(lines[i]));
        return w;
    }

    public static void drawWrappedText(String text, int x, int y, int width, int anchor, int color) {
        drawWrappedText(text, x, y, width, MainCanvas.screenHeight, anchor, color);
    }

    /** Lines from y down, each placed at x by anchor, cut off below y + height. */
    public static void drawWrappedText(String text, int x, int y, int width, int height, int anchor, int color) {
        Vector lines = new Vector();
        wrapText(text, MainCanvas.smallFont, width, height, lines);
        int lineHeight = MainCanvas.fontHeight + 1;
        for (int i = 0; i < lines.size() && (i + 1) * lineHeight <= height; i++) {
            Assets.drawString((String) lines.elementAt(i), x, y + i * lineHeight, anchor, color, 2000);
        }
    }

    /** Numbers of font 3 (glyphs w by h) centred on x. */
    public static void drawText(int fontId, String text, int x, int y, int w, int h, int layer) {
        Assets.drawString(text, x, y, 17, fontId == 3 ? 0xFFFF00 : 0xFFFFFF, layer);
    }

    /** A box with one outline a border colour, from the outside in, filled with fillColor. */
    public static void drawPanel(int x, int y, int w, int h, int[] borderColors, int fillColor) {
        int n = borderColors.length;
        Assets.drawRect((byte) 1, x + n, y + n, w - 2 * n, h - 2 * n, true, 20, fillColor, 2000);
        for (int i = 0; i < n; i++) {
            Assets.drawRect((byte) 1, x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, false, 20, borderColors[i], 2000);
        }
    }
}
