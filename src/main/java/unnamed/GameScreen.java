package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu ("note" scene) over the map, and the small confirm dialog the main menu's slot
 * page opens (showDialog, drawDialog, cycleDialogOption).
 */
public class GameScreen extends BaseScreen implements CommandListener {
    public static boolean musicOn = true;
    public static boolean revival;
    public static int screenState;
    public static Object smsCall;
    public static boolean dialogOpen;
    public static int actionId;
    public static int dialogSel;
    private static String[] dialogOptions;
    private MainCanvas owner;
    private int cursor;

    public GameScreen(int w, int h, MainCanvas owner) {
        super(w, h);
        this.owner = owner;
    }

    public static void showDialog(String[] options, int actionId) {
        dialogOptions = options;
        GameScreen.actionId = actionId;
        dialogSel = 0;
        dialogOpen = options != null;
    }

    /** Up and down move through the open dialog's options. */
    public static void cycleDialogOption() {
        if (!dialogOpen) return;
        if (FlagState.consumeFlag(16896)) dialogSel = (dialogSel + 1) % dialogOptions.length;
        else if (FlagState.consumeFlag(8200)) dialogSel = (dialogSel + dialogOptions.length - 1) % dialogOptions.length;
    }

    public static void drawDialog(Graphics g) {
        if (!dialogOpen) return;
        int rowH = MainCanvas.fontHeight + 6, w = 100, h = rowH * dialogOptions.length + 8;
        int x = (MainCanvas.screenWidth - w) / 2, y = (MainCanvas.screenHeight - h) / 2;
        ShapeDrawer.drawPanel(x, y, w, h, new int[] {7346184, 16312424, 4194304}, 10902350);
        for (int i = 0; i < dialogOptions.length; i++) {
            Assets.drawString(dialogOptions[i], x + w / 2, y + 4 + i * rowH + 3, 17, i == dialogSel ? 0xFF0000 : 0xFFFFFF, 2000);
        }
    }

    public static void placeOnMap(Item item) {
        item.setPixelPosition(GameScreen2.player.pixelX + 16, GameScreen2.player.pixelY);
        GameScreen2.addItem(item);
    }

    public void resetState() {
        cursor = 0;
    }

    public void openShop(int x, int screenId, int subIdx) {
    }

    public void openNoteList() {
    }

    public void initFrames() {
    }

    public void resetGame() {
        cursor = 0;
    }

    public void onCommand(Context context, String command) {
    }

    public void handleInput() {
        if (FlagState.consumeFlag(524288)) ConfigFile.switchScreen(nextScreen, 0, 0, null);
    }

    public void paint(Graphics g) {
        ShapeDrawer.drawPanel((MainCanvas.screenWidth - width) / 2, (MainCanvas.screenHeight - height) / 2, width, height,
                new int[] {7346184, 16312424, 4194304}, 10902350);
    }
}
