/*
 * Checks items in a running new game, in name order: a script's item commands, the elder's quest,
 * the in-game menu's bag, sort and mission pages, the shop, a mission drop and the way back to the
 * main menu. Setup matches FightTest's: a new game, the intro skipped and a high defense. Tests
 * drive the game by keys and read the note screen's private rows, rowSlots and cursor by
 * reflection. Each test depends on the bag, gold and missions left by the ones before; for
 * example, d starts with the 100 gold given in b.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Items in a new game: the script's item commands, the in-game menu, the shop and missions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemTest {
    @BeforeClass
    public static void newGame() throws Exception {
        MapTest.newGame();
        Game.press(Game.KEY0);
        GameScreen2.player.defense = 1000;
    }

    /**
     * Calls GameScreen's private rows() on the note screen and joins the result into one string,
     * so a test can check that a row's text appears.
     */
    static String rows() throws Exception {
        java.lang.reflect.Method m = GameScreen.class.getDeclaredMethod("rows");
        m.setAccessible(true);
        return java.util.Arrays.asList((String[]) m.invoke(MainCanvas.noteScreen)).toString();
    }

    /** Moves the bag page's cursor to the first row showing an item of this kind and detail. */
    static void select(int kind, int detail) throws Exception {
        // At most 40 down presses. rowSlots maps each row to a bag slot, with negative values for
        // equipped items: -1 is equipped[0] and -2 is equipped[1]. Equipped rows never match.
        for (int i = 0; i < 40; i++) {
            int[] slots = (int[]) Game.field(MainCanvas.noteScreen, "rowSlots");
            int slot = slots[(Integer) Game.field(MainCanvas.noteScreen, "cursor")];
            Item item = slot < 0 ? Item.equipped[-1 - slot] : Item.bag[slot];
            if (slot >= 0 && item.kind == kind && item.stepX == detail) return;
            Game.press(Game.DOWN);
        }
        throw new AssertionError("not in the bag");
    }

    @Test
    public void a_theScriptsItemCommandsWorkOnTheGameData() throws Exception {
        // The script writes its results into labels 10 to 26, and each label is compared with the
        // value at the same position in expected.
        Item.equip(GameScreen2.player, 1, Item.create(0, 1));
        Assets.loadScript("/gamess/items.s", Game.canvas).call("main");
        int[] expected = {0, 380, 0, 29, 2, 1, 6, 2, 300, 80, 2, 3, 4, 1, 1, 1, 0};
        for (int i = 0; i < expected.length; i++) assertEquals("label " + (10 + i), expected[i], LabelStore.getLabel(10 + i));
        // countEmptySlots equals bag.length, so the script leaves the bag empty.
        assertEquals(0, Item.countEmptySlots() - Item.bag.length);
        // The multiples, the stack limit and the attack are set to the values the later tests use.
        Item.moneyMultiple = Item.expMultiple = Item.dropMultiple = 1;
        Item.maxStack = 9999;
        GameScreen2.player.attack = 0;
    }

    @Test
    public void b_theEldersQuestGivesItemsGoldAndAMission() throws Exception {
        // Elder at (120,111), facing up: after the text, fire takes the first option; the quest
        // then gives 3 potions, one sword, 100 gold and one mission.
        MapTest.faceAndTalk(120, 111, 0);
        MapTest.closeSay();
        Game.press(Game.FIRE);
        MapTest.closeSay();
        assertEquals(3, Item.countItems(2, 1));
        assertEquals(1, Item.countItems(0, 1));
        assertEquals(100, Item.goldTotal);
        assertEquals(1, GameScreen2.missions.size());
    }

    @Test
    public void c_theInGameMenuUsesEquipsSortsAndListsMissions() throws Exception {
        // Left soft opens the note screen and stops the enemies; fire opens the bag page, whose
        // rows must include the expected item name.
        Game.press(Game.LEFT_SOFT);
        assertTrue(Game.showing(MainCanvas.noteScreen));
        assertFalse("the map stands still", GameScreen2.enemyRun);
        Game.press(Game.FIRE);
        assertTrue(rows().contains("\u7ea2\u836f\u6c34"));
        // Using a potion takes hp from 50 to 100 and removes one potion from the bag.
        GameScreen2.player.hp = 50;
        select(2, 1);
        Game.press(Game.FIRE);
        assertEquals(100, GameScreen2.player.hp);
        assertEquals(2, Item.countItems(2, 1));
        // The slot is emptied first; fire on the bag's sword then sets attack to 8 and takes the
        // sword out of the bag.
        Item.equip(GameScreen2.player, 1, null);
        select(0, 1);
        Game.press(Game.FIRE);
        assertEquals(8, GameScreen2.player.attack);
        assertEquals(0, Item.countItems(0, 1));
        // After leaving the bag page, a kind 3 item is put straight into the last slot; down, down
        // and fire sort the bag and move it to the front, and up and fire open the page whose rows
        // the next check reads.
        Game.press(Game.RIGHT_SOFT);
        Item.bag[Item.bag.length - 1] = Item.create(3, 2);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("sorted: the mission item moves to the front", 3, Item.bag[0].kind);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertTrue(rows().contains("\u72fc\u7259 0"));
        // Two right soft presses close the menu and let the enemies move again.
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        assertFalse(Game.showing(MainCanvas.noteScreen));
        assertTrue(GameScreen2.enemyRun);
    }

    @Test
    public void d_theShopSellsForGoldAndRefusesWhenGoldIsShort() throws Exception {
        // Talking at (72,143) with direction 2 ends in the shop page. The first fire tries to buy
        // the item listed at 200 with only 100 gold and is refused; after 500 more, the same press
        // buys it, leaving 100 + 500 - 200 = 400.
        MapTest.faceAndTalk(72, 143, 2);
        MapTest.closeSay();
        Game.waitFor(() -> Game.showing(MainCanvas.noteScreen));
        assertTrue(rows().contains("\u94c1\u5251 200"));
        Game.press(Game.FIRE);
        assertEquals("100 is short of 200", 100, Item.goldTotal);
        assertEquals(0, Item.countItems(0, 1));
        Item.addGold(500);
        Game.press(Game.FIRE);
        assertEquals(400, Item.goldTotal);
        assertEquals(1, Item.countItems(0, 1));
        // Leaving the shop lets the buy script go on to its next line.
        Game.press(Game.RIGHT_SOFT);
        assertTrue("the buy script goes on", MapTest.dialogText().contains("\u6b22\u8fce\u518d\u6765"));
        MapTest.closeSay();
    }

    @Test
    public void e_aListedMissionMakesTheDropSureAndTheElderEndsIt() throws Exception {
        // The drop multiple is 0 here, yet the listed mission makes the wolf drop the fang (kind
        // 3, detail 1). Picking it up and talking to the elder ends the mission: the gold goes
        // from 400 to 600 and the amulet is given.
        Fighter wolf = (Fighter) GameScreen2.findById(102, GameScreen2.npcs);
        wolf.dropBonus = 34;
        Item.dropMultiple = 0;
        FightTest.kill(wolf);
        Item fang = FightTest.itemOfKind(3);
        assertEquals(1, fang.stepX);
        Game.waitFor(() -> fang.moveType == 0);
        GameScreen2.player.setPixelPosition(fang.pixelX, fang.pixelY);
        Game.waitFor(() -> Item.countItems(3, 1) == 1);
        MapTest.faceAndTalk(120, 111, 0);
        MapTest.closeSay();
        assertEquals(0, GameScreen2.missions.size());
        assertEquals("[\u72fc\u7259]", GameScreen2.onlyMissions.toString());
        assertEquals(600, Item.goldTotal);
        assertEquals("and the amulet", 1, Item.countItems(1, 1));
        Item.dropMultiple = 1;
    }

    @Test
    public void f_theMenuLeadsBackToTheMainMenu() throws Exception {
        // Left soft opens the menu, four downs reach its fifth row, and fire leads back to the
        // main menu with the map no longer showing.
        Game.press(Game.LEFT_SOFT);
        for (int i = 0; i < 4; i++) Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.showing(Game.menu()));
        assertFalse(Game.showing(MainCanvas.mapScreen));
    }
}
