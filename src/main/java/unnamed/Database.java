package unnamed;

import java.util.Hashtable;

/**
 * A .db table: UTF-8 text, one record a line, fields split by a tab, field 0 the key.
 */
public class Database {
    Hashtable records = new Hashtable();

    Database(String text) {
        String[] lines = ShapeDrawer.split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            String[] fields = ShapeDrawer.split(lines[i], '\t');
            if (fields.length > 0 && !fields[0].startsWith("#")) records.put(fields[0], fields);
        }
    }

    public void close() {
        records.clear();
    }
}
