/*
 * Checks the bag rules by calling Item directly rather than through keys: gold stacking against a
 * money limit, potion stacks and a full bag, statue counting, sorting and equip bonuses. The
 * device is started once for the item icons. Before each test, maxStack goes back to 9999 and
 * Item.reset is called on the shared static bag, so each test starts from an empty bag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The bag's rules, on the game's own Item code (the device is needed for the item icons). */
public class ItemRulesTest {
    @BeforeClass
    public static void device() throws Exception {
        Game.start();
    }

    @Before
    public void emptyBag() {
        Item.maxStack = 9999;
        Item.reset();
    }

    /**
     * Adds up quantity over the bag slots holding gold (kind 4), skipping empty slots.
     */
    static int goldInStacks() {
        int sum = 0;
        for (int i = 0; i < Item.bag.length; i++) if (Item.bag[i] != null && Item.bag[i].kind == 4) sum += Item.bag[i].quantity;
        return sum;
    }

    @Test
    public void goldStacksUpToTheMoneyLimitAndSpendingCannotGoBelowZero() {
        // With a stack limit of 100, adding 250 gives stacks totalling 250 and a goldRemainder of
        // 50, the part beyond two full stacks. Spending 120 leaves 130, and spending 131 returns
        // false and leaves the total at 130.
        Item.maxStack = 100;
        Item.addGold(250);
        assertEquals(250, goldInStacks());
        assertEquals(50, Item.goldRemainder);
        Item.addGold(-120);
        assertEquals(130, Item.goldTotal);
        assertEquals(130, goldInStacks());
        assertFalse(Item.addGold(-131));
        assertEquals(130, Item.goldTotal);
    }

    @Test
    public void potionsStackTo99AndAFullBagTakesNoMore() {
        // 100 potions make one stack of 99 and a second stack of 1; kind 0 items then fill the bag
        // until no slot is empty, after which addItem returns false.
        for (int i = 0; i < 100; i++) Item.addItem(Item.create(2, 1));
        assertEquals(99, Item.bag[0].stackCount);
        assertEquals(1, Item.bag[1].stackCount);
        while (!Item.isBagFull()) assertTrue(Item.addItem(Item.create(0, 1)));
        assertEquals(0, Item.countEmptySlots());
        assertFalse(Item.addItem(Item.create(0, 2)));
    }

    @Test
    public void aStatueCountsOneUseAndOneRemovalLeavesTheSecond() {
        // countItems gives 1 for one statue, and with two statues in the bag one removal still
        // leaves a count of 1.
        Item.addItem(Item.create(7, 0));
        assertEquals(1, Item.countItems(7, 0));
        Item.addItem(Item.create(7, 0));
        Item.removeItem(7, 0);
        assertEquals(1, Item.countItems(7, 0));
    }

    @Test
    public void sortingPutsHigherKindsFirstThenLowerDetails() {
        // Items in slots 3, 5, 8 and 9 are sorted to the front: kind 2 before kind 0, lower stepX
        // first within a kind, and slot 4 ends up empty.
        Item.bag[3] = Item.create(0, 2);
        Item.bag[5] = Item.create(2, 4);
        Item.bag[8] = Item.create(0, 1);
        Item.bag[9] = Item.create(2, 1);
        Item.sortBag();
        int[][] order = {{2, 1}, {2, 4}, {0, 1}, {0, 2}};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i][0], Item.bag[i].kind);
            assertEquals(order[i][1], Item.bag[i].stepX);
        }
        assertEquals(null, Item.bag[4]);
    }

    @Test
    public void equippingAnotherItemTakesTheFirstOnesBonusOff() {
        // A Fighter built by hand gets its hero, sword and shadow sprites before equipping. Detail
        // 2 after detail 1 in slot 1 leaves attack at 15, not the sum of both, and equipping null
        // clears attack and skill slot 0.
        Fighter f = new Fighter(MainCanvas.mapScreen);
        f.driver = Assets.loadSprite("/hero.sprite", "/hero.png", true);
        f.setFollower(Assets.loadSprite("/sword.sprite", "/sword0", true));
        f.setCompanion(Assets.loadSprite("/shadow.sprite", "/shadow.png", true));
        Item.equip(f, 1, Item.create(0, 1));
        Item.equip(f, 1, Item.create(0, 2));
        assertEquals(15, f.attack);
        Item.equip(f, 0, Item.create(1, 1));
        assertEquals(5, f.crit);
        Item.equip(f, 1, null);
        assertEquals(0, f.attack);
        assertEquals(0, f.skillIds[0]);
    }
}
