/*
 * Runs the game with ShapeDrawer.usePacked set and checks two cases: a full new game that reads
 * its scripts from the archive, and a lookup of a script the archive does not hold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;

/** Scripts read from the packed archive /gamess.rc. */
public class PackedTest {
    @Test
    public void withPackedScriptsANewGameStartsFromTheArchive() throws Exception {
        Game.toMenu(Game.LEFT_SOFT);
        ShapeDrawer.usePacked = true;
        // The static scripts cache is reached by reflection and cleared first, so a script cached
        // by an earlier test cannot make the new game pass without a fresh read.
        Field cache = SceneManager.class.getDeclaredField("scripts");
        cache.setAccessible(true);
        ((Hashtable) cache.get(null)).clear();
        // Two FIRE presses from the menu start a new game, and the test then polls until the map
        // screen shows.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.showing(MainCanvas.mapScreen));
        assertEquals(5, GameScreen2.npcs.size());
        // The town script now sits in the emptied cache, so it was loaded during this run.
        assertTrue(((Hashtable) cache.get(null)).containsKey("/gamess/town.s"));
    }

    @Test
    public void aScriptMissingFromItsArchiveIsReportedAndStaysEmpty() {
        ShapeDrawer.usePacked = true;
        Script script = new Script();
        // A path the archive lacks keeps scriptPath set but leaves functions null, with no
        // exception reaching the test.
        script.load("/gamess/none.s");
        assertEquals("/gamess/none.s", script.scriptPath);
        assertNull(script.functions);
    }
}
