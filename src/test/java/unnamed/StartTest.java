/*
 * Starts the whole game and follows it from the config read and the logos to the main menu. Along
 * the way it checks the key mapping, the music prompt, the loaded logo images and the menu
 * entries. Game.waitFor polls between steps because the game moves on by itself.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsLogosAsksForMusicAndReachesTheMenu() throws Exception {
        Game.start();
        // FlagState.values is filled during start, so it can be read as soon as Game.start
        // returns.
        assertEquals("config.ini maps fire", -5, FlagState.values[17]);
        assertEquals("and the right soft key", -7, FlagState.values[19]);
        assertTrue(ShapeDrawer.sayEnabled);
        MainCanvas.frameInterval = 20;
        // The test waits for phase 3 before pressing RIGHT_SOFT, and the next assert shows that
        // press set the music volume to 50.
        Game.waitFor(() -> Game.field(Game.logo(), "phase").equals((byte) 3));
        SplashScreen logo = Game.logo();
        Game.press(Game.RIGHT_SOFT);
        assertEquals("yes to music", 50, MainCanvas.musicVolume);
        // the script goes on to the logo steps; steps 1 and 2 draw the third and fourth picture
        for (int step = 1; step <= 2; step++) {
            final int s = step;
            Game.waitFor(() -> logo.logoStep == s);
            // Paint is called by hand on an off-screen 240 by 320 image, so no display is needed.
            // The check below needs what these paints load.
            logo.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        }
        for (int i = 0; i < 4; i++) assertNotNull(SplashScreen.logoImages[i]);
        Game.waitFor(() -> Game.menu() != null && Game.showing(Game.menu()));
        // musicPath is checked only once the menu is showing.
        assertEquals("/music/wc.mid", MainCanvas.musicPath);
        assertArrayEquals(new String[] {"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u97f3\u4e50\u8bbe\u7f6e",
                "\u66f4\u591a\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"}, (String[]) Game.field(Game.menu(), "menuItems"));
    }
}
