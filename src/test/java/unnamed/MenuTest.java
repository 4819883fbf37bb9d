/*
 * Checks the main menu, reached by answering the music prompt with right soft. It covers the
 * cursor wrap and the help, music, more-games, slot and exit pages. Each page is opened by moving
 * the cursor and pressing fire, and is recognised by the menu's private state byte. Tests run in
 * name order. Each returns to state 2, the menu list, through back, except the last, which ends
 * the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.toMenu(Game.RIGHT_SOFT);
    }

    /**
     * The menu's state is a byte, so the assertions compare it with boxed byte values.
     */
    static Object state() throws Exception {
        return Game.field(Game.menu(), "state");
    }

    /** Moves the cursor to row and confirms; the script opens the page. */
    static void choose(int row) throws Exception {
        while (!Game.field(Game.menu(), "cursor").equals((byte) row)) Game.press(Game.DOWN);
        // The cursor field is a byte, so the loop above compares it with a boxed byte and presses
        // down until it matches the row.
        Game.press(Game.FIRE);
    }

    /**
     * Right soft leaves any page here, and the menu must be back at state 2.
     */
    static void back() throws Exception {
        Game.press(Game.RIGHT_SOFT);
        assertEquals((byte) 2, state());
    }

    @Test
    public void a_upAndDownWrapAround() throws Exception {
        // Five rows, 0 to 4: up from 0 wraps to 4 and down from 4 wraps to 0.
        assertEquals((byte) 0, Game.field(Game.menu(), "cursor"));
        Game.press(Game.UP);
        assertEquals((byte) 4, Game.field(Game.menu(), "cursor"));
        Game.press(Game.DOWN);
        assertEquals((byte) 0, Game.field(Game.menu(), "cursor"));
    }

    @Test
    public void b_helpPageShowsTheScriptsText() throws Exception {
        // The help page is state 4, and its text must start with the expected opening.
        choose(1);
        assertEquals((byte) 4, state());
        assertTrue(((String) Game.field(Game.menu(), "text")).startsWith("\u65b9\u5411\u952e"));
        back();
    }

    @Test
    public void c_musicPageTogglesTheVolume() throws Exception {
        // The music page is state 8: up sets the volume to 0 and down sets it to 50.
        choose(2);
        assertEquals((byte) 8, state());
        Game.press(Game.UP);
        assertEquals(0, MainCanvas.musicVolume);
        Game.press(Game.DOWN);
        assertEquals(50, MainCanvas.musicVolume);
        back();
    }

    @Test
    public void d_moreGamesAsksBeforeLeaving() throws Exception {
        // The more-games page is state 6 and holds a url; back leaves it without going there.
        choose(3);
        assertEquals((byte) 6, state());
        assertEquals("http://wap.gamesite.example/", Game.field(Game.menu(), "url"));
        back();
    }

    @Test
    public void e_slotPageMovesOverThreeSlots() throws Exception {
        // The slot page is state 3 with three slots: up from 0 wraps to 2 and down from 2 wraps to
        // 0.
        choose(0);
        assertEquals((byte) 3, state());
        Game.press(Game.UP);
        assertEquals((byte) 2, Game.field(Game.menu(), "subCursor"));
        Game.press(Game.DOWN);
        assertEquals((byte) 0, Game.field(Game.menu(), "subCursor"));
        back();
    }

    @Test
    public void f_usedSlotOpensTheDialogAndCancelCloses() throws Exception {
        // A non-empty name marks slot 1 as used, so fire on it opens a dialog. Two downs reach
        // entry 2, whose fire closes the dialog and keeps the slot page; the name is emptied again
        // before back.
        GameScreen2.saveSlotNames[1] = "Lv1";
        choose(0);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(GameScreen.dialogOpen);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(2, GameScreen.dialogSel);
        Game.press(Game.FIRE);
        assertTrue(!GameScreen.dialogOpen);
        assertEquals((byte) 3, state());
        GameScreen2.saveSlotNames[1] = "";
        back();
    }

    @Test
    public void g_exitConfirmNoGoesBackYesShowsTheExitPage() throws Exception {
        // The exit question is state 5: left soft returns to state 2. Right soft shows state 7,
        // and another right soft ends the MIDlet, so the current MIDlet is no longer the same
        // object.
        choose(4);
        assertEquals((byte) 5, state());
        Game.press(Game.LEFT_SOFT);
        assertEquals((byte) 2, state());
        choose(4);
        Game.press(Game.RIGHT_SOFT);
        assertEquals((byte) 7, state());
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Game.press(Game.RIGHT_SOFT);
        assertNotSame("exitApp ends the MIDlet", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
