package unnamed;

/** Starts the game on MicroEmulator's headless device once per test JVM and plays it by keys. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY0 = 48;
    static MainCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized MainCanvas start() throws Exception {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "basic.BeginMidlet"});
            waitFor(() -> MainCanvas.getInstance() != null);
            canvas = MainCanvas.getInstance();
        }
        return canvas;
    }

    static void waitFor(Condition c) throws Exception {
        for (int i = 0; i < 300 && !c.holds(); i++) Thread.sleep(50);
        if (!c.holds()) throw new AssertionError("timed out");
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * MainCanvas.frameInterval + 20);
    }

    /** Presses and releases a key once the game has taken it (or after half a second). */
    static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        for (int i = 0; i < 25 && (FlagState.flags & ~1) != 0; i++) Thread.sleep(20);
        canvas.keyReleased(key);
        frames(2);
    }

    /** A private field of the game, read as the tests can't otherwise see it. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Starts the game faster than a player sees it and answers the music prompt. */
    static void toMenu(int answer) throws Exception {
        start();
        MainCanvas.frameInterval = 20;
        waitFor(() -> SplashScreen.logoImages != null && field(logo(), "phase").equals((byte) 3));
        press(answer);
        waitFor(() -> menu() != null && showing(menu()));
        frames(5);
    }

    static SplashScreen logo() throws Exception {
        return (SplashScreen) field(canvas, "logoScreen");
    }

    static MainMenu menu() throws Exception {
        return (MainMenu) field(canvas, "menuScreen");
    }

    static boolean showing(BaseScreen screen) {
        return MainCanvas.containsLayer(screen);
    }
}
