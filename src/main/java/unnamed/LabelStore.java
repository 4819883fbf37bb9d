/*
 * Keeps two static tables of 50 short values, a working label table and a save label table, and
 * serves them to scripts through onCommand; writing a save label also calls
 * GameScreen2.saveConfig.
 */
package unnamed;

/**
 * LabelStore - handles setLabel and getLabel commands.
 * Stores 50 label values (0-49) and 50 save label values.
 */
public class LabelStore implements CommandListener {

    /**
     * Static, so shared by every instance; values are stored as short, so setLabel(0, 70000) keeps
     * 70000 - 65536 = 4464.
     */
    public static short[] labels = new short[50];
    public static short[] saveLabels = new short[50];

    /**
     * Replaces only the working table with a fresh zeroed array; save labels are kept.
     */
    public static void resetLabels() {
        labels = new short[50];
    }

    /**
     * Keys at or past 50 are reported through MainCanvas.showText and answered with -1 instead of
     * a stored value.
     */
    public static int getLabel(int key) {
    	if(key >= labels.length) {
    		MainCanvas.showText("getLabel wrong:" + key + " >=" + labels.length);
    		return -1;
    	}
        return labels[key];
    }

    public static void setLabel(int index, int value) {
    	if(index >= labels.length) {
    		MainCanvas.showText("setLabel wrong:" + index + " >=" + labels.length);
    		return;
    	}
        labels[index] = (short)value;
    }
    
    public static int getSaveLabel(int key) {
    	if(key >= saveLabels.length) {
    		MainCanvas.showText("getSaveLabel wrong:" + key + " >=" + saveLabels.length);
    		return -1;
    	}
        return saveLabels[key];
    }

    public static void setSaveLabel(int index, int value) {
    	if(index >= saveLabels.length) {
    		MainCanvas.showText("setSaveLabel wrong:" + index + " >=" + saveLabels.length);
    		return;
    	}
        saveLabels[index] = (short)value;
    }

    public void onCommand(Context ctx, String name) {
        if (name.equals("getLabel")) {
            int key = ctx.readInt();
            ctx.returnInt(getLabel(key));
            System.out.println(key + " getLabel  " + getLabel(key));
        } else if (name.equals("setLabel")) {
            // The command supplies the value before the key, so the reads must stay in this order.
            int value = ctx.readInt();
            int key = ctx.readInt();
            setLabel(key, value);
            System.out.println(key + " setLabel  " + value);
          } else if (name.equals("getBoxLabel")) {
          } else if (name.equals("setBoxLabel")) {
        } else if (name.equals("getSaveLabel")) {
            int key = ctx.readInt();
            ctx.returnInt(getSaveLabel(key));
        } else if (name.equals("setSaveLabel")) {
            int value = ctx.readInt();
            int key = ctx.readInt();
            setSaveLabel(key, value);
            // Every save label write calls GameScreen2.saveConfig straight after the store.
            GameScreen2.saveConfig();
        }
    }
}
