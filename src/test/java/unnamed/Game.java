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
        // One check decides: a state that holds now may not hold a moment later.
        for (int i = 0; i < 1500; i++) {
            if (c.holds()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * MainCanvas.frameInterval + 20);
    }

    /** Puts a key down while the game loop sleeps between two frames, not while a frame (or opening the music) holds it up. */
    static void keyDown(int key) throws Exception {
        Thread loop = (Thread) field(canvas, "gameThread");
        waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
        canvas.keyPressed(key);
    }

    /** Presses a key and holds it until the screen that takes input has read it, then lets it go. */
    static void press(int key) throws Exception {
        keyDown(key);
        try {
            waitFor(() -> (FlagState.flags & ~1) == 0);
        } finally {
            canvas.keyReleased(key);
        }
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
