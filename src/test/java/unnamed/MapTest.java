/*
 * Starts a new game from the main menu and checks the map. It covers the chosen save slot, actors
 * from the data files, walking into walls, and talking with a dialog choice. It also covers the
 * script commands behind the sage's options (subtitles, a random label with a key cue, clearing
 * the script and a freezing effect) and pausing on hide. newGame is also the setup of FightTest
 * and ItemTest, and dialogText, faceAndTalk and closeSay are their shared helpers. Tests run in
 * name order because labels and the talking state carry over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game from the menu: the map, walking, talking and the script's screen commands. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    @BeforeClass
    public static void newGame() throws Exception {
        // Left soft answers the music prompt. Then fire, up and fire start the game from a slot:
        // up wraps the slot cursor from 0 to 2, which a_ checks as saveSlot 2.
        Game.toMenu(Game.LEFT_SOFT);
        Game.press(Game.FIRE);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.waitFor(() -> Game.showing(MainCanvas.mapScreen));
        // The frame interval is set to 20 again once the map shows.
        MainCanvas.frameInterval = 20;
    }

    static String dialogText() throws Exception {
        // Waits for the dialog box, then reads the private lines vector of the canvas's dialog box
        // as one string.
        Game.waitFor(() -> DialogBox.open);
        return ((Vector) Game.field(Game.field(Game.canvas, "dialogBox"), "lines")).toString();
    }

    /**
     * Places the player and sets the facing directly; direction 0 is up, as b checks after
     * walking.
     */
    static void faceAndTalk(int x, int y, int direction) throws Exception {
        GameScreen2.player.setPixelPosition(x, y);
        GameScreen2.player.direction = (byte) direction;
        Game.press(Game.FIRE);
    }

    /** Fire until the box closes: the first finishes the text, the next closes it. */
    static void closeSay() throws Exception {
        while (DialogBox.open && DialogBox.dialogMode == 1) Game.press(Game.FIRE);
    }

    @Test
    public void a_newGameShowsTheMapWithPlayerAndNpcsAndTheIntro() throws Exception {
        // Five NPCs, and the 0 key stops the intro; save label 0 then becomes 1.
        assertEquals("the slot chosen on the slot page", 2, GameScreen2.saveSlot);
        assertEquals("from actor.db", 120, GameScreen2.player.maxHp);
        assertEquals("three people and two enemies", 5, GameScreen2.npcs.size());
        assertTrue("the intro scrolls", (Boolean) Game.field(Game.canvas, "subtitleActive"));
        Game.press(Game.KEY0);
        assertFalse("the 0 key skips it", (Boolean) Game.field(Game.canvas, "subtitleActive"));
        Game.waitFor(() -> LabelStore.getSaveLabel(0) == 1);
    }

    @Test
    public void b_arrowsWalkThePlayerAndWallsStopHim() throws Exception {
        // Each arrow stays down until the move shows, then is released. Walking left until x is 16
        // or less, then five more frames, leaves x at exactly 16 because column 0 is a wall.
        int y = GameScreen2.player.pixelY;
        Game.keyDown(Game.UP);
        Game.waitFor(() -> GameScreen2.player.pixelY < y);
        Game.canvas.keyReleased(Game.UP);
        assertEquals(0, GameScreen2.player.direction);
        Game.keyDown(Game.LEFT);
        Game.waitFor(() -> GameScreen2.player.pixelX <= 16);
        Game.frames(5);
        Game.canvas.keyReleased(Game.LEFT);
        assertEquals("stopped by the wall in column 0", 16, GameScreen2.player.pixelX);
        assertTrue(GameScreen2.isWalkable(16, 100) && !GameScreen2.isWalkable(8, 100) && !GameScreen2.isWalkable(120, 1000));
    }

    @Test
    public void c_talkingShowsTheDialogAndTheChoiceChangesWhatComesNext() throws Exception {
        // After the elder's first text, dialogMode 3 offers a choice followed by more text, and
        // fire takes the first option. That choice sets label 1 to 1 and turns the elder to
        // direction 1, and talking again gives other text because of the label.
        faceAndTalk(120, 111, 0);
        assertTrue(dialogText().contains("\u5e74\u8f7b\u4eba"));
        BaseActor elder = (BaseActor) GameScreen2.findById(1, GameScreen2.npcs);
        closeSay();
        assertEquals("select and say", 3, DialogBox.dialogMode);
        Game.press(Game.FIRE);
        assertTrue(dialogText().contains("\u592a\u597d\u4e86"));
        closeSay();
        assertEquals(1, LabelStore.getLabel(1));
        assertEquals(1, elder.direction);
        faceAndTalk(120, 111, 0);
        assertTrue("the label changes the talk", dialogText().contains("\u91ce\u72fc"));
        closeSay();
        assertFalse((Boolean) Game.field(MainCanvas.mapScreen, "talking"));
    }

    /**
     * The sage at (168,143), faced with direction 3, shows a choice list (dialogMode 2); option is
     * the number of down presses before fire, so 0 is the first entry.
     */
    static void askSage(int option) throws Exception {
        faceAndTalk(168, 143, 3);
        Game.waitFor(() -> DialogBox.open && DialogBox.dialogMode == 2);
        for (int i = 0; i < option; i++) Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }

    @Test
    public void d_subtitlesScrollAndGiveControlBack() throws Exception {
        // Option 0 starts a subtitle, which ends by itself and hands control back when talking
        // stops.
        askSage(0);
        assertTrue((Boolean) Game.field(Game.canvas, "subtitleActive"));
        Game.waitFor(() -> !(Boolean) Game.field(Game.canvas, "subtitleActive"));
        Game.waitFor(() -> !(Boolean) Game.field(MainCanvas.mapScreen, "talking"));
    }

    @Test
    public void e_randomNumGoesIntoALabelAndTheCueAnswersAKey() throws Exception {
        // Option 2 stores a random number from 1 to 3 in label 2 and shows a cue; fire after ten
        // frames answers it and the script ends.
        askSage(2);
        Game.waitFor(() -> MainCanvas.sayActive);
        int label = LabelStore.getLabel(2);
        assertTrue(label >= 1 && label <= 3);
        Game.frames(10);
        Game.press(Game.FIRE);
        assertFalse(MainCanvas.sayActive);
        Game.waitFor(() -> !(Boolean) Game.field(MainCanvas.mapScreen, "talking"));
    }

    @Test
    public void f_clearScriptEmptiesTheStack() throws Exception {
        // Option 3 clears the script stack, so the talk ends with no further key.
        askSage(3);
        Game.waitFor(() -> !(Boolean) Game.field(MainCanvas.mapScreen, "talking"));
    }

    @Test
    public void g_theEffectFreezesTheGameThenTheScriptGoesOn() throws Exception {
        // Option 1 starts a fade. Once it stops, an up key held for five frames moves nothing. A
        // cue then appears with fading on again, and fire lets the script finish.
        askSage(1);
        Game.waitFor(() -> !FadeEffect.fading);
        int y = GameScreen2.player.pixelY;
        Game.keyDown(Game.UP);
        Game.frames(5);
        Game.canvas.keyReleased(Game.UP);
        assertEquals("frozen", y, GameScreen2.player.pixelY);
        Game.waitFor(() -> MainCanvas.sayActive);
        assertTrue(FadeEffect.fading);
        Game.frames(10);
        Game.press(Game.FIRE);
        Game.waitFor(() -> !(Boolean) Game.field(MainCanvas.mapScreen, "talking"));
    }

    @Test
    public void h_hidingPausesAndAKeyResumes() throws Exception {
        // hideNotify pauses the MIDlet and shows a cue; a fire press twenty frames later resumes
        // it and closes the cue.
        Game.canvas.hideNotify();
        assertTrue(basic.BeginMidlet.paused);
        assertTrue(MainCanvas.sayActive);
        Game.frames(20);
        Game.press(Game.FIRE);
        assertFalse(basic.BeginMidlet.paused);
        assertFalse(MainCanvas.sayActive);
    }
}
