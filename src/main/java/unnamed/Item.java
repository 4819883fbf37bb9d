/*
 * Item models one inventory entry and, through static state, the player's bag, two equip slots and
 * gold counters. setup fills an item from a kind and a detail number, reading weapon, physic,
 * recovery or mission records from lazily loaded tables, and picks its icon frame from the shared
 * goods sprite. addItem and addCopy place items in bag, sending kind 4 through changeGold, which
 * updates goldTotal and splits the amount into stacks of up to maxStack, with goldRemainder
 * tracking the stack that is not full. removeSlot and removeItem take units back out and adjust
 * the same counters. equip and use apply an item's bonuses, skills, sprite or HP/MP effects to a
 * Fighter, and sortBag, reset and expandBag reorganize the bag array.
 */
package unnamed;

public class Item extends GameObject {

    /**
     * Loaded once when the class initializes and shared by every item; setup builds a separate
     * driver from it for each item.
     */
    public static ActionDriver sprite = Assets.loadSprite("/goods.sprite", "/goods.png", false);
    /**
     * Chooses the branch in setup and the handling elsewhere: kind 4 goes through the gold
     * counters, kinds 2, 3 and 7 stack in one slot, and getDisplayName formats by kind.
     */
    public byte kind = 0;
    /**
     * Frame of the goods sprite shown for this item; setup passes it to setAction.
     */
    public byte iconIndex;
    public byte lootWeight;
    public String name;
    public short value;
    public short category;
    /**
     * Meaning depends on kind: for kind 4 it is the amount held in this stack, and for kinds 0, 1
     * and 2 it is column 3 of the record.
     */
    public int quantity;
    public short power;
    public short attackBonus;
    /**
     * Two skill ids that equip applies when the item goes into slot 1; for kind 0, setup draws
     * each one at random from a list in the record.
     */
    public byte[] slotBonuses = new byte[2];
    public short speedBonus;
    public short defenseBonus;
    public short magicBonus;
    public short critBonus;
    private String description = "";
    public short hpEffect;
    public short mpEffect;
    /**
     * Together with extraSlots this sizes the initial bag at 24 + 6 = 30 slots, while expandBag
     * sizes it from capacity alone.
     */
    public static short capacity = 24;
    public static byte extraSlots = 6;
    public static Item[] bag = new Item[capacity + extraSlots];
    public static Item[] equipped = new Item[2];
    public static byte expMultiple = 1;
    public static byte moneyMultiple = 1;
    public static byte dropMultiple = 1;
    public static boolean equipMax = false;
    public static boolean revert = false;
    /**
     * Largest amount one kind-4 stack holds; changeGold divides amounts by it into full stacks and
     * a remainder.
     */
    public static int maxStack = 9999;
    /**
     * Each gold change and removal updates goldTotal; goldRemainder is the size of the stack that
     * is not full, or 0 when there is none. addGold and addItem pass index 0, which selects these
     * two fields and bag.
     */
    public static int goldTotal = 0;
    public static int maxGold = 999999;
    /**
     * Apart from reset, these change only when changeGold or removeFromSlot get a nonzero index.
     */
    public static int secondaryGold = 0;
    public static int goldRemainder = 0;
    public static int secondaryGoldRemainder = 0;
    /**
     * Cached record tables, filled on first use by the getters and dropped by clearDatabases.
     */
    private static Database weaponDb;
    private static Database physicDb;
    private static Database recoveryDb;
    private static Database missionDb;
    public String spriteName;
    /**
     * Units held in one slot; kinds 2, 3 and 7 raise it to at most 99 in addItemTo, and
     * removeFromSlot takes one unit per call.
     */
    public byte stackCount = 1;
    /**
     * While set, equip still records items in equipped but leaves Fighter stats and skills
     * untouched, and use skips the effects of categories 8 to 10.
     */
    public static boolean disabled = false;

    /**
     * Builds an empty item; only setup fills its data and driver, so call it before the item is
     * shown or stored.
     */
    public Item() {
        super(null);
        maxFrames = 2;
        frameRate = -3;
        stepCount = 4;
    }

    /**
     * detail is kept in stepX, which later code treats as the item's identity when stacking,
     * counting and removing. For the table kinds it is also the record key, passed as a decimal
     * string. Columns are read by position from column 1 on, and each parsed number is cast down
     * to the field's type.
     */
    public void setup(int type, int detail) {
        kind = (byte) type;
        stepX = (short) detail;
        switch (type) {
        // Gold has no record; the amount is the detail itself, and name appends it to a fixed
        // label.
        case 4:
            quantity = detail;
            name = "\u91D1\u94B1" + quantity;
            description = "\u91D1\u94B1";
            iconIndex = 1;
            break;

        case 3:
            String mdata[] = ShapeDrawer.findRecord(getMissionDb(), "" + detail);
            name = mdata[1];
            category = (short) Integer.parseInt(mdata[2]);
            description = mdata[3];
            iconIndex = (byte) Integer.parseInt(mdata[4]);
            break;

        // Kinds 5 and 6 set only description and icon, so name stays null; getDisplayName does not
        // read name for them.
        case 5:
            description = "\u53EF\u4EE5\u589E\u52A0\u7269\u54C1\u680F\u6570\u91CF";
            iconIndex = 19;
            break;

        case 7:
            stackCount = 1;
            name = "\u672B\u65E5\u96D5\u50CF";
            description = "\u672B\u65E5\u96D5\u50CF:\u53D1\u52A8\u672B\u65E5\u964D\u4E34\u6280\u80FD";
            iconIndex = 7;
            break;

        case 6:
            description = "\u4EFB\u52A1\u4FE1\u606F";
            iconIndex = 6;
            break;

        case 2:
            String data[] = ShapeDrawer.findRecord(getPhysicDb(), "" + detail);
            name = data[1];
            category = (short) Integer.parseInt(data[2]);
            quantity = Integer.parseInt(data[3]);
            power = (short) Integer.parseInt(data[4]);
            description = data[5];
            hpEffect = (short) Integer.parseInt(data[6]);
            mpEffect = (short) Integer.parseInt(data[7]);
            iconIndex = (byte) Integer.parseInt(data[8]);
            break;

        case 0:
            String wdata[] = ShapeDrawer.findRecord(getWeaponDb(), "" + detail);
            name = wdata[1];
            value = (short) Integer.parseInt(wdata[2]);
            quantity = (short) Integer.parseInt(wdata[3]);
            power = (short) Integer.parseInt(wdata[4]);
            attackBonus = (short) Integer.parseInt(wdata[5]);
            description = wdata[6];
            iconIndex = (byte) Integer.parseInt(wdata[7]);
            spriteName = wdata[8];
            // A fresh array on each call, so a reused item keeps no old picks. Each slot gets one
            // random entry from the comma-separated list in columns 9 and 10; for example, "3,5,8"
            // yields 3, 5 or 8.
            slotBonuses = new byte[2];
            String skills[] = ShapeDrawer.split(wdata[9], ',');
            slotBonuses[0] = (byte) Integer.parseInt(skills[ShapeDrawer.random(skills.length)]);
            skills = ShapeDrawer.split(wdata[10], ',');
            slotBonuses[1] = (byte) Integer.parseInt(skills[ShapeDrawer.random(skills.length)]);
            break;

        case 1:
            String rdata[] = ShapeDrawer.findRecord(getRecoveryDb(), "" + detail);
            name = rdata[1];
            value = (short) Integer.parseInt(rdata[2]);
            quantity = (short) Integer.parseInt(rdata[3]);
            power = (short) Integer.parseInt(rdata[4]);
            critBonus = (short) Integer.parseInt(rdata[5]);
            description = rdata[6];
            iconIndex = (byte) Integer.parseInt(rdata[7]);
            break;
        }
        // Runs after the switch for every kind. For a kind with no branch, iconIndex keeps its
        // prior value, which is 0 on a new item.
        driver = Assets.createDriver(sprite);
        setAction(iconIndex);
    }

    /**
     * The next getter call reloads its table from the resource file.
     */
    public static void clearDatabases() {
        physicDb = recoveryDb = weaponDb = missionDb = null;
    }

    public static boolean addItem(Item item) {
        return addItemTo(item, 0);
    }

    /**
     * The copy is rebuilt from kind and stepX rather than sharing the instance, so a kind-0 copy
     * rolls its slotBonuses again and the passed item itself stays out of the bag.
     */
    public static boolean addCopy(Item item) {
        if (item == null) {
            return false;
        } else {
            Item newItem = new Item();
            newItem.setup(item.kind, item.stepX);
            return addItem(newItem);
        }
    }

    public static boolean addGold(int amount) {
        return changeGold(amount, 0);
    }

    /**
     * Adds total, positive or negative, to the selected gold counter and lays out the change as
     * stacks. total splits into i full stacks and a signed remainder j, since Java's % keeps the
     * sign of total. The loop then creates or removes full stacks and folds j into the stack
     * tracked by partial. A total of zero, or a result below 0, prints a message and returns false
     * with nothing changed. Otherwise the counter is stored first, and true is returned however
     * far the loop got.
     */
    private static boolean changeGold(int total, int index) {
        if (total == 0) {
            System.out.println("\u6DFB\u52A0\u91D1\u94B1\u4E3A0");
            return false;
        }
        Item target[] = null;
        int oldTotal = 0;
        int partial = 0;
        if (index == 0) {
            target = bag;
            oldTotal = goldTotal;
            partial = goldRemainder;
        } else {
            oldTotal = secondaryGold;
            partial = secondaryGoldRemainder;
        }
        int newTotal = oldTotal + total;
        if (newTotal < 0) {
            System.out.println("\u91D1\u94B1\u51CF\u5C11\u5C0F\u4E8E0");
            return false;
        }
        if (index == 0) {
            goldTotal = newTotal;
        } else {
            secondaryGold = newTotal;
        }
        boolean split = false;
        // With maxStack 9999, total 25000 gives i=2 and j=5002: two empty slots get 9999 each, and
        // a third gets 5002 when no partial stack exists. total -10500 gives i=1 and j=-501.
        int i = Math.abs(total) / maxStack;
        int j = total % maxStack;
        for (int k = 0; k < target.length; k++) {
            if (i == 0 && j == 0) {
                break;
            }
            if (total > 0) {
                if (target[k] == null) {
                    if (i > 0) {
                        target[k] = new Item();
                        target[k].setup(4, maxStack);
                        i--;
                        if (i <= 0 && j == 0) {
                            partial = 0;
                            break;
                        }
                        continue;
                    }
                    if (j > 0) {
                        if (partial == 0) {
                            target[k] = new Item();
                            target[k].setup(4, j);
                            partial = j;
                            break;
                        }
                        // The remainder would overflow the partial stack. The excess opens a new
                        // slot and j is cut to what still fits. Example: partial=9000, j=2000 gives a
                        // new stack of 1001, and j=999 tops up the old stack to 9999. split keeps
                        // partial pointing at the new stack.
                        if (j + partial > maxStack) {
                            int l = j + partial - maxStack;
                            target[k] = new Item();
                            target[k].setup(4, l);
                            j = maxStack - partial;
                            partial = l;
                            split = true;
                        }
                    }
                } else if (j > 0 && target[k].kind == 4 && target[k].quantity < maxStack) {
                    // Here the slot is a kind-4 stack below maxStack and j is positive. The stack
                    // absorbs j, and any amount past maxStack stays in j for later slots.
                    target[k].quantity += j;
                    if (target[k].quantity >= maxStack) {
                        j = target[k].quantity - maxStack;
                        target[k].quantity = maxStack;
                        if (!split) {
                            partial = 0;
                        }
                    } else {
                        partial = target[k].quantity;
                        j = 0;
                    }
                }
            } else if (target[k] != null && target[k].kind == 4) {
                // Removal path for a negative total. Full stacks are deleted while i > 0. After
                // that, j is taken from a full stack only when no partial stack exists (partial is
                // 0 or maxStack); otherwise the partial stack is left to cover it.
                if (target[k].quantity == maxStack) {
                    if (i > 0) {
                        target[k] = null;
                        i--;
                        if (i <= 0 && j == 0) {
                            partial = 0;
                            break;
                        }
                        continue;
                    }
                    if (j < 0) {
                        if (partial == 0 || partial == maxStack) {
                            target[k].quantity += j;
                            partial = target[k].quantity;
                            j = 0;
                            continue;
                        }
                        // When j exceeds the partial stack, this full stack gives up the excess
                        // and j is cut to -partial, so the partial stack can be emptied later. For
                        // example, partial=200 and j=-501 take 301 here, leaving 9698, and j
                        // becomes -200.
                        if (j < -partial) {
                            target[k].quantity += j + partial;
                            j = -partial;
                            partial = target[k].quantity;
                            split = true;
                        }
                    }
                } else {
                    // A stack below maxStack absorbs the negative j. If it falls to 0 or below,
                    // the slot is cleared and the shortfall carries on to later slots.
                    target[k].quantity += j;
                    if (target[k].quantity <= 0) {
                        j = target[k].quantity;
                        target[k] = null;
                        if (!split) {
                            partial = 0;
                        }
                    } else {
                        partial = target[k].quantity;
                        j = 0;
                    }
                }
            }
        }

        // Only stacks touched in the loop change partial, so a pass that leaves the partial stack
        // alone keeps the old value.
        if (index == 0) {
            goldRemainder = partial;
        } else {
            secondaryGoldRemainder = partial;
        }
        return true;
    }

    /**
     * Kind 4 items are not stored themselves; their quantity goes to changeGold, which builds its
     * own stacks. Kinds 2, 3 and 7 first try to add one unit to a slot with the same kind and
     * stepX that holds fewer than 99. Other kinds, or items with no match, take the first empty
     * slot, and false means none was left.
     */
    private static boolean addItemTo(Item item, int index) {
        if (item == null) {
            return false;
        }
        if (item.kind == 4) {
            return changeGold(item.quantity, index);
        }
        Item target[] = null;
        if (index == 0) {
            target = bag;
        }
        if (item.kind == 2 || item.kind == 3 || item.kind == 7) {
            for (int i = 0; i < target.length; i++) {
                if (target[i] == null || target[i].kind != item.kind || target[i].stepX != item.stepX
                        || target[i].stackCount >= 99) {
                    continue;
                }
                // Only the count grows; the passed item is not stored, so its own field values are
                // dropped.
                target[i].stackCount++;
                return true;
            }

        }
        for (int j = 0; j < target.length; j++) {
            if (target[j] == null) {
                target[j] = item;
                return true;
            }
        }

        return false;
    }

    public static void removeSlot(int index) {
        removeFromSlot(bag, index, 0);
    }

    /**
     * For a gold stack, its amount comes off the counter, and removing a stack below maxStack
     * resets the remainder to 0, since that was the partial stack. Every kind then loses one unit
     * and the slot empties at zero; gold stacks hold a single unit, so they empty at once.
     */
    private static void removeFromSlot(Item item[], int i, int index) {
        if (item[i] == null) {
            return;
        }
        if (item[i].kind == 4) {
            if (index == 0) {
                goldTotal -= item[i].quantity;
                if (item[i].quantity != maxStack) {
                    goldRemainder = 0;
                }
            } else {
                secondaryGold -= item[i].quantity;
                if (item[i].quantity != maxStack) {
                    secondaryGoldRemainder = 0;
                }
            }
        }
        item[i].stackCount--;
        if (item[i].stackCount <= 0) {
            item[i] = null;
        }
    }

    public static Item create(int type, int tier) {
        Item item = new Item();
        item.setup(type, tier);
        return item;
    }

    /**
     * Takes one unit from the first slot whose kind and stepX match, through removeSlot, so the
     * gold counters stay in step; nothing happens when no slot matches.
     */
    public static void removeItem(int type, int tier) {
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].kind == type && bag[i].stepX == tier) {
                removeSlot(i);
                break;
            }
        }

    }

    /**
     * Gold and kind 7 append their count to the description, kinds 5 and 6 show only the
     * description, and other kinds show name and description joined by a colon.
     */
    public String getDisplayName() {
        if (kind == 4) {
            return description + quantity;
        }
        if (kind == 5 || kind == 6) {
            return description;
        }
        if (kind == 7) {
            return description + stackCount + "\u6B21";
        } else {
            return name + ":" + description;
        }
    }

    /**
     * Puts item into slot i of equipped, with null meaning unequip. The old item's bonuses are
     * subtracted before the new ones are added, so swaps leave no leftover bonus as long as
     * disabled has the same value on both calls. setup fills only attackBonus and critBonus, so
     * the other three bonuses stay 0 unless they are set elsewhere.
     */
    public static boolean equip(Fighter target, int i, Item item) {
        if (i < 0 || i > 2) {
            return false;
        }
        if (equipped[i] != null && !disabled) {
            target.attack -= equipped[i].attackBonus;
            target.crit -= equipped[i].critBonus;
            target.defense -= equipped[i].defenseBonus;
            target.magic -= equipped[i].magicBonus;
            target.speed -= equipped[i].speedBonus;
            // Emptying slot 1 resets every skill id to 0; when slot 1 gets a new item, the ids are
            // overwritten below instead.
            if (item == null && i == 1) {
                for (int j = 0; j < target.skillIds.length; j++) {
                    target.setSkill(j, 0);
                }

            }
        }
        equipped[i] = item;
        if (item != null && !disabled) {
            target.attack += item.attackBonus;
            target.crit += item.critBonus;
            target.defense += item.defenseBonus;
            target.magic += item.magicBonus;
            target.speed += item.speedBonus;
            if (i == 1) {
                for (int k = 0; k < item.slotBonuses.length; k++) {
                    target.setSkill(k, item.slotBonuses[k]);
                }

                // The current action is saved and restored around the sprite swap. The follower
                // sprite is reloaded only when the weapon's sprite resource differs from the
                // loaded one.
                int oldAction = target.getAction();
                target.playAction(8);
                if (Assets.resolve(item.spriteName) != target.follower.id) {
                    Assets.release(target.follower.id);
                    Assets.release(target.companion.id);
                    target.setFollower(Assets.loadSprite("/sword.sprite", item.spriteName, Assets.useCache));
                    // The id is 9 plus the last character of spriteName read as a digit, so a name
                    // ending in '3' gives 12.
                    target.companion.id = (short) (9 + (item.spriteName.charAt(item.spriteName.length() - 1) - 48));
                    Assets.preload(target.companion.id);
                    Assets.preload(Assets.resolve(item.spriteName));
                }
                target.playAction(oldAction);
            }
        }
        return true;
    }

    /**
     * Applies the effect for item.category and returns true for any non-null item, including
     * categories with no branch, which do nothing. The item is not removed from the bag here.
     */
    public static boolean use(Fighter user, Item item) {
        if (item == null) {
            System.out.println("\u4F7F\u7528\u7A7A\u7684\u7269\u54C1");
            return false;
        }
        switch (item.category) {
        case 8:
        case 9:
        case 10:
            if (!disabled) {
                user.changeHp(item.hpEffect);
                user.changeMp(item.mpEffect);
                // Categories 9 and 10 show hpEffect as float text, and category 8 shows mpEffect.
                // The HP and MP changes apply either way.
                if (item.category == 9 || item.category == 10) {
                    user.addFloatText(item.hpEffect, false);
                } else if (item.category == 8) {
                    user.addFloatText(item.mpEffect, false);
                }
            }
            break;

        case 13:
            // Only raises GameScreen.revival; no stats change here.
            GameScreen.revival = true;
            break;

        case 12:
            // Even odds of healing or hurting by hpEffect.
            if (ShapeDrawer.random(100) < 50) {
                user.changeHp(item.hpEffect);
                user.addFloatText(item.hpEffect, false);
            } else {
                user.changeHp(-item.hpEffect);
                user.addFloatText(-item.hpEffect, false);
            }
            break;
        }
        return true;
    }

    /**
     * Sums stackCount, so stackable kinds count units, while each gold stack counts as one
     * whatever its amount.
     */
    public static int countItems(int type, int tier) {
        int count = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].kind == type && bag[i].stepX == tier) {
                count += bag[i].stackCount;
            }
        }

        return count;
    }

    /**
     * Like countItems but matches on category, so different records of one category count
     * together.
     */
    public static int countByCategory(int type, int cat) {
        int count = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].kind == type && bag[i].category == cat) {
                count += bag[i].stackCount;
            }
        }

        return count;
    }

    /**
     * Grows capacity by 6 slots per unit of amount and copies the old slots to the front of the
     * new array, keeping their positions.
     */
    public static void expandBag(int amount) {
        Item temp[] = bag;
        capacity += 6 * amount;
        bag = new Item[capacity];
        System.arraycopy(temp, 0, bag, 0, temp.length);
    }

    public static void reset() {
        // Each call sets extraSlots to 6. The new empty bag has the first game's 24 + 6 slots, or
        // more where rows were added since and the config kept them in capacity.
        capacity = (short) Math.max(capacity, 24 + (extraSlots = 6));
        bag = new Item[capacity];
        // Replaced directly rather than through equip, so bonuses already added to a Fighter are
        // not subtracted here.
        equipped = new Item[2];
        goldRemainder = secondaryGoldRemainder = secondaryGold = goldTotal = 0;
    }

    public static boolean isBagFull() {
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                return false;
            }
        }

        return true;
    }

    public static int countEmptySlots() {
        int count = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                count++;
            }
        }

        return count;
    }

    /**
     * Reorders bag in four passes: pack items to the front, order them by kind from high to low,
     * move a leading run of gold stacks behind the other items, then order items of equal kind by
     * stepX from low to high. startIndex stays 0 throughout.
     */
    public static void sortBag() {
        boolean wrapped = false;
        int startIndex = 0;
        // Each item taken from the back drops into the first empty slot before it, so the filled
        // slots end up contiguous from the front.
        for (int i = bag.length - 1; i >= startIndex; i--) {
            if (bag[i] != null) {
                for (int j = startIndex; j < i; j++) {
                    if (bag[j] == null) {
                        bag[j] = bag[i];
                        bag[i] = null;
                    }
                }

            }
        }

        // Insertion sort over the filled prefix: an item moves back past every neighbor of lower
        // kind, so kinds end in descending order and equal kinds keep their relative order.
        for (int k = startIndex + 1; k < bag.length && bag[k] != null && bag[k - 1] != null; k++) {
            if (bag[k].kind > bag[k - 1].kind) {
                Item temp = bag[k];
                int m1;
                for (m1 = k - 1; m1 > startIndex - 1 && bag[m1] != null && bag[m1].kind < temp.kind; m1--) {
                    bag[m1 + 1] = bag[m1];
                }

                bag[m1 + 1] = temp;
            }
        }

        // move the non-gold items in front of leading gold stacks
        int end = startIndex;
        int begin = startIndex;
        // end becomes the index of the first non-gold item, and begin the count of items from
        // there to the first empty slot. If slot 0 is not gold, the loop stops at once and nothing
        // moves. For example, kinds 4,4,2,0 followed by an empty slot give end=2 and begin=2, and
        // the bag becomes 2,0,4,4.
        for (int l = startIndex; l < bag.length; l++) {
            if (bag[l] == null || l == bag.length - 1) {
                begin = l - end;
                break;
            }
            if (wrapped || bag[l].kind == 4) {
                continue;
            }
            end = l;
            if (l == startIndex) {
                break;
            }
            wrapped = true;
        }

        if (wrapped) {
            Item slice[] = new Item[end - startIndex];
            for (int n1 = 0; n1 < slice.length; n1++) {
                slice[n1] = bag[n1 + startIndex];
            }

            for (int i2 = 0; i2 < begin; i2++) {
                bag[i2 + startIndex] = bag[end + i2];
            }

            for (int j2 = 0; j2 < slice.length; j2++) {
                bag[j2 + begin + startIndex] = slice[j2];
            }

        }
        // An item moves back while the one before it has the same kind and a larger stepX, so each
        // kind's run ends sorted by stepX.
        for (int k2 = startIndex + 1; k2 < bag.length && bag[k2] != null && bag[k2 - 1] != null; k2++) {
            if (bag[k2].kind == bag[k2 - 1].kind && bag[k2].stepX < bag[k2 - 1].stepX) {
                Item temp2 = bag[k2];
                int m2;
                for (m2 = k2 - 1; m2 > startIndex - 1 && bag[m2] != null && bag[m2].kind == temp2.kind
                        && bag[m2].stepX > temp2.stepX; m2--) {
                    bag[m2 + 1] = bag[m2];
                }

                bag[m2 + 1] = temp2;
            }
        }

    }

    /**
     * Loads the table on the first call and returns the cached one after that; the other three
     * getters work the same way with their own files.
     */
    public static Database getWeaponDb() {
        if (weaponDb == null) {
            weaponDb = ShapeDrawer.loadDatabase("/gamedb/weapon.db");
        }
        return weaponDb;
    }

    public static Database getPhysicDb() {
        if (physicDb == null) {
            physicDb = ShapeDrawer.loadDatabase("/gamedb/physic.db");
        }
        return physicDb;
    }

    public static Database getRecoveryDb() {
        if (recoveryDb == null) {
            recoveryDb = ShapeDrawer.loadDatabase("/gamedb/recovery.db");
        }
        return recoveryDb;
    }

    public static Database getMissionDb() {
        if (missionDb == null) {
            missionDb = ShapeDrawer.loadDatabase("/gamedb/mission.db");
        }
        return missionDb;
    }
}
