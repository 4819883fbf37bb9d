/*
 * Drives saves and loads through emulated key presses and checks the game state that comes back.
 * The tests run in name order and each one builds on the last: b saves into slot 2, c loads that
 * slot, and d deletes its store and loads it again. newGame sets up one running game for the whole
 * class. toSlotPageAndLoad walks the in-game menu to a slot and confirms the load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Settings and saves through RecordStoreStream, on MicroEmulator's memory record stores. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @BeforeClass
    public static void newGame() throws Exception {
        ItemTest.newGame();
    }

    /** A context holding the arguments as a script would push them, first read last. */
    static Context args(int... values) {
        Context ctx = new Context(null);
        // The loop pushes the values from last to first, so values[0] is the last one pushed.
        for (int i = values.length - 1; i >= 0; i--) ctx.returnInt(values[i]);
        return ctx;
    }

    static void toSlotPageAndLoad(int slot) throws Exception {
        Game.press(Game.LEFT_SOFT);
        // Four DOWN presses reach the fifth menu entry, one below the entry that test b uses to
        // save.
        for (int i = 0; i < 4; i++) Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.showing(Game.menu()));
        Game.press(Game.FIRE);
        while (!Game.field(Game.menu(), "subCursor").equals((byte) slot)) Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // FIRE on a slot opens a dialog. The next FIRE accepts it, and the load runs until the map
        // shows.
        assertTrue(GameScreen.dialogOpen);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.showing(MainCanvas.mapScreen));
    }

    @Test
    public void a_settingsThatScriptsChangeAreReadBackAtStart() throws Exception {
        Game.canvas.onCommand(args(500), "setMoneyLimit");
        new LabelStore().onCommand(args(7, 5), "setSaveLabel");
        // Both live values are overwritten before loadConfig, so the asserts pass only if the
        // stored settings are read back: 500 for the money limit and 7 for save label 5.
        Item.maxStack = 9999;
        LabelStore.saveLabels[5] = 0;
        GameScreen2.loadConfig();
        assertEquals(500, Item.maxStack);
        assertEquals(7, LabelStore.getSaveLabel(5));
    }

    @Test
    public void b_savingFromTheInGameMenuNamesTheSlot() throws Exception {
        Item.addGold(321);
        Item.addItem(Item.create(2, 4));
        Item.equip(GameScreen2.player, 1, Item.create(0, 2));
        GameScreen2.player.levelTo(3);
        GameScreen2.player.setPixelPosition(200, 60);
        LabelStore.setLabel(1, 2);
        Game.press(Game.LEFT_SOFT);
        for (int i = 0; i < 3; i++) Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // Saving into slot 2 names the slot from the state set above, giving the level 3 player
        // "Lv3 town".
        assertEquals("Lv3 town", GameScreen2.saveSlotNames[2]);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void c_loadingTheSlotFromTheMenuRestoresTheGame() throws Exception {
        // This relies on test b having saved slot 2. Level, position, gold, item count, equipment
        // and label must all match what b set.
        toSlotPageAndLoad(2);
        Fighter p = GameScreen2.player;
        assertEquals(3, p.level);
        assertEquals(200, p.pixelX);
        assertEquals(60, p.pixelY);
        assertEquals(321, Item.goldTotal);
        assertEquals(1, Item.countItems(2, 4));
        assertEquals(2, Item.equipped[1].stepX);
        assertEquals(15, p.attack);
        assertEquals(2, LabelStore.getLabel(1));
        assertEquals(5, GameScreen2.npcs.size());
    }

    @Test
    public void d_aSlotWhoseStoreIsMissingStartsANewGame() throws Exception {
        // With slot 2's store deleted, the same load path falls back to a fresh game: level 1, no
        // gold and an empty slot name.
        RecordStoreStream.deleteStore("save2");
        toSlotPageAndLoad(2);
        assertEquals(1, GameScreen2.player.level);
        assertEquals(0, Item.goldTotal);
        assertEquals("", GameScreen2.saveSlotNames[2]);
        assertEquals("a new game gets the bag the first one got", 30, Item.bag.length);
    }

    @Test
    public void e_aStoreClosedEmptyOpensAgain() {
        RecordStoreStream store = new RecordStoreStream();
        // The store is closed with no records written, then opened again under the same name with
        // a different second argument, and that open must still succeed.
        assertTrue(store.open("empty", 7));
        store.close();
        assertTrue(store.open("empty", 1));
        store.close();
    }
}
