/*
 * Runs the map scene: script commands through onCommand load the grid and place the player, NPCs
 * and enemies. handleInput turns key flags into talking, attacks, skills or 4-pixel steps. update
 * moves every actor, lets enemies chase and strike, picks up items, applies skill hits, counts
 * down timers and clamps the camera, and paint draws what update left. All of this shares static
 * state (player, grid, the actor, item, effect and message lists), so createPlayer must run before
 * input, update or paint do anything. saveGame and loadGame write and read one fixed field order
 * that must stay mirrored.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map screen ("map" scene): a grid of 16-pixel cells from a text file ('#' blocks, anything
 * else is walkable), the player, the NPCs and enemies, items lying about and skill effects. The
 * camera follows the player. It is its own map: getOffsetX/getOffsetY give the camera.
 */
public class GameScreen2 extends BaseScreen implements CommandListener {
    /** Steps by direction 0 up, 1 down, 2 left, 3 right. */
    static final int[] DX = {0, 0, -1, 1}, DY = {-1, 1, 0, 0};
    /**
     * Set by createPlayer; handleInput, update and paint do nothing while it is null.
     */
    public static Fighter player;
    /**
     * While set, no other skill key starts a skill; update clears it once an inactive effect in
     * effects is this one.
     */
    public static SkillEffect currentSkill;
    /**
     * The instance built last, set by the constructor; resetWorld clears through it.
     */
    public static GameScreen2 map;
    /**
     * Hit entries whose itemIds[0] is the mission item; the save stores only that id.
     */
    public static Vector missions = new Vector();
    /**
     * Item names added by endMission, saved as strings.
     */
    public static Vector onlyMissions = new Vector();
    /**
     * Holds plain BaseActor NPCs and Fighter enemies together: talking only looks at non-Fighters,
     * chasing and strikes only at Fighters.
     */
    public static Vector npcs = new Vector();
    public static Vector items = new Vector();
    public static Vector effects = new Vector();
    /**
     * Cleared all at once when messageTicks runs out.
     */
    public static Vector messages = new Vector();
    /**
     * Labels for the three save slots, indexed by saveSlot and kept in the "config" store.
     */
    public static String[] saveSlotNames = {"", "", ""};
    public static byte saveSlot;
    /**
     * Talk labels run from this script, and saveGame writes it and names the slot after its file
     * name.
     */
    public static String scriptPath;
    /**
     * When false, enemies stop chasing but still strike.
     */
    public static boolean enemyRun = true;
    public static boolean aiEnabled = true;
    public static boolean controlEnabled = true;
    public static boolean loadFinished;
    /**
     * Flag masks for the two skill slots, set by setSkillSlot and tested in handleInput.
     */
    public static int[] skillKeys = new int[2];
    /**
     * Rows of the map text; while empty, nothing is drawn, no cell is walkable and the camera
     * stays at 0, 0.
     */
    private static String[] grid = new String[0];
    private static int offsetX, offsetY, shakeTicks, shakeSize, messageTicks;
    public int mode = 1;
    private boolean talking;

    public GameScreen2(int w, int h) {
        super(w, h);
        map = this;
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * While shakeTicks > 0 the view jumps between +shakeSize on even ticks and -shakeSize on odd
     * ones, e.g. 6 ticks of size 3 give +3, -3, +3 as update counts down.
     */
    public int getOffsetY() {
        return offsetY + (shakeTicks > 0 ? (shakeTicks % 2 == 0 ? shakeSize : -shakeSize) : 0);
    }

    /**
     * Pixel to cell by dividing by 16, e.g. (40, 33) is column 2, row 2. The sign tests are needed
     * because -1 / 16 is 0 in Java. Rows may differ in length, and a cell past a row's end counts
     * as blocked.
     */
    public static boolean isWalkable(int x, int y) {
        int row = y / 16, col = x / 16;
        return x >= 0 && y >= 0 && row < grid.length && col < grid[row].length() && grid[row].charAt(col) != '#';
    }

    /** Moves the actor; with check, not onto a blocked cell or off the map. */
    public void moveActor(BaseActor actor, int dx, int dy, boolean check) {
        // Only the destination point is tested, not the actor's box.
        int x = actor.pixelX + dx, y = actor.pixelY + dy;
        if (!check || isWalkable(x, y)) actor.setPixelPosition(x, y);
    }

    public static void setCameraShake(int target, int size, int c) {
        // A positive target starts 6 update ticks of shake; anything else stops it.
        shakeTicks = target > 0 ? 6 : 0;
        shakeSize = size;
    }

    public static void addMessage(String msg) {
        messages.addElement(msg);
        // Each new message restarts the 25-tick timer, so messages pile up until 25 updates pass
        // with none added.
        messageTicks = 25;
    }

    /**
     * Linear search returning the first match or null; every element must be a BaseActor.
     */
    public static Object findById(int id, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            if (((BaseActor) list.elementAt(i)).id == id) return list.elementAt(i);
        }
        return null;
    }

    public static void addItem(Item item) {
        items.addElement(item);
    }

    public static void onItemChanged(Item item, boolean added) {
        // One of two fixed prefixes, chosen by added, before the item's display name.
        addMessage((added ? "\u83b7\u5f97" : "\u5931\u53bb") + item.getDisplayName());
    }

    /** Skill slot index is cast with key a (flag bit 9 + a). */
    public static void setSkillSlot(int a, int b, int index) {
        // a = 0 gives mask 512, a = 1 gives 1024; index must be 0 or 1.
        skillKeys[index] = 1 << (9 + a);
    }

    public void setNpcLook(int targetIndex, int npcModel) {
        // Turns the NPC toward the player with facing and idles it; an unknown id does nothing.
        BaseActor npc = (BaseActor) findById(targetIndex, npcs);
        if (npc == null) return;
        int dx = player.pixelX - npc.pixelX, dy = player.pixelY - npc.pixelY;
        npc.direction = facing(dx, dy);
        npc.setIdle(true);
    }

    public void endTalk() {
        // Undoes the talk started in handleInput, so input gets through again.
        talking = false;
        MainCanvas.resumeMap();
    }

    public void clearAll() {
        // Player, missions and the static switches are left as they are.
        npcs.removeAllElements();
        items.removeAllElements();
        effects.removeAllElements();
        messages.removeAllElements();
        currentSkill = null;
        grid = new String[0];
        talking = false;
    }

    public void createPlayer() {
        player = new Fighter(this);
        player.loadActor();
        player.driver = Assets.loadSprite("/hero.sprite", "/hero.png", true);
        player.setFollower(Assets.loadSprite("/sword.sprite", "/sword0", true));
        player.setCompanion(Assets.loadSprite("/shadow.sprite", "/shadow.png", true));
        // This 16 by 10 box sets the reach used by chase, strike and the camera-independent hit
        // tests.
        player.boxWidth = 16;
        player.boxHeight = 10;
        player.setIdle(true);
    }

    public void clearMapState() {
        loadFinished = false;
        enemyRun = true;
        controlEnabled = true;
    }

    public static void resetWorld() {
        // Needs the constructor to have set map first.
        map.clearAll();
        Item.clearDatabases();
        missions.removeAllElements();
        onlyMissions.removeAllElements();
    }

    /** Settings that scripts change, the save labels and the slot names, in store "config". */
    public static void saveConfig() {
        RecordStoreStream out = new RecordStoreStream();
        // Nothing is written when the store cannot be opened.
        if (!out.open("config", 7)) return;
        try {
            // The order here (short, byte, int, three bytes, two booleans, labels, names) must
            // match loadConfig read for read. Array lengths are fixed, so no counts are stored.
            out.writeShort(Item.capacity);
            out.writeRawByte(Item.extraSlots);
            out.writeIntValue(Item.maxStack);
            out.writeRawByte(Item.moneyMultiple);
            out.writeRawByte(Item.expMultiple);
            out.writeRawByte(Item.dropMultiple);
            out.writeBoolean(Item.equipMax);
            out.writeBoolean(Item.revert);
            for (int i = 0; i < LabelStore.saveLabels.length; i++) out.writeShort(LabelStore.saveLabels[i]);
            for (int i = 0; i < saveSlotNames.length; i++) out.writeUTF(saveSlotNames[i]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        out.close();
    }

    /** A missing store leaves the settings as they are. */
    public static void loadConfig() {
        RecordStoreStream in = new RecordStoreStream();
        // A store that does not open leaves every setting as it was.
        if (!in.open("config", 1)) return;
        try {
            Item.capacity = in.readShort();
            Item.extraSlots = in.readSignedByte();
            Item.maxStack = in.readInt();
            Item.moneyMultiple = in.readSignedByte();
            Item.expMultiple = in.readSignedByte();
            Item.dropMultiple = in.readSignedByte();
            Item.equipMax = in.readBoolean();
            Item.revert = in.readBoolean();
            for (int i = 0; i < LabelStore.saveLabels.length; i++) LabelStore.saveLabels[i] = in.readShort();
            for (int i = 0; i < saveSlotNames.length; i++) saveSlotNames[i] = in.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
        in.close();
    }

    /** The game into store "save" + the slot chosen on the menu; the slot is named after it. */
    public static boolean saveGame() {
        RecordStoreStream out = new RecordStoreStream();
        // Deleting first means the new store holds only this save, nothing from an older one.
        RecordStoreStream.deleteStore("save" + saveSlot);
        if (!out.open("save" + saveSlot, 7)) return false;
        try {
            Fighter p = player;
            out.writeUTF(scriptPath);
            // Exactly 21 values; loadGame reads them back by position: 0-1 position, 2 direction,
            // 3 level, 4 exp, 5-8 hp, mp and their maxima, 19-20 the skill ids.
            int[] stats = {p.pixelX, p.pixelY, p.direction, p.level, p.exp, p.hp, p.mp, p.maxHp, p.maxMp, p.strength, p.statA,
                    p.statB, p.statD, p.hpPoints, p.mpPoints, p.attackPoints, p.skillPoints, p.statJ, p.skillRange, p.skillIds[0], p.skillIds[1]};
            for (int i = 0; i < stats.length; i++) out.writeIntValue(stats[i]);
            // The bag length is stored so loadGame can size the bag; the equipped count is not, so
            // Item.equipped must have the same length at load.
            out.writeShort(Item.bag.length);
            for (int i = 0; i < Item.bag.length; i++) writeItem(out, Item.bag[i]);
            for (int i = 0; i < Item.equipped.length; i++) writeItem(out, Item.equipped[i]);
            out.writeIntValue(Item.goldTotal);
            out.writeIntValue(Item.goldRemainder);
            for (int i = 0; i < LabelStore.labels.length; i++) out.writeShort(LabelStore.labels[i]);
            // Each mission is saved as its item id only; addMission rebuilds it with a count of 1.
            out.writeShort(missions.size());
            for (int i = 0; i < missions.size(); i++) out.writeShort(((Hit) missions.elementAt(i)).itemIds[0]);
            out.writeShort(onlyMissions.size());
            for (int i = 0; i < onlyMissions.size(); i++) out.writeUTF((String) onlyMissions.elementAt(i));
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the slot name and config are left unchanged.
            return false;
        }
        out.close();
        // The slot label is the script's file name: "/maps/town.s" at level 5 gives "Lv5 town".
        // The path needs a '.' after its last '/'.
        String map = scriptPath.substring(scriptPath.lastIndexOf('/') + 1, scriptPath.lastIndexOf('.'));
        saveSlotNames[saveSlot] = "Lv" + player.level + " " + map;
        saveConfig();
        return true;
    }

    private static void writeItem(RecordStoreStream out, Item item) throws IOException {
        // Kind -1 marks an empty slot and ends the record; otherwise stepX, quantity and
        // stackCount follow, mirrored by readItem.
        out.writeRawByte(item == null ? -1 : item.kind);
        if (item == null) return;
        out.writeShort(item.stepX);
        out.writeIntValue(item.quantity);
        out.writeRawByte(item.stackCount);
    }

    private static Item readItem(RecordStoreStream in) throws IOException {
        int kind = in.readSignedByte();
        // A negative kind is the empty-slot marker written by writeItem.
        if (kind < 0) return null;
        Item item = Item.create(kind, in.readShort());
        item.quantity = in.readInt();
        item.stackCount = in.readSignedByte();
        return item;
    }

    /**
     * Starts the game saved in the slot on its map. A slot whose store is missing is emptied and
     * starts a new game, as an empty slot does.
     */
    public void loadGame(int slot) {
        saveSlot = (byte) slot;
        RecordStoreStream in = new RecordStoreStream();
        // A missing save clears the slot's label, persists that, and runs the menu script's
        // "newGame" instead.
        if (!in.open("save" + slot, 1)) {
            saveSlotNames[slot] = "";
            saveConfig();
            Assets.loadScript(MainMenu.scriptName, SceneManager.get("menu")).call("newGame");
            return;
        }
        // The fields read below are assigned after this call.
        MainCanvas.getInstance().initGame();
        try {
            String path = in.readUTF();
            int[] s = new int[21];
            for (int i = 0; i < s.length; i++) s[i] = in.readInt();
            Fighter p = player;
            p.level = (short) s[3];
            p.exp = s[4];
            p.maxHp = (short) s[7];
            p.maxMp = (short) s[8];
            p.hp = (short) s[5];
            p.mp = (short) s[6];
            p.strength = (short) s[9];
            p.statA = (short) s[10];
            p.statB = (short) s[11];
            p.statD = (short) s[12];
            p.hpPoints = (short) s[13];
            p.mpPoints = (short) s[14];
            p.attackPoints = (short) s[15];
            p.skillPoints = (short) s[16];
            p.statJ = (short) s[17];
            p.skillRange = (short) s[18];
            // The bag takes the saved size, and capacity is set to match it.
            Item.bag = new Item[in.readShort()];
            Item.capacity = (short) Item.bag.length;
            for (int i = 0; i < Item.bag.length; i++) Item.bag[i] = readItem(in);
            // Equipment goes through Item.equip, one saved record per equipped slot.
            for (int i = 0; i < Item.equipped.length; i++) Item.equip(p, i, readItem(in));
            p.setSkill(0, s[19]);
            p.setSkill(1, s[20]);
            Item.goldTotal = in.readInt();
            Item.goldRemainder = in.readInt();
            for (int i = 0; i < LabelStore.labels.length; i++) LabelStore.labels[i] = in.readShort();
            // The stored count is read once as the loop start, then one id per mission.
            for (int i = in.readShort(); i > 0; i--) addMission(in.readShort());
            for (int i = in.readShort(); i > 0; i--) onlyMissions.addElement(in.readUTF());
            in.close();
            // Running the script's "main" may place the player; the saved position and direction
            // are set afterwards so they win.
            enterMap(path);
            p.setPixelPosition(s[0], s[1]);
            p.direction = (byte) s[2];
            p.setIdle(true);
        } catch (IOException e) {
            // An error midway leaves the state read so far in place and no map entered.
            e.printStackTrace();
        }
    }

    private void enterMap(String path) {
        // Set before the script runs so talk labels and saves use the new map.
        scriptPath = path;
        Assets.loadScript(scriptPath, this).runLabel("main");
    }

    /** A mission that asks for one mission item. */
    static void addMission(int itemId) {
        Hit hit = new Hit();
        hit.itemIds[0] = (short) itemId;
        hit.itemCount = 1;
        missions.addElement(hit);
    }

    public void addSkillEffect(SkillEffect effect) {
        // Null and an effect already in the list are ignored.
        if (effect != null && !effects.contains(effect)) effects.addElement(effect);
    }

    /**
     * The map's commands; arguments as the command reads them, cells in 16-pixel units. addEnemy:
     * id, enemy.db row, cell x, cell y, direction, respawns (rage), fixed drop (-1 none), level,
     * per-mille chance of its mission item.
     */
    public void onCommand(Context ctx, String command) {
        if (command.equals("enterMap")) {
            enterMap(ctx.readString());
        } else if (command.equals("addMission")) {
            addMission(ctx.readInt());
        } else if (command.equals("endMission")) {
            int itemId = ctx.readInt();
            // Removes every mission with this item id; going backwards keeps removeElementAt from
            // skipping the next entry.
            for (int i = missions.size() - 1; i >= 0; i--) {
                if (((Hit) missions.elementAt(i)).itemIds[0] == itemId) missions.removeElementAt(i);
            }
            // The finished mission is recorded by the name of the kind-3 item with that id.
            onlyMissions.addElement(Item.create(3, itemId).name);
        } else if (command.equals("loadMap")) {
            // Split drops empty tokens, so blank lines in the map text do not become rows.
            grid = ShapeDrawer.split(ShapeDrawer.readText(getClass().getResourceAsStream(ctx.readString())), '\n');
        } else if (command.equals("setPlayer")) {
            place(player, ctx);
        } else if (command.equals("addNpc")) {
            BaseActor npc = new BaseActor(this);
            npc.id = (short) ctx.readInt();
            npc.driver = Assets.loadSprite(ctx.readString(), ctx.readString(), true);
            place(npc, ctx);
            // The placed direction is remembered as the NPC's own.
            npc.homeDirection = npc.direction;
            npc.talkLabel = ctx.readString();
            npcs.addElement(npc);
        } else if (command.equals("addEnemy")) {
            Fighter enemy = new Fighter(this);
            enemy.id = (short) ctx.readInt();
            // Reads in order: id, row, then place's cell x, cell y, direction, then rage, fixed
            // drop, level and the per-mille bonus.
            enemy.loadEnemy(ctx.readInt());
            place(enemy, ctx);
            enemy.rage = (byte) ctx.readInt();
            enemy.setDropOverride(ctx.readInt());
            enemy.levelTo(ctx.readInt());
            // One drop id is picked at random after levelling; dropIds needs at least one entry,
            // since random(0) divides by zero.
            enemy.dropItemId = enemy.dropIds[ShapeDrawer.random(enemy.dropIds.length)];
            enemy.dropBonus = (short) ctx.readInt();
            npcs.addElement(enemy);
        }
    }

    /** Reads cell x, cell y and direction. */
    private void place(BaseActor actor, Context ctx) {
        int x = ctx.readInt();
        // Cell to pixel: x centres the actor in its cell, y puts its feet on the cell's bottom
        // row, e.g. cell (3, 2) gives (56, 47).
        actor.setPixelPosition(x * 16 + 8, ctx.readInt() * 16 + 15);
        actor.homeX = actor.pixelX;
        actor.homeY = actor.pixelY;
        actor.direction = (byte) ctx.readInt();
        actor.setIdle(true);
    }

    /** An enemy near the player turns to him and attacks in reach, or walks toward him. */
    private void chase(Fighter enemy) {
        int dx = player.pixelX - enemy.pixelX, dy = player.pixelY - enemy.pixelY;
        // Distances are taken to the middle of the player's box; beyond 96 by 96 the enemy just
        // idles.
        if (enemy.isOutOfRange(player.pixelX, player.pixelY - player.boxHeight / 2, 96, 96)) {
            enemy.setIdle(true);
            return;
        }
        enemy.direction = facing(dx, dy);
        // Reach is half the two boxes plus 4: two 16 by 10 boxes give 20 by 14; within it the
        // enemy starts an attack with a 20-tick cooldown instead of moving.
        if (!enemy.isOutOfRange(player.pixelX, player.pixelY - player.boxHeight / 2, (enemy.boxWidth + player.boxWidth) / 2 + 4, (enemy.boxHeight + player.boxHeight) / 2 + 4)) {
            enemy.animFrame = 2;
            enemy.cooldown = 20;
            return;
        }
        enemy.playAction(BaseActor.FACING[enemy.direction]);
        // Each axis step is capped at the remaining distance so the enemy never overshoots:
        // chaseSpeed 60 gives 3 pixels, but only 2 when dx is 2.
        moveActor(enemy, sign(dx) * Math.min(Math.abs(dx), enemy.chaseSpeed / 20), sign(dy) * Math.min(Math.abs(dy), enemy.fleeSpeed / 20), true);
    }

    /** The direction that looks along dx, dy. */
    private static byte facing(int dx, int dy) {
        // Horizontal only when it clearly dominates: dx -5, dy 5 ties and gives 1, down.
        return (byte) (Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1));
    }

    private static int sign(int v) {
        return v < 0 ? -1 : v > 0 ? 1 : 0;
    }

    /** On the second frame of an attack, what stands in front of the attacker is hit, once. */
    private static void strike(Fighter attacker, Fighter target) {
        // Only the attack animation's sprite frame 1 can hit; any other frame clears hit, so each
        // swing lands at most once.
        if (attacker.animFrame != 2 || attacker.driver.getFrame() != 1) {
            attacker.hit = false;
            return;
        }
        // A point one box ahead of the attacker's centre: at (100, 50) with a 16 by 10 box facing
        // right it is (116, 45).
        int fx = attacker.pixelX + DX[attacker.direction] * attacker.boxWidth;
        int fy = attacker.pixelY - attacker.boxHeight / 2 + DY[attacker.direction] * attacker.boxHeight;
        if (!attacker.hit && attacker.collidesWith(target) && !target.isOutOfRange(fx, fy, target.boxWidth / 2 + 8, target.boxHeight / 2 + 8)) {
            attacker.hit = true;
            hurt(target, attacker.strength + attacker.attack + attacker.atkBonus, attacker);
        }
    }

    /** Damage less the target's defence, twice on a critical hit; the target is knocked back. */
    static void hurt(Fighter target, int power, Fighter attacker) {
        // A target already reeling (animFrame 4 or 5) or busy takes no damage, so overlapping hits
        // do not stack; animFrame 4 is set below.
        if (target.actionState != 0 || target.animFrame == 4 || target.animFrame == 5) return;
        boolean crit = ShapeDrawer.random(100) < attacker.crit;
        // Crit is a percent chance. Power 10 critted is 20, less defence 5 and bonus 2 gives 13;
        // damage is never below 1.
        int damage = Math.max(1, (crit ? 2 * power : power) - target.defense - target.defBonus);
        target.changeHp(-damage);
        target.addFloatText(-damage, crit);
        if (target != player) target.setPriority(20);
        target.animFrame = 4;
        target.frame = 0;
    }

    /** The NPC within reach in front of the player, or null. */
    private BaseActor facedNpc() {
        // The point 16 pixels ahead of the player; the first non-Fighter within 16 across and 24
        // up or down is chosen.
        int fx = player.pixelX + (player.direction == 2 ? -16 : player.direction == 3 ? 16 : 0);
        int fy = player.pixelY + (player.direction == 0 ? -16 : player.direction == 1 ? 16 : 0);
        for (int i = 0; i < npcs.size(); i++) {
            BaseActor a = (BaseActor) npcs.elementAt(i);
            if (!(a instanceof Fighter) && Math.abs(a.pixelX - fx) < 16 && Math.abs(a.pixelY - fy) < 24) return a;
        }
        return null;
    }

    public void handleInput() {
        // Nothing is read while a talk, dialogue or confirm box is open or control is off.
        if (player == null || !controlEnabled || talking || MainCanvas.sayActive || MainCanvas.confirmShown) return;
        if (FlagState.consumeFlag(FlagState.LEFT_SOFT)) {
            MainCanvas.showNote();
            return;
        }
        // During an attack, another press of fire advances its frame.
        if (player.animFrame == 2 && FlagState.consumeFlag(FlagState.FIRE)) player.frame++;
        // Any other action in progress blocks new commands.
        if (player.animFrame != 0 || player.actionState != 0) return;
        if (FlagState.consumeFlag(FlagState.FIRE)) {
            BaseActor npc = facedNpc();
            if (npc != null) {
                // Talking freezes the map until endTalk; the label runs from the current map
                // script.
                MainCanvas.suspendMap();
                talking = true;
                player.setIdle(true);
                Assets.loadScript(scriptPath, this).runLabel(npc.talkLabel);
            } else {
                player.animFrame = 2;
                player.phase = 0;
                player.frame = 0;
            }
            return;
        }
        for (int slot = 0; slot < 2; slot++) {
            // A slot fires only with its key, a learned skill (id not 0) and no skill already
            // running.
            if (FlagState.consumeFlag(skillKeys[slot]) && player.skillIds[slot] != 0 && currentSkill == null) {
                currentSkill = new SkillEffect(this, player);
                currentSkill.loadSkill(player.skillIds[slot]);
                player.animFrame = 3;
                player.frame = 0;
                return;
            }
        }
        // The first held direction in order up, down, left, right wins; hasFlag does not consume
        // the key, so holding it keeps walking 4 pixels a tick.
        int[] keys = {FlagState.UP, FlagState.DOWN, FlagState.LEFT, FlagState.RIGHT};
        int[][] steps = {{0, -4}, {0, 4}, {-4, 0}, {4, 0}};
        for (int d = 0; d < 4; d++) {
            if (FlagState.hasFlag(keys[d])) {
                player.direction = (byte) d;
                player.playAction(BaseActor.FACING[d]);
                moveActor(player, steps[d][0], steps[d][1], true);
                return;
            }
        }
        player.setIdle(true);
    }

    public void update() {
        if (player == null) return;
        player.update();
        for (int i = 0; i < npcs.size(); i++) {
            BaseActor a = (BaseActor) npcs.elementAt(i);
            a.update();
            if (a instanceof Fighter) {
                Fighter enemy = (Fighter) a;
                // Enemies chase only when both they and the player are free to act.
                if (enemyRun && enemy.actionState == 0 && enemy.animFrame == 0 && enemy.canAct && player.actionState == 0) chase(enemy);
                strike(enemy, player);
                strike(player, enemy);
            }
        }
        // Backwards so removing a picked-up item does not skip the next.
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = (Item) items.elementAt(i);
            item.update();
            // Pickup needs moveType 0, both axes within 12 pixels and the bag to accept it;
            // otherwise the item stays on the map.
            if (item.moveType == 0 && Math.abs(item.pixelX - player.pixelX) < 12 && Math.abs(item.pixelY - player.pixelY) < 12 && Item.addItem(item)) {
                items.removeElementAt(i);
                onItemChanged(item, true);
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            SkillEffect e = (SkillEffect) effects.elementAt(i);
            e.update();
            for (int j = 0; j < e.count; j++) {
                // Every active sub-effect hurts every Fighter within range on both axes; hurt's
                // reeling check keeps one hit per tick from repeating.
                for (int k = 0; e.effects[j] != null && e.effects[j].driver.active && k < npcs.size(); k++) {
                    if (npcs.elementAt(k) instanceof Fighter) {
                        Fighter enemy = (Fighter) npcs.elementAt(k);
                        if (Math.abs(enemy.pixelX - e.effects[j].pixelX) < e.range && Math.abs(enemy.pixelY - e.effects[j].pixelY) < e.range) hurt(enemy, e.power, player);
                    }
                }
            }
            if (!e.active) {
                effects.removeElementAt(i);
                // Clearing currentSkill lets the skill keys start a new skill.
                if (e == currentSkill) currentSkill = null;
            }
        }
        if (shakeTicks > 0) shakeTicks--;
        if (messageTicks > 0 && --messageTicks == 0) messages.removeAllElements();
        // The camera centres on the player, clamped to the map: a 240-wide screen over 40 columns
        // (640 pixels) gives 0 at x 100 and caps at 400 at x 600. A map narrower than the screen
        // pins it at 0.
        int mapW = grid.length > 0 ? grid[0].length() * 16 : 0;
        offsetX = Math.max(0, Math.min(player.pixelX - MainCanvas.screenWidth / 2, mapW - MainCanvas.screenWidth));
        offsetY = Math.max(0, Math.min(player.pixelY - MainCanvas.screenHeight / 2, grid.length * 16 - MainCanvas.screenHeight));
    }

    public void paint(Graphics g) {
        if (player == null) return;
        int ox = getOffsetX(), oy = getOffsetY();
        // Only the rows and columns overlapping the view are filled.
        for (int row = Math.max(0, oy / 16); row < grid.length && row * 16 < oy + MainCanvas.screenHeight; row++) {
            for (int col = Math.max(0, ox / 16); col < grid[row].length() && col * 16 < ox + MainCanvas.screenWidth; col++) {
                g.setColor(grid[row].charAt(col) == '#' ? 0x6B5A40 : 0x3C8C3C);
                g.fillRect(col * 16 - ox, row * 16 - oy, 16, 16);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Sprite s = (Sprite) items.elementAt(i);
            // Items are only moved to screen coordinates here, not drawn.
            s.moveTo(s.pixelX - ox, s.pixelY - oy);
        }
        for (int i = 0; i < npcs.size(); i++) {
            BaseActor a = (BaseActor) npcs.elementAt(i);
            a.draw(a.pixelX - ox, a.pixelY - oy);
        }
        player.draw(player.pixelX - ox, player.pixelY - oy);
        for (int i = 0; i < effects.size(); i++) {
            SkillEffect e = (SkillEffect) effects.elementAt(i);
            e.render(g);
            for (int j = 0; e.foreground && j < e.count; j++) {
                // Layer 1999 keeps these under the status line and messages at 2000.
                if (e.effects[j] != null) e.effects[j].driver.draw(e.effects[j].pixelX - ox, e.effects[j].pixelY - oy, 1999);
            }
        }
        Assets.drawString("Lv" + player.level + " HP" + player.hp + "/" + player.maxHp + " MP" + player.mp + "/" + player.maxMp
                + " EXP" + player.exp + "/" + player.expNeeded(),
                2, MainCanvas.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM, 0xFFFFFF, 2000);
        for (int i = 0; i < messages.size(); i++) {
            // Messages stack down from the top, centred on the screen (HCENTER | TOP).
            Assets.drawString((String) messages.elementAt(i), MainCanvas.screenWidth / 2, 4 + i * (MainCanvas.fontHeight + 1), 17, 0xFFFFFF, 2000);
        }
    }
}
