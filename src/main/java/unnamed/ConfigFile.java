/*
 * Reads the whole stream and keeps every line holding '=' as a trimmed key and value. A later line
 * with the same key replaces the earlier one.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * key=value lines of a settings file. switchScreen is the one route to the screens' listener.
 */
public class ConfigFile {
    private Hashtable values = new Hashtable();

    ConfigFile(InputStream in) {
        String text = ShapeDrawer.readText(in);
        String[] lines = ShapeDrawer.split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            // eq > 0 skips lines with no '=' and lines with an empty key. Only the first '='
            // splits, so a value may contain more.
            if (eq > 0) values.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
        }
    }

    public int getInt(String key, int defaultValue) {
        String v = (String) values.get(key);
        // The default is used only when the key is absent. A value that is not a number throws
        // NumberFormatException.
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    public static void switchScreen(int screenId, int action, int extra, String text) {
        BaseScreen.listener.onScreenEvent(screenId, action, extra, text);
    }
}
