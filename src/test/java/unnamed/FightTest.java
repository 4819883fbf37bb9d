/*
 * Tests fighting on the map of a new game, run in name order because each test leaves state the
 * next one relies on: enemy phases, the player's level and equipment, and the drop multiple. The
 * class setup starts a new game through MapTest and skips the intro. It then looks up the two
 * enemies by id in the NPC list and raises the player's defense. Helpers stand the player against
 * an enemy, find a dropped item by kind, kill an enemy through the game's own hurt call and cast a
 * skill from slot 0. ItemTest reuses kill and itemOfKind. The game runs on its own thread, so
 * every check waits on a condition or a number of frames rather than stepping the game directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fighting on the town map of a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    /**
     * Looked up once and kept for all tests; later tests use the same objects after an enemy dies
     * and comes back, as g checks on the wolf's hp.
     */
    static Fighter slime, wolf;

    @BeforeClass
    public static void newGame() throws Exception {
        MapTest.newGame();
        // The 0 key skips the scrolling intro, as MapTest a_ checks, so that later key presses
        // reach the map.
        Game.press(Game.KEY0);
        // The casts require both NPCs found by ids 101 and 102 to be Fighters.
        slime = (Fighter) GameScreen2.findById(101, GameScreen2.npcs);
        wolf = (Fighter) GameScreen2.findById(102, GameScreen2.npcs);
        // This defense stays until test l sets it to 0, so that a single hurt can kill the player
        // there.
        player().defense = 1000;
    }

    static Fighter player() {
        return GameScreen2.player;
    }

    /** Stands the player one step above the enemy, facing it. */
    static void faceEnemy(Fighter enemy) {
        // Direction 0 is up (MapTest b checks it after the up key); here direction 1 is used with
        // the enemy 12 pixels below the player.
        player().setPixelPosition(enemy.pixelX, enemy.pixelY - 12);
        player().direction = 1;
    }

    static Item itemOfKind(int kind) {
        // Scans the map's dropped items and returns the first of the kind, or null; the tests use
        // kind 4 for gold and kind 3 for the mission drop.
        for (int i = 0; i < GameScreen2.items.size(); i++) if (((Item) GameScreen2.items.elementAt(i)).kind == kind) return (Item) GameScreen2.items.elementAt(i);
        return null;
    }

    /**
     * Kills through GameScreen2.hurt, so the death, the award and the drops run as in play, with
     * hp first set to 1 against the 99-point hit. It returns once the enemy has left action state
     * 0, plus one frame.
     */
    static void kill(Fighter enemy) throws Exception {
        enemy.hp = 1;
        GameScreen2.hurt(enemy, 99, player());
        Game.waitFor(() -> enemy.actionState != 0);
        Game.frames(1); // the award and the drops follow the death phase in the same frame
    }

    @Test
    public void a_enemiesComeFromEnemyDb() {
        // The wolf's level is the one case not taken from the enemy data; the message names the
        // script's levelTo as its source.
        assertEquals(30, slime.maxHp);
        assertEquals(1, slime.tier);
        assertEquals(20, slime.boxWidth);
        assertEquals("levelTo from the script", 2, wolf.level);
        assertEquals(10, slime.rage);
    }

    @Test
    public void b_aNearEnemyWalksUpAndAttacks() throws Exception {
        // Forty pixels to the slime's right; the test waits first for the slime to move, then for
        // a hit on the player, and checks that the hit left floating text.
        player().setPixelPosition(slime.pixelX + 40, slime.pixelY);
        int x = slime.pixelX;
        Game.waitFor(() -> slime.pixelX != x);
        Game.waitFor(() -> player().hp < player().maxHp);
        assertTrue(player().floatTexts != null);
        // Full hp again for the tests that follow.
        player().hp = player().maxHp;
    }

    @Test
    public void c_dialogsStopTheEnemies() throws Exception {
        // With the map suspended, the wolf does not move over ten frames even though the player
        // stands 40 pixels from it.
        MainCanvas.suspendMap();
        player().setPixelPosition(wolf.pixelX + 40, wolf.pixelY);
        int x = wolf.pixelX;
        Game.frames(10);
        assertEquals(x, wolf.pixelX);
        // The map resumes and the player goes back to (120,150), the spot the later tests also
        // start from.
        MainCanvas.resumeMap();
        player().setPixelPosition(120, 150);
    }

    @Test
    public void d_theFireKeyAttacksUntilTheEnemyDiesAndGivesExperience() throws Exception {
        // Enemies are held still while the fire key is pressed, and they are released again at the
        // end of the test.
        GameScreen2.enemyRun = false;
        slime.hp = 20;
        // Each press comes after the player is placed against the slime again, until the slime
        // leaves action state 0.
        while (slime.actionState == 0) {
            faceEnemy(slime);
            Game.press(Game.FIRE);
            Game.frames(5);
        }
        // Either experience rose or a level-up used it up.
        assertTrue(player().exp > 0 || player().level > 1);
        // The message log must contain the expected award text.
        assertTrue(GameScreen2.messages.toString().contains("\u83b7\u5f97\u7ecf\u9a8c"));
        GameScreen2.enemyRun = true;
    }

    @Test
    public void e_theExpAwardFallsWithTheLevelGapButNotBelowOne() throws Exception {
        // The slime killed in d must be back in action state 0 first.
        Game.waitFor(() -> slime.actionState == 0);
        int exp = player().exp;
        // At level 21 the gap to the slime is wide enough that the award would fall below one, so
        // the floor applies and exp rises by exactly 1; the level is set back to 1 afterwards.
        player().level = 21;
        kill(slime);
        assertEquals(exp + 1, player().exp);
        player().level = 1;
    }

    @Test
    public void f_goldDropsWithTheChanceTimesTheDropMultipleAndIsPickedUp() throws Exception {
        Fighter.rageThreshold = 20;
        player().setPixelPosition(120, 150);
        // The slime must be back and on frame 0 before kill starts.
        Game.waitFor(() -> slime.actionState == 0 && slime.animFrame == 0);
        // Clearing the dropped items lets itemOfKind see only the drops of the kills below.
        GameScreen2.items.removeAllElements();
        // With a drop multiple of 0, no gold may appear within three frames of the kill; with 2, a
        // gold drop is waited for.
        Item.dropMultiple = 0;
        kill(slime);
        Game.frames(3);
        assertEquals(null, itemOfKind(4));
        Game.waitFor(() -> slime.actionState == 0 && slime.animFrame == 0);
        Item.dropMultiple = 2;
        kill(slime);
        Game.waitFor(() -> itemOfKind(4) != null);
        Item gold = itemOfKind(4);
        int before = Item.goldTotal;
        // The test waits until the gold's moveType is 0 before the player steps onto it, then
        // checks that it leaves the list and adds 3 to the gold total.
        Game.waitFor(() -> gold.moveType == 0);
        player().setPixelPosition(gold.pixelX, gold.pixelY);
        Game.waitFor(() -> !GameScreen2.items.contains(gold));
        assertEquals(before + 3, Item.goldTotal);
        // Multiple 1 again for the later tests.
        Item.dropMultiple = 1;
    }

    @Test
    public void g_anEnemyRespawnsAsOftenAsItsRage() throws Exception {
        wolf.hp = 1;
        kill(wolf);
        // At the wolf's death frame 6 its rage is already 0; it then comes back with full hp, and
        // after the second kill it stays in action state 2 because no rage is left.
        Game.waitFor(() -> wolf.animFrame == 6);
        assertEquals(0, wolf.rage);
        Game.waitFor(() -> wolf.animFrame == 0 && wolf.hitEffect == null);
        assertEquals(wolf.maxHp, wolf.hp);
        kill(wolf);
        Game.frames(60);
        assertEquals("no rage left", 2, wolf.actionState);
    }

    @Test
    public void h_equippingAWeaponSetsTheSkillsAndSwapsTheSword() throws Exception {
        // The follower is the sword sprite; equipping kind 0, detail 1 in slot 1 copies its first
        // slot bonus into skill slot 0, sets attack to 8 and changes the sword.
        short oldSword = player().follower.id;
        Item sword = Item.create(0, 1);
        Item.equip(player(), 1, sword);
        assertEquals(sword.slotBonuses[0], player().skillIds[0]);
        assertEquals(8, player().attack);
        assertTrue(player().follower.id != oldSword);
    }

    /** Presses the key of skill slot 0, holding the enemies back, until the skill is cast. */
    static SkillEffect cast(int id) throws Exception {
        player().skillIds[0] = (byte) id;
        Game.waitFor(() -> {
            GameScreen2.enemyRun = false;
            if (player().animFrame == 0 && GameScreen2.currentSkill == null && GameScreen2.controlEnabled) Game.press(49);
            return GameScreen2.currentSkill != null;
        });
        assertEquals(3, player().animFrame);
        return GameScreen2.currentSkill;
    }

    @Test
    public void i_skillKeysCastEverySkillType() throws Exception {
        // For ids 1 to 9, each cast starts from (120,150). The loop waits for the effect to join
        // the effect list, then for it to end and clear currentSkill, which the next cast's
        // condition requires.
        for (int id = 1; id <= 9; id++) {
            player().setPixelPosition(120, 150);
            SkillEffect skill = cast(id);
            assertEquals(id, skill.skillId);
            Game.waitFor(() -> GameScreen2.effects.contains(skill));
            Game.waitFor(() -> !skill.active && GameScreen2.currentSkill == null);
        }
    }

    @Test
    public void j_aSkillHurtsTheEnemiesItReaches() throws Exception {
        // The player stands 30 pixels above a live, idle slime, facing it; skill 5 must lower its
        // hp or kill it. enemyRun goes back on because cast left it off.
        Game.waitFor(() -> slime.actionState == 0 && slime.animFrame == 0);
        int hp = slime.hp;
        player().setPixelPosition(slime.pixelX, slime.pixelY - 30);
        player().direction = 1;
        cast(5);
        Game.waitFor(() -> slime.hp < hp || slime.actionState != 0);
        GameScreen2.enemyRun = true;
    }

    @Test
    public void k_levelUpShowsItsDisplayAndBlocksControl() throws Exception {
        // Waiting for frame 0 first; one point more than expNeeded crosses the level threshold, so
        // control goes off while the player shows frame 7, then returns with the level one higher.
        Game.waitFor(() -> player().animFrame == 0);
        int level = player().level;
        player().addExp(player().expNeeded() + 1);
        Game.waitFor(() -> !GameScreen2.controlEnabled);
        assertEquals(7, player().animFrame);
        Game.waitFor(() -> GameScreen2.controlEnabled);
        assertEquals(level + 1, player().level);
    }

    @Test
    public void l_deathWithTheCrossAsksAndYesRevives() throws Exception {
        // Defense 0 and hp 1 make the 999 hit fatal. The kind 2, detail 5 item is the cross that
        // the assertion counts under category 13; with it in the bag, death asks for confirmation
        // and left soft revives with full hp.
        player().defense = 0;
        Item.addItem(Item.create(2, 5));
        player().hp = 1;
        GameScreen2.hurt(player(), 999, slime);
        Game.waitFor(() -> MainCanvas.confirmShown);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor(() -> player().actionState == 0);
        assertEquals(player().maxHp, player().hp);
        assertEquals("the cross is spent", 0, Item.countByCategory(2, 13));
        // After reviving, the map is still showing.
        assertTrue(Game.showing(MainCanvas.mapScreen));
    }

    @Test
    public void m_deathWithoutTheCrossReturnsToTheMenu() throws Exception {
        // The cross was spent in l, so this death goes to the main menu with no confirmation
        // asked.
        Game.waitFor(() -> player().animFrame == 0);
        GameScreen2.hurt(player(), 999, slime);
        Game.waitFor(() -> Game.menu() != null && Game.showing(Game.menu()));
        assertFalse(MainCanvas.confirmShown);
    }

    @Test
    public void n_anEffectThatRepeatsForMoreThan127TicksStillEnds() {
        // A hand-built effect with one frame, type 2, active. A time of 130 is more than a signed
        // byte's 127, and up to 1000 updates are allowed for the effect to end.
        SkillEffect effect = new SkillEffect(MainCanvas.mapScreen, player());
        effect.frames = new byte[] {0};
        effect.type = 2;
        effect.active = true;
        effect.setupEffects(2, "spx=0,time=130");
        for (int i = 0; i < 1000 && effect.active; i++) effect.update();
        assertFalse(effect.active);
    }
}
