/*
 * A menu screen whose rows are rebuilt by rows() on every input and every paint. rows() also
 * refreshes rowSlots, so the cursor indexes the text and the bag slot alike. choose acts on the
 * cursor by page and pulls it back when the rows shrink. The confirm dialog is static (showDialog,
 * cycleDialogOption, drawDialog), so it works without this instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu ("note" scene) over the map: the bag (use, equip into slot 1 for weapons and
 * slot 0 for kind 1, take off), the missions, sorting, saving and the way back to the main menu;
 * the shop; and the small confirm dialog the main menu's slot page opens. screenState is the page.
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
    /**
     * ROWS is how many rows fit on one page of the list.
     */
    static final int MAIN = 1, BAG = 2, MISSIONS = 3, SHOP = 4, ROWS = 10;
    /**
     * closeAction is the action reported when the right soft key closes the menu: 0 after
     * resetState, 6 after openShop.
     */
    private int cursor, top, closeAction;
    private int[] rowSlots = new int[0];
    private String[] entries = new String[0];
    private Item[] goods = new Item[0];
    private boolean noteOnly;
    private String message;

    public GameScreen(int w, int h, MainCanvas owner) {
        super(w, h);
    }

    public static void showDialog(String[] options, int actionId) {
        dialogOptions = options;
        GameScreen.actionId = actionId;
        dialogSel = 0;
        // Passing null options closes the dialog.
        dialogOpen = options != null;
    }

    /** Up and down move through the open dialog's options. */
    public static void cycleDialogOption() {
        if (!dialogOpen) return;
        // dialogOptions must hold at least one entry, since its length is the modulus.
        if (FlagState.consumeFlag(FlagState.DOWN)) dialogSel = (dialogSel + 1) % dialogOptions.length;
        else if (FlagState.consumeFlag(FlagState.UP)) dialogSel = (dialogSel + dialogOptions.length - 1) % dialogOptions.length;
    }

    public static void drawDialog(Graphics g) {
        if (!dialogOpen) return;
        // Each row is fontHeight + 6 high with 8 pixels of padding, and the 100-pixel panel is
        // centred on the screen.
        int rowH = MainCanvas.fontHeight + 6, w = 100, h = rowH * dialogOptions.length + 8;
        int x = (MainCanvas.screenWidth - w) / 2, y = (MainCanvas.screenHeight - h) / 2;
        ShapeDrawer.drawPanel(x, y, w, h, new int[] {7346184, 16312424, 4194304}, 10902350);
        for (int i = 0; i < dialogOptions.length; i++) {
            // Anchor 17 centres each option on the panel; the selected one is red.
            Assets.drawString(dialogOptions[i], x + w / 2, y + 4 + i * rowH + 3, 17, i == dialogSel ? 0xFF0000 : 0xFFFFFF, 2000);
        }
    }

    public static void placeOnMap(Item item) {
        // The item is placed 16 pixels to the right of the player.
        item.setPixelPosition(GameScreen2.player.pixelX + 16, GameScreen2.player.pixelY);
        GameScreen2.addItem(item);
    }

    public void resetState() {
        cursor = 0;
        top = 0;
        closeAction = 0;
        screenState = MAIN;
    }

    /** Sells the items of kind with ids first to last, each for its value. */
    public void openShop(int kind, int first, int last) {
        // first to last is inclusive, so 5 to 7 gives 3 goods.
        goods = new Item[last - first + 1];
        for (int i = 0; i < goods.length; i++) goods[i] = Item.create(kind, first + i);
        screenState = SHOP;
        closeAction = 6;
    }

    public void openNoteList() {
        screenState = BAG;
        noteOnly = true;
    }

    public void initFrames() {
        entries = new String[] {"\u7269\u54c1", "\u4efb\u52a1", "\u6574\u7406", "\u4fdd\u5b58", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    }

    public void resetGame() {
        cursor = 0;
        noteOnly = false;
        message = null;
    }

    public void onCommand(Context context, String command) {
        System.out.println("note: no command " + command);
    }

    /** The rows of the page: what they show, and on the bag page the bag slot (-1, -2 equipped). */
    private String[] rows() {
        if (screenState == MAIN) return entries;
        // slots is filled only on the bag page, so rowSlots is empty on every other page.
        java.util.Vector v = new java.util.Vector(), slots = new java.util.Vector();
        if (screenState == BAG) {
            for (int i = 0; i < Item.equipped.length; i++) {
                if (Item.equipped[i] != null) {
                    v.addElement("E:" + Item.equipped[i].getDisplayName());
                    // Equipped slot i is coded as -1-i, so slot 0 is -1 and slot 1 is -2; choose
                    // decodes it with -1-slot.
                    slots.addElement(new Integer(-1 - i));
                }
            }
            for (int i = 0; i < Item.bag.length; i++) {
                // Items of kind 4 are left out of the bag list.
                if (Item.bag[i] != null && Item.bag[i].kind != 4) {
                    v.addElement(Item.bag[i].getDisplayName() + (Item.bag[i].stackCount > 1 ? " x" + Item.bag[i].stackCount : ""));
                    slots.addElement(new Integer(i));
                }
            }
        } else if (screenState == MISSIONS) {
            for (int i = 0; i < GameScreen2.missions.size(); i++) {
                Hit hit = (Hit) GameScreen2.missions.elementAt(i);
                for (int j = 0; j < hit.itemCount; j++) {
                    // Lists every item id of every mission with the number of that item the player
                    // holds.
                    v.addElement(Item.create(3, hit.itemIds[j]).name + " " + Item.countItems(3, hit.itemIds[j]));
                }
            }
            for (int i = 0; i < GameScreen2.onlyMissions.size(); i++) v.addElement(GameScreen2.onlyMissions.elementAt(i) + " \u221a");
        } else {
            for (int i = 0; i < goods.length; i++) v.addElement(goods[i].name + " " + goods[i].value);
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        int[] bagSlots = new int[slots.size()];
        for (int i = 0; i < bagSlots.length; i++) bagSlots[i] = ((Integer) slots.elementAt(i)).intValue();
        rowSlots = bagSlots;
        return out;
    }

    public void handleInput() {
        String[] rows = rows();
        // The rows are rebuilt first, so the cursor wraps over the current row count.
        if (FlagState.consumeFlag(FlagState.DOWN) && rows.length > 0) cursor = (cursor + 1) % rows.length;
        else if (FlagState.consumeFlag(FlagState.UP) && rows.length > 0) cursor = (cursor + rows.length - 1) % rows.length;
        else if (FlagState.consumeFlag(FlagState.FIRE) && cursor < rows.length) choose();
        else if (FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
            // The main, shop and note-only pages close the menu. The bag and missions pages go
            // back to the main page.
            if (screenState == MAIN || screenState == SHOP || noteOnly) ConfigFile.switchScreen(nextScreen, closeAction, 0, null);
            else screenState = MAIN;
            cursor = 0;
        }
        // Keeps the cursor within the ROWS visible rows: top 0 with cursor 12 gives max(min(0,12),
        // 3) = 3, showing rows 3 to 12.
        top = Math.max(Math.min(top, cursor), cursor - ROWS + 1);
    }

    private void choose() {
        Fighter player = GameScreen2.player;
        message = null;
        if (screenState == MAIN) {
            if (cursor == 0) screenState = BAG;
            else if (cursor == 1) screenState = MISSIONS;
            else if (cursor == 2) Item.sortBag();
            else if (cursor == 3) message = GameScreen2.saveGame() ? "\u5df2\u4fdd\u5b58" : "\u4fdd\u5b58\u5931\u8d25";
            else ConfigFile.switchScreen(nextScreen, 1, 0, null);
            // Opening the bag or the missions puts the cursor on the first row; the other entries
            // keep it.
            if (cursor < 2) cursor = 0;
        } else if (screenState == BAG) {
            int slot = rowSlots[cursor];
            if (slot < 0) {
                // An item is unequipped only if the bag takes it; only then is its slot emptied.
                if (Item.addItem(Item.equipped[-1 - slot])) Item.equip(player, -1 - slot, null);
                return;
            }
            Item item = Item.bag[slot];
            if (item.kind == 0 || item.kind == 1) {
                // Kind 0 goes into slot 1 and kind 1 into slot 0. The item it replaces, which may
                // be null, takes the bag slot the new one left.
                Item old = Item.equipped[1 - item.kind];
                Item.equip(player, 1 - item.kind, item);
                Item.bag[slot] = old;
            } else if (item.kind == 2 && Item.use(player, item)) {
                Item.removeSlot(slot);
            }
        } else if (screenState == SHOP) {
            // The price is paid first. If the bag then refuses the new item, the price is given
            // back.
            if (Item.addGold(-goods[cursor].value)) {
                if (!Item.addItem(Item.create(goods[cursor].kind, goods[cursor].stepX))) Item.addGold(goods[cursor].value);
            } else {
                message = "\u91d1\u94b1\u4e0d\u8db3";
            }
        }
        int rowCount = rows().length;
        // After a choice that removes a row, the cursor moves to the last row, or to 0 if no rows
        // are left.
        if (cursor >= rowCount) cursor = Math.max(0, rowCount - 1);
    }

    public void paint(Graphics g) {
        // The panel is centred; rows are fontHeight + 4 high, and the list starts 24 pixels below
        // the panel's top.
        int x = (MainCanvas.screenWidth - width) / 2, y = (MainCanvas.screenHeight - height) / 2, rowH = MainCanvas.fontHeight + 4;
        ShapeDrawer.drawPanel(x, y, width, height, new int[] {7346184, 16312424, 4194304}, 10902350);
        Assets.drawString("\u91d1\u94b1 " + Item.goldTotal, x + 8, y + 6, 20, 0xFFFF80, 2000);
        String[] rows = rows();
        for (int i = top; i < Math.min(rows.length, top + ROWS); i++) {
            // The highlight is queued before the text on the same layer, so the text is painted
            // over it.
            if (i == cursor) Assets.drawRect((byte) 1, x + 4, y + 24 + (i - top) * rowH, width - 8, rowH, true, 20, 0x400000, 2000);
            Assets.drawString(rows[i], x + 8, y + 26 + (i - top) * rowH, 20, 0xFFFFFF, 2000);
        }
        // Anchor 33 is HCENTER|BOTTOM, which puts the message at the bottom centre of the panel.
        if (message != null) Assets.drawString(message, MainCanvas.screenWidth / 2, y + height - 4, 33, 0xFFFF80, 2000);
    }
}
