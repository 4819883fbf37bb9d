/*
 * Runs the shipped scripts against Recorder listeners and compares the commands and arguments each
 * one saw, in order. The tests cover three things: branching on getSelect, a command that halts a
 * script until the test calls setBlocking(true) and then SceneManager.refresh, and the routing of
 * commands to listeners registered under scene names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The script VM on the shipped scripts, with listeners that record what reaches them. */
public class ScriptTest {
    /**
     * Logs each command name in seen and, for some commands, the arguments it reads after it. A
     * whole run can then be compared as one Vector string. getSelect is answered with select.
     */
    static class Recorder implements CommandListener {
        Vector seen = new Vector();
        String blockOn = "";
        int select;

        public void onCommand(Context ctx, String command) {
            seen.addElement(command);
            if (command.equals("getSelect")) ctx.returnInt(select);
            else if (command.equals("setLogoBgColor")) seen.addElement(ctx.readInt() + " " + ctx.readInt() + " " + ctx.readInt());
            else if (command.equals("setState") || command.equals("toMenu") || command.equals("enterMap")) seen.addElement("" + (command.equals("setState") ? "" + ctx.readInt() : ctx.readString()));
            // Only the command named blockOn calls setBlocking(false), and blockOn stays empty
            // unless a test sets it.
            if (command.equals(blockOn)) ctx.setBlocking(false);
        }
    }

    @Test
    public void argumentsComeBackInReadOrderAndBranchesFollowTheSelection() {
        Recorder menu = new Recorder();
        menu.select = 2;
        Assets.loadScript("/gamess/menu.s", menu).call("main");
        // With select set to 2, the script asks three times and then calls setState with 8.
        assertEquals("[getSelect, getSelect, getSelect, setState, 8]", menu.seen.toString());
    }

    @Test
    public void aCommandThatBlocksStopsTheScriptUntilItIsReleased() {
        Recorder main = new Recorder();
        main.blockOn = "addG";
        Context ctx = Assets.loadScript("/gamess/begin.s", main);
        ctx.runLabel("main");
        assertEquals("[toLogo, setLogoBgColor, 96 32 0, addG]", main.seen.toString());
        SceneManager scenes = SceneManager.create();
        scenes.refresh();
        assertEquals("still waiting", 4, main.seen.size());
        // Each setBlocking(true) followed by refresh lets the script go on. The first pass adds
        // only the second addG, which blocks again. The second pass runs on through loadMusic to
        // toMenu.
        ctx.setBlocking(true);
        scenes.refresh();
        assertEquals(5, main.seen.size());
        ctx.setBlocking(true);
        scenes.refresh();
        assertEquals("[toLogo, setLogoBgColor, 96 32 0, addG, addG, loadMusic, toMenu, /gamess/menu.s]", main.seen.toString());
    }

    @Test
    public void sceneCommandsGoToTheListenerRegisteredUnderThatName() {
        Recorder menu = new Recorder(), main = new Recorder(), map = new Recorder();
        SceneManager scenes = SceneManager.create();
        scenes.register(main, "main");
        scenes.register(map, "map");
        // newGame sends clearMenu to the script's own listener, initGame to main and enterMap to
        // map. Each recorder sees only the commands for its scene name.
        Assets.loadScript("/gamess/menu.s", menu).call("newGame");
        assertEquals("[clearMenu]", menu.seen.toString());
        assertEquals("[initGame]", main.seen.toString());
        assertEquals("[enterMap, /gamess/town.s]", map.seen.toString());
    }
}
