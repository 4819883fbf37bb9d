/*
 * Runs the game's single canvas. A game thread loads pending MIDI music, updates the game,
 * repaints and sleeps out the rest of each frame, and it also acts on start and pause requests
 * from BeginMidlet. Screens sit in the shared `layers` vector with index 0 on top, and input
 * reaches them as bits in FlagState.flags, mapped from key codes listed in config.ini. Script
 * commands arrive through onCommand. Commands that show a box, menu, effect, logo or subtitle
 * first mark the calling Context non-blocking and keep it, and a later screen event, fade end or
 * bubble advance calls setBlocking(true) to let that script go on. suspendMap and resumeMap
 * bracket each such display by saving and restoring the enemy patrol flag.
 */
package unnamed;

import basic.BeginMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 主游戏画布（管理场景、输入、渲染、音乐和脚本命令）
public class MainCanvas extends Canvas implements ScreenListener, Runnable, CommandListener {
    // 全局常量
    private final int idLogo = 1001;
    /**
     * Screen ids are matched in onScreenEvent to decide which screen raised an event. An event
     * with idLogoEnd removes and releases the logo screen, while one with idLogo only resumes the
     * logo script.
     */
    private final int idLogoEnd = 1002;
    private final int idMenu = 1101;
    private final int idMap = 1201;
    private final int idSelect = 1301; // DialogBox对话框ID
    private final int idEffect = 1501;
    private final int idDialog = 1560;
    private final int idNote = 1701;
    private final int idNoteBack = 1701;
    /**
     * Target frame length in milliseconds. run sleeps out whatever is left of it, and showMap sets
     * it back to 80.
     */
    public static short frameInterval = 80; // 帧间隔（毫秒）
    private static long frameElapsed, sleepTime;
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    /**
     * The height is cast to byte, so it must fit below 128. Subtitle rows, bubble heights and
     * select rows are all spaced from it.
     */
    public static final byte fontHeight = (byte) smallFont.getHeight();
    /**
     * Measured on one wide CJK glyph, this serves as a per-character width estimate. addSayLine
     * and showConfirm multiply it by the text length to predict wrapped height.
     */
    public static final byte charWidth = (byte) smallFont.stringWidth("宽");

    private static Thread gameThread;
    public static short screenWidth, screenHeight;
    private static MainCanvas instance;
    /**
     * Index 0 is the top layer: pushLayer inserts there, paint draws from the end so index 0 lands
     * last, and only index 0 receives tick().
     */
    private static Vector layers;
    private static SplashScreen logoScreen;
    private static MainMenu menuScreen;
    private static DialogBox dialogBox;
    private static FadeEffect fadeEffect;
    public static GameScreen2 mapScreen;
    public static GameScreen noteScreen;
    public static boolean noteOpen = false;
    private static SceneManager sceneManager;
    /**
     * Holds the script that is waiting on a say box or select menu. The idSelect event resumes it
     * and clears it.
     */
    public static Context pendingScript;
    /**
     * Holds the script that is waiting on a fade effect. paint or the idEffect event resumes it.
     */
    private static Context effectScript;
    private static Context logoScript;
    public static Context buyScript;  // 商店脚本
    private static EffectScreen tempScreen;
    private static LabelStore labelStore;
    /**
     * Holds the `extra` value from the last select event that was not a confirm (action 1).
     * getSelect returns it to scripts.
     */
    public static short selectResult;
    public static boolean musicEnabled = true;
    public static int counter = 0;
    /**
     * showText fills this with wrapped lines.
     */
    public static Vector textBuffer = new Vector();  // 文本缓冲区

    // 字幕系统
    private static boolean subtitleActive, subtitleOver;
    /**
     * The script waiting for the subtitle to finish. paintSubtitles resumes it when the subtitle
     * ends by key or by auto-skip.
     */
    private static Context subtitleScript;
    /**
     * Holds the wrapped lines of the subtitle entry now showing.
     */
    private static Vector subtitleLines;
    private static String[] subtitleText;
    /**
     * subtitleY is the y of the first line and drops 2 px per paint, so the text scrolls upward.
     * subtitleLimit is the clip height passed when each line is drawn.
     */
    private short subtitleY, subtitleLimit;
    private static boolean subtitleAutoSkip;  // 滚动完毕后自动结束
    /**
     * Top of the clip area. Lines above it are cut off, and auto-skip compares the scroll position
     * against it.
     */
    private short subtitleBase;
    /**
     * subtitleIndex picks the entry of subtitleText to lay out. setStart and setOver begin at
     * entry 1, and subtitles uses entry 0.
     */
    private byte subtitleIndex, subtitleStep;

    // 音乐系统
    private static Player musicPlayer;
    public static String musicPath = "";  // 当前音乐路径
    /**
     * Asks the game thread to build a player for musicPath. It does so only while musicVolume is
     * non-zero and no player exists.
     */
    private static boolean musicPending = false;
    /**
     * Starts at 0, and stopMusic(true) sets it back to 0. While it is 0, run creates no player, so
     * setVolume with a non-zero level must come first.
     */
    public static byte musicVolume;  // 音量
    private static VolumeControl volumeControl;
    /**
     * Passed to Player.setLoopCount. playMusic calls in this class pass -1, which MMAPI treats as
     * looping without end.
     */
    private static byte musicLoops;  // 循环次数

    int lastKey = 0;
    /**
     * The GameScreen2.enemyRun value captured by suspendMap and written back by resumeMap.
     */
    public static boolean savedFlag;  // 保存的敌人巡逻标志
    public static boolean hasTarget;  // 是否有NPC目标
    /**
     * The NPC whose say box is open. The value 0 means the player, and any other value is looked
     * up in GameScreen2.npcs.
     */
    public static short targetIndex;
    /**
     * Script resumed by every advanceSay call. It is set only by a toCue command that is not
     * quiet.
     */
    public static Context cueScript;

    public static BoxPanel panel;
    /**
     * Stored in pairs: even indices hold the text, odd indices hold an Integer with its wrapped
     * pixel height, so pair n is at 2n and 2n+1.
     */
    public static Vector sayLines = new Vector();  // 说话气泡文本行
    /**
     * Counts pairs, not vector elements. The text shown is sayLines[sayIndex*2].
     */
    public static byte sayIndex;
    public static boolean sayActive;
    private static short sayWidth = 176;  // 气泡宽度
    static short sayTop = 0;   // 气泡顶部
    static short sayLeft = 0;  // 气泡左边
    int textColor = 0xFFFFFF;  // 文字颜色
    static long sayStartTime;       // 气泡当前阶段开始时间（毫秒）
    static int autoAdvanceMs;    // 自动翻页时间（毫秒）；0=无自动翻页
    /**
     * While BeginMidlet.paused is set, updateGame also decrements this once per frame as a
     * countdown before a key can unpause.
     */
    static int pauseCounter;        // 按键翻页前的最短时间（毫秒）
    public static boolean mapFlagSaved = false;  // 敌人巡逻标志是否已保存

    // 确认弹窗状态
    public static boolean confirmShown;
    /**
     * The type passed to showConfirm, stored as given.
     */
    public static byte confirmType;
    static String confirmText;
    /**
     * Pixel height of the wrapped confirm text. It is computed the same way as in addSayLine.
     */
    static short confirmHeight;

    /**
     * Builds and registers each screen and the dialog box first, then creates layers and sets
     * instance. begin.s runs its main label only after that, because its commands reach those
     * fields.
     */
    public MainCanvas() {
        setFullScreenMode(true);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        // This overrides the measured size, so every layout in this class works from a fixed
        // 240x320 surface.
        screenWidth = 240; screenHeight = 320;
        // Must run before any key event, since keyPressed and keyReleased scan FlagState.values,
        // which only this method allocates.
        loadConfig();
        sceneManager = SceneManager.create();
        sceneManager.register(this, "main");
        // 创建特效屏
        tempScreen = new EffectScreen();
        sceneManager.register(tempScreen, "temp");
        // 创建大地图屏
        mapScreen = new GameScreen2(screenWidth, screenHeight);
        sceneManager.register(mapScreen, "map");
        mapScreen.setScreenId(idMap);
        mapScreen.setListener(this);
        // 创建事件层
        labelStore = new LabelStore();
        sceneManager.register(labelStore, "event");
        // 创建笔记屏
        noteScreen = new GameScreen(screenWidth, screenHeight, this);
        // The note screen keeps its own fixed size, separate from the canvas size.
        noteScreen.setSize(176, 208);
        noteScreen.setScreenId(idNote);
        noteScreen.setListener(this);
        sceneManager.register(noteScreen, "note");
        // 创建菜单屏
        {
            // menuScreen is static. If an earlier canvas already made one, it is kept, and it is
            // not registered a second time.
            if (menuScreen == null) {
                menuScreen = new MainMenu(screenWidth, screenHeight);
                menuScreen.setScreenId(idMenu);
                menuScreen.setListener(this);
                sceneManager.register(menuScreen, "menu");
            }
        }
        // The dialog box is never pushed into layers. paint draws it on its own whenever
        // DialogBox.open is set, above every layer.
        dialogBox = new DialogBox(screenWidth, screenHeight);
        dialogBox.setScreenId(idSelect);
        dialogBox.setListener(this);
        layers = new Vector();
        instance = this;
        initSpriteTable();
        Assets.loadScript("/gamess/begin.s", this).runLabel("main");
        GameScreen2.loadConfig();
    }

    /**
     * Reads 20 key codes under the keys "0" to "19" into FlagState.values, with 0 as the default
     * for each. A key matching slot i later sets flag bit i. Of the feature switches, isSay,
     * isDead and isMinus default to on, and isPacked defaults to off.
     */
    public void loadConfig() {
        ConfigFile cfg = Assets.openConfig("/config.ini");
        int flagCount = 20;
        FlagState.values = new int[flagCount];
        for (int i = flagCount - 1; i > -1; i--) {
            FlagState.values[i] = cfg.getInt(String.valueOf(i), 0);
        }
        ShapeDrawer.sayEnabled = cfg.getInt("isSay", 1) == 1;
        ShapeDrawer.deadEnabled = cfg.getInt("isDead", 1) == 1;
        ShapeDrawer.minusEnabled = cfg.getInt("isMinus", 1) == 1;
        ShapeDrawer.usePacked = cfg.getInt("isPacked", 0) == 1;
        ShapeDrawer.configLoaded = true;
    }

    /**
     * Entries 0 to 2 get 60, 61 and 62, and entries from 3 up count from 14. The last entry is
     * left as it is: with a length of 10, slots 3 to 8 become 14 to 19 and slot 9 is untouched.
     */
    private void initSpriteTable() {
        for (int i = 0; i < 3; i++) ShapeDrawer.charCodes[i] = 60 + i;
        for (int i = 3; i < ShapeDrawer.charCodes.length - 1; i++) {
            ShapeDrawer.charCodes[i] = 14 + (i - 3);
        }
    }

    public static void refreshScene() {
        sceneManager.refresh();
    }

    public static MainCanvas getInstance() {
        return instance;
    }

    /**
     * gameThread is static, so repeated calls never start a second loop.
     */
    public void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public static void showText(String msg) {
        ShapeDrawer.wrapText(msg, smallFont, screenWidth, screenHeight, textBuffer);
    }

    /**
     * Paints in a fixed back-to-front order: black clear, visible layers, say bubble, confirm
     * popup, subtitles, overlay, dialog box, then the fade effect. The fade effect is drawn and
     * advanced only while the map is in mode 1.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(smallFont);
        // 渲染所有可见屏幕层
        // The game thread adds and removes layers; the lock keeps them as they are while painting.
        synchronized (layers) {
            // Walks from the end so that layer 0, the top one, is drawn last.
            for (int i = layers.size() - 1; i >= 0; i--) {
                BaseScreen layer = (BaseScreen) layers.elementAt(i);
                if (layer.visible) layer.render(g);
            }
        }
        paintSay(g);
        paintConfirm(g);
        paintSubtitles(g);
        Assets.drawOverlay(g);
        if (DialogBox.open) {
            dialogBox.render(g);
        }
        if (fadeEffect != null && !FadeEffect.finished && mapScreen.mode == 1) {
            fadeEffect.update();
            fadeEffect.render(g);
            // Once FadeEffect.fading is seen, the waiting effect script is resumed a single time.
            // effectScript is nulled right away, and the map is resumed. The effect object is
            // dropped when done, so the next showPopup builds a new one.
            if (FadeEffect.fading) {
                if (effectScript != null) {
                    effectScript.setBlocking(true);
                    effectScript = null;
                    resumeMap();
                }
                if (fadeEffect.done) fadeEffect = null;
            }
        }
    }

    /**
     * Each paint scrolls the subtitle up 2 px. It ends when flag 2 is consumed, unless
     * subtitleOver is set, or on auto-skip once the block has scrolled past the top. With
     * fontHeight 12 and 5 lines, totalH is 60. In the full-screen layout the base is 20, so it
     * ends when subtitleY + 60 < 32. Starting from 300 that takes 165 paints. Ending resumes the
     * script and clears the lines.
     */
    private void paintSubtitles(Graphics g) {
        if (subtitleActive) {
            boolean skipKey = false;
            if (!subtitleOver) {
                if (FlagState.consumeFlag(2)) skipKey = true;
            }
            subtitleY -= 2;
            int totalH = subtitleLines.size() * fontHeight;
            if (subtitleY + totalH < subtitleBase + fontHeight && subtitleAutoSkip) skipKey = true;
            if (skipKey) {
                if (subtitleScript != null) {
                    subtitleScript.setBlocking(true);
                    subtitleScript = null;
                }
                subtitleActive = false;
                subtitleAutoSkip = false;
                subtitleLines.removeAllElements();
                return;
            }
            // Covers the whole screen before the lines are drawn, so the subtitle hides the layers
            // painted beneath it.
            Assets.drawRect((byte) 1, 0, 0, screenWidth, screenHeight, true, 20, 0, 2000);
            int visibleCount = subtitleLines.size();
            int fadeStartY = subtitleBase + (fontHeight + 1) * 3;
            for (int j = visibleCount - 1; j >= 0; j--) {
                String line = (String) subtitleLines.elementAt(j);
                int lineY = subtitleY + (fontHeight + 1) * j;
                int color;
                if (lineY <= fadeStartY) {
                    int fade = Math.min((fadeStartY - lineY) / 3, 15);
                    color = 0xFFFFFF - 0x111111 * fade;
                } else {
                    color = 0xFFFFFF;
                }
                // Anchor 17 is HCENTER|TOP, so each line is centred on the screen and clipped to
                // the subtitleBase/subtitleLimit band.
                Assets.drawString(line, screenWidth / 2, lineY, 0, subtitleBase, screenWidth, subtitleLimit, 17, color, 2000);
            }
            // The skip hint appears only when a key is allowed to end the subtitle.
            if (!subtitleOver) {
                Assets.drawString("0键跳过", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF, 2000);
            }
        }
    }

    /**
     * Draws the current bubble pair. The panel height is the stored wrapped height plus 10.
     * Without a panel it falls back to a black box one line tall. Text wraps at 170 px and is
     * centred (anchor 17).
     */
    private void paintSay(Graphics g) {
        if (sayActive) {
            if (sayLines.size() <= 0) return;
            if (panel != null) {
                panel.draw(g, sayLeft, sayTop, sayWidth,
                    ((Integer) sayLines.elementAt(sayIndex * 2 + 1)).intValue() + 10, 2000);
            } else {
                g.setColor(0);
                g.fillRect(sayLeft, sayTop, sayWidth, fontHeight + 10);
            }
            ShapeDrawer.drawWrappedText((String) sayLines.elementAt(sayIndex * 2),
                screenWidth / 2, sayTop + 5, 170, 17, textColor);
        }
    }

    /**
     * Step 0 uses the full screen: base 20 and clip height screenHeight-40, which is 280 at a
     * height of 320. Any other step uses the lower half: base 190 and height 110 at 320. In both
     * layouts the text starts scrolling at screenHeight-20.
     */
    private void initSubtitles(int step, String text) {
        if (step == 0) {
            subtitleBase = 20;
            subtitleY = (short) (screenHeight - 20);
            subtitleLimit = (short) (screenHeight - 40);
        } else {
            subtitleBase = (short) (screenHeight / 2 + 30);
            subtitleY = (short) (screenHeight - 20);
            subtitleLimit = (short) (screenHeight / 2 - 50);
        }
        subtitleLines = new Vector();
        ShapeDrawer.wrapLines(text, screenWidth, subtitleLines);
    }

    /**
     * Only records the request. The old player is closed right away, but the new one is built on
     * the game thread in run. A null or empty path, or music switched off in GameScreen, leaves
     * the current state alone.
     */
    public static void playMusic(String path, int loopMode) {
        if (path == null || path.equals("") || !GameScreen.musicOn) return;
        if (musicPlayer != null) {
            try { musicPlayer.close(); musicPlayer = null; }
            catch (Exception e) { e.printStackTrace(); }
        }
        musicPath = path;
        musicLoops = (byte) loopMode;
        musicPending = true;
    }

    /**
     * Restarts a player that stopMusic(false) paused. Errors are swallowed, and with no player it
     * does nothing.
     */
    public static void startMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.setLoopCount(musicLoops);
                musicPlayer.start();
            }
        } catch (Exception e) {}
    }

    /**
     * A level of 0 destroys the player. Otherwise the level is stored, and if no VolumeControl
     * exists yet, musicPending makes run build a player and apply that level.
     */
    public static void setVolume(int vol) {
        if (vol == 0) {
            stopMusic(true);
            return;
        }
        musicVolume = (byte) vol;
        if (volumeControl != null) {
            volumeControl.setLevel(vol);
        } else {
            musicPending = true;
        }
    }

    /**
     * destroy=true closes the player and zeroes musicVolume, so nothing plays again until
     * setVolume is given a non-zero level. destroy=false only stops it, so startMusic can resume
     * it. Both clear any pending request.
     */
    public static void stopMusic(boolean destroy) {
        try {
            if (musicPlayer != null) {
                if (destroy) {
                    musicPlayer.close();
                    musicPlayer = null;
                    volumeControl = null;
                    musicVolume = 0;
                } else {
                    musicPlayer.stop();
                }
            }
        } catch (Exception e) {}
        musicPending = false;
    }

    /**
     * One iteration is one frame: optional music setup, updateGame, repaint, then sleep. For
     * example, with an 80 ms interval and 30 ms of work it sleeps 48 ms; with 79 ms of work the
     * result would be -1 and is clamped to 0, and with 80 ms or more it does not sleep.
     */
    public void run() {
        while (true) {
            long startTime = System.currentTimeMillis();
            try {
                if (musicPending && musicVolume != 0) {
                    if (musicPlayer == null) {
                        InputStream musicStream = this.getClass().getResourceAsStream(musicPath);
                        // If this throws, musicPlayer stays null and musicPending stays set, so
                        // the next frame tries again.
                        musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
                        if (musicPlayer.getState() == Player.UNREALIZED) musicPlayer.realize();
                        if (musicPlayer.getState() == Player.REALIZED) musicPlayer.prefetch();
                        musicPlayer.setLoopCount(musicLoops);
                        musicPlayer.start();
                        // The VolumeControl is fetched after start, and the stored level is
                        // applied to it. setVolume later changes the level through it directly.
                        volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                        if (volumeControl != null) volumeControl.setLevel(musicVolume);
                        musicPending = false;
                    }
                }
            } catch (MediaException e) {} catch (IOException e2) {}
            updateGame();
            repaint();
            frameElapsed = System.currentTimeMillis() - startTime;
            if (frameElapsed < frameInterval) {
                try {
                    sleepTime = frameInterval - frameElapsed - 2;
                    if (sleepTime < 0L) sleepTime = 0L;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e3) { e3.printStackTrace(); }
            }
            // A start request stops music and shows the canvas. `continue` skips this frame's
            // pause check, though a pause already requested hides the canvas straight away.
            if (BeginMidlet.startPending) {
                BeginMidlet.startPending = false;
                stopMusic(true);
                BeginMidlet.getInstance().showCanvas();
                if (BeginMidlet.pausePending) BeginMidlet.getInstance().hideCanvas();
                continue;
            }
            if (BeginMidlet.pausePending) {
                stopMusic(true);
                this.yieldThread();
                BeginMidlet.getInstance().hideCanvas();
            }
        }
    }

    public void keyPressed(int key) {
        FlagState.flags |= 1;
        FlagState.flags &= ~1;
        // Scans from the highest slot down to 1 and sets only the first match. Slot 0 is never
        // matched. For example, a key equal to FlagState.values[6] sets bit 6, value 64.
        for (int i = FlagState.values.length - 1; i > 0; i--) {
            if (FlagState.values[i] == key) {
                FlagState.flags |= (1 << i);
                break;
            }
        }
    }

    /**
     * Records the key, sets bit 0 so a release can be seen, and clears the bit of the first
     * matching slot, scanning down to 1 just as keyPressed does.
     */
    public void keyReleased(int key) {
        lastKey = key;
        FlagState.flags |= 1;
        for (int i = FlagState.values.length - 1; i > 0; i--) {
            if (FlagState.values[i] == key) {
                FlagState.flags &= ~(1 << i);
                break;
            }
        }
    }

    /**
     * While paused, pauseCounter drops each frame. Once it is below zero and a key flag is set,
     * the game unpauses, restarts music, dismisses the pause bubble through advanceSay and clears
     * all flags. When not paused, layers update only while FadeEffect.fading is set, and only
     * layer 0 ticks, and only while it is active and no dialog box is open.
     */
    public void updateGame() {
        if (BeginMidlet.paused) {
            if (--pauseCounter < 0 && FlagState.hasOtherFlags()) {
                BeginMidlet.paused = false;
                startMusic();
                advanceSay();
                FlagState.flags = 0;
            }
            return;
        }
        refreshScene();
        if (FadeEffect.fading) {
            for (int j = layers.size() - 1; j >= 0; j--) {
                BaseScreen screen = (BaseScreen) layers.elementAt(j);
                if (screen.needsUpdate) screen.update();
                if (j == 0 && screen.active && !DialogBox.open) {
                    screen.tick();
                }
            }
        }
        if (sayActive) checkAutoAdvance();
        if (DialogBox.open) {
            dialogBox.updateText();
            dialogBox.tick();
        }
    }

    /**
     * Two ways to advance: a timer after autoAdvanceMs, when it is non-zero, or a key consumed
     * from the FIRE mask (bits 6 and 17) once pauseCounter ms have passed. Either one restarts the
     * phase clock.
     */
    public static void checkAutoAdvance() {
        // If pauseCounter is 0 or less, a timed advance and a FIRE advance can both happen in one
        // frame, because the first one resets sayStartTime and the second check still passes at
        // once.
        if (autoAdvanceMs != 0) {
            if (System.currentTimeMillis() - sayStartTime >= autoAdvanceMs) {
                sayStartTime = System.currentTimeMillis();
                advanceSay();
            }
        }
        if (System.currentTimeMillis() - sayStartTime >= pauseCounter) {
            if (FlagState.consumeFlag(FlagState.FIRE)) {
                sayStartTime = System.currentTimeMillis();
                advanceSay();
            }
        }
    }

    public static void removeLayer(BaseScreen layer) {
        layers.removeElement(layer);
    }

    /**
     * Moves the layer to the top. The removal first means a layer is never listed twice.
     */
    public static void pushLayer(BaseScreen layer) {
        if (layers.contains(layer)) layers.removeElement(layer);
        layers.insertElementAt(layer, 0);
    }

    public static boolean containsLayer(BaseScreen layer) {
        return layers.contains(layer);
    }

    public void yieldThread() {
        Thread.yield();
    }

    /**
     * Reuses the current effect object if one exists. The map is suspended until paint sees the
     * fade end and resumes it.
     */
    public void showPopup(int effectId) {
        if (fadeEffect == null) fadeEffect = new FadeEffect();
        fadeEffect.start(effectId, 8000);
        suspendMap();
    }

    public static void showNote() {
        noteScreen.resetState();
        GameScreen.screenState = 1;
        suspendMap();
        pushLayer(noteScreen);
    }

    /**
     * Arguments are passed to openShop in the same order they arrive.
     */
    public static void showNoteAt(int screenId, int subId, int page) {
        noteScreen.resetState();
        noteScreen.openShop(screenId, subId, page);
        suspendMap();
        pushLayer(noteScreen);
    }

    /**
     * Does nothing while the note screen is already a layer, so opening it again never resets it.
     */
    public static void openNoteMenu() {
        if (!layers.contains(noteScreen)) {
            noteScreen.resetState();
            noteScreen.openNoteList();
            pushLayer(noteScreen);
            suspendMap();
        }
    }

    /**
     * Drops every layer by replacing the vector, not by emptying it.
     */
    public static void clearLayers() {
        layers = new Vector();
    }

    /**
     * Options are comma-separated. The box is as wide as the widest option plus 16, each row is at
     * least 20 px tall, and the block is centred. For example, 3 rows of 20 px on a 320 screen
     * start at y=130. dialogMode 2 marks select mode.
     */
    public void showSelectMenu(String optionsStr) {
        DialogBox.clear();
        String[] opts = ShapeDrawer.split(optionsStr, ',');
        dialogBox.setSize(ShapeDrawer.maxWidth(opts) + 16, Math.max(20, fontHeight + 2));
        dialogBox.setPosition(
            (screenWidth - dialogBox.width) / 2,
            (screenHeight - dialogBox.rowHeight * opts.length) / 2);
        dialogBox.setLines(opts);
        DialogBox.textSpeed = 8;
        DialogBox.dialogMode = 2;
    }

    /**
     * A targetIndex of -1 means no NPC, and the selection event will then not call interact. The
     * box is three lines tall, placed 21 px above the bottom edge or at y=5 when topPos is set.
     * With lineHeight 16 it sits at y=251 and is 64 px tall. The next icon is loaded once and then
     * reused.
     */
    public void showSayBox(String text, int targetIndex, int npcNum, boolean topPos) {
        if (targetIndex != -1) {
            hasTarget = true;
            MainCanvas.targetIndex = (short) targetIndex;
            mapScreen.setNpcLook(MainCanvas.targetIndex, npcNum);
        } else {
            hasTarget = false;
        }
        dialogBox.clearText();
        if (DialogBox.nextIcon == null) {
            DialogBox.nextIcon = Assets.loadSprite(
                "/ui/next.sprite", "/ui/next.png",
                Assets.spriteFlags);
        }
        byte lines = 3;
        int y = screenHeight - DialogBox.lineHeight * lines - 5 - 16;
        if (topPos) y = 5;
        dialogBox.setFrame(4, y, screenWidth - 8, DialogBox.lineHeight * lines + 16, (byte) 3);
        dialogBox.setText(text);
        DialogBox.textSpeed = 8;
        DialogBox.dialogMode = 1;
        GameScreen.cycleDialogOption();
        suspendMap();
    }

    public void showLogo() {
        if (logoScreen == null) {
            logoScreen = new SplashScreen(screenWidth, screenHeight);
            logoScreen.setScreenId(idLogo);
            logoScreen.setListener(this);
        }
        pushLayer(logoScreen);
    }

    /**
     * Marks loading finished, brings the map to the top and sets the 80 ms frame rate back.
     */
    public static void showMap() {
        GameScreen2.loadFinished = true;
        pushLayer(mapScreen);
        frameInterval = 80;
    }

    /**
     * Clears every other layer, so the menu shows alone, and starts the menu track looping.
     */
    public void showMenu(boolean fromLoad) {
        if (menuScreen == null) {
            menuScreen = new MainMenu(screenWidth, screenHeight);
            menuScreen.setScreenId(idMenu);
            menuScreen.setListener(this);
            sceneManager.register(menuScreen, "menu");
        }
        menuScreen.sendCommand("init");
        MainMenu.lastSelect = (short) (screenHeight / 2 - 50);
        playMusic("/music/wc.mid", -1);
        menuScreen.reset();
        clearLayers();
        menuScreen.sliding = false;
        pushLayer(menuScreen);
    }

    /**
     * Routes screen events by id. Select events resume the waiting script. Action 1 then triggers
     * the target's interact, with the player for index 0 or an NPC looked up by id, and any other
     * action stores extra as the selection. Note events remove and reset the note screen: action 1
     * returns to the menu, and action 6 resumes a waiting shop script. Both paths resume the map.
     */
    public void onScreenEvent(int screenId, int action, int extra, String text) {
        if (screenId == idLogo) {
            if (logoScript != null) logoScript.setBlocking(true);
        } else if (screenId == idLogoEnd) {
            if (logoScript != null) { logoScript.setBlocking(true); logoScript = null; }
            removeLayer(logoScreen);
            logoScreen.release();
            logoScreen = null;
        } else if (screenId == idMenu) {
            noteScreen.initFrames();
            if (action == 0) removeLayer(menuScreen);
        } else if (screenId == idSelect) {
            if (pendingScript != null) { pendingScript.setBlocking(true); pendingScript = null; }
            if (action == 1) {
                if (hasTarget) {
                    if (targetIndex == 0) {
                        GameScreen2.player.interact(null);
                    } else {
                        BaseActor npc = (BaseActor) GameScreen2.findById(targetIndex, GameScreen2.npcs);
                        if (npc != null) npc.interact(null);
                    }
                    hasTarget = false;
                }
            } else {
                selectResult = (short) extra;
            }
            resumeMap();
            DialogBox.reset();
        } else if (screenId == idEffect) {
            if (effectScript != null) effectScript.setBlocking(true);
        } else if (screenId == idNote) {
            if (noteOpen) {
                noteOpen = false;
            }
            removeLayer(noteScreen);
            noteScreen.resetGame();
            if (action == 1) showMenu(false);
            else if (action == 6 && buyScript != null) { buyScript.setBlocking(true); buyScript = null; }
            resumeMap();
        }
    }

    /**
     * Resets map, player, items, missions and labels for a new game. It then fills two skill
     * slots.
     */
    public void initGame() {
        mapScreen.clearAll();
        mapScreen.createPlayer();
        GameScreen2.loadConfig();
        Item.reset();
        GameScreen2.missions.removeAllElements();
        GameScreen2.onlyMissions.removeAllElements();
        LabelStore.resetLabels();
        GameScreen2.setSkillSlot(1, 2, 0);
        GameScreen2.setSkillSlot(2, 2, 1);
    }

    /**
     * Dispatches a script command by name. Each branch reads its arguments from ctx in a fixed
     * order, so the reads must match what the script pushed. Queries answer through returnInt or
     * returnBool. Display commands store ctx non-blocking until their screen resumes it. Unknown
     * names are ignored.
     */
    public void onCommand(Context ctx, String cmd) {
        if (cmd.equals("say")) {  // NPC说话（下方）
            if (!ShapeDrawer.sayEnabled) return;
            pendingScript = ctx;
            pendingScript.setBlocking(false);
            // The model is read before the target, but the two are passed to showSayBox in swapped
            // positions (target, then model).
            int model = ctx.readInt();
            int target = ctx.readInt();
            showSayBox(ctx.readString(), target, model, false);
        } else if (cmd.equals("sayUp")) {  // NPC说话（上方）
            if (!ShapeDrawer.sayEnabled) return;
            pendingScript = ctx;
            pendingScript.setBlocking(false);
            int model = ctx.readInt();
            int target = ctx.readInt();
            showSayBox(ctx.readString(), target, model, true);
        } else if (cmd.equals("return")) {
            if (mapScreen != null) mapScreen.endTalk();
        } else if (cmd.equals("showMap")) {
            showMap();
        } else if (cmd.equals("toSelect")) {
            pendingScript = ctx;
            pendingScript.setBlocking(false);
            showSelectMenu(ctx.readString());
            suspendMap();
        } else if (cmd.equals("toSelectSay")) {
            pendingScript = ctx;
            pendingScript.setBlocking(false);
            String options = ctx.readString();
            String sayText = ctx.readString();
            showSelectMenu(options);
            showSayBox(sayText, -1, 0, false);
            // Must follow showSayBox, which sets dialogMode to 1. Mode 3 marks a menu combined
            // with a say box.
            DialogBox.dialogMode = 3;
        } else if (cmd.equals("getSelect")) {
            ctx.returnInt(selectResult);
        } else if (cmd.equals("toEffect")) {
            effectScript = ctx;
            effectScript.setBlocking(false);
            showPopup(ctx.readInt());
        } else if (cmd.equals("clearScript")) {
            ShapeDrawer.clearScript(ctx);
        } else if (cmd.equals("initGame")) {
            initGame();
        } else if (cmd.equals("addSpriteLogo")) {
            int id = ctx.readInt();
            logoScreen.setScreenId(id);
            String sprPath = ctx.readString();
            String imgPath = ctx.readString();
            logoScreen.setPanel(Assets.loadSprite(sprPath, imgPath, false), screenWidth / 2, screenHeight / 2 + 25);
            ctx.setBlocking(false);
            logoScript = ctx;
        } else if (cmd.equals("addImageLogo")) {
            int id = ctx.readInt();
            logoScreen.setScreenId(id);
            int anchor = ctx.readInt();
            String imgPath = ctx.readString();
            logoScreen.setImage(Assets.loadImage(imgPath), screenWidth / 2, screenHeight / 2, anchor);
            ctx.setBlocking(false);
            logoScript = ctx;
        } else if (cmd.equals("addMusicLogo")) {
            int id = ctx.readInt();
            logoScreen.setScreenId(id);
            logoScreen.setConfirmPhase();
            ctx.setBlocking(false);
            logoScript = ctx;
        } else if (cmd.equals("addG")) {
            logoScreen.setScreenId(idLogo);
            logoScreen.loadLogos();
            ctx.setBlocking(false);
            logoScript = ctx;
        } else if (cmd.equals("setLogoBgColor")) {
            // Reads blue, green, then red from the script, and passes them to setBackground in
            // red, green, blue order.
            int blue = ctx.readInt();
            int green = ctx.readInt();
            int red = ctx.readInt();
            logoScreen.setBackground(red, green, blue);
        } else if (cmd.equals("toLogo")) {
            logoScript = ctx;
            showLogo();
        } else if (cmd.equals("toMenu")) {
            // Nulling menuScreen makes showMenu build and register a fresh menu for the new script
            // name.
            menuScreen = null;
            MainMenu.scriptName = ctx.readString();
            showMenu(true);
        } else if (cmd.equals("loadMusic")) {
            playMusic(ctx.readString(), -1);
        } else if (cmd.equals("gameExit")) {
            BeginMidlet.exitGame();
        } else if (cmd.equals("toCue")) {
            // A quiet cue leaves the script running. Otherwise the script waits until advanceSay
            // resumes it.
            boolean quiet = ctx.readBool();
            int delayMs = ctx.readInt();
            int autoMs = ctx.readInt();
            showSayLine(ctx.readString(), autoMs, delayMs);
            if (!quiet) { ctx.setBlocking(false); cueScript = ctx; }
        } else if (cmd.equals("gainProp")) {
            // Reads the count, skips one int, then reads the type and the id. Each copy is added
            // to the bag, or placed on the map if adding fails. It returns how many landed in the
            // bag: for 3 copies with room for 2, it returns 2 and drops 1 on the map.
            int count = ctx.readInt();
            ctx.readInt();
            int type = ctx.readInt();
            Item item = Item.create(ctx.readInt(), type);
            int added = 0;
            for (int i = 0; i < count; i++) {
                if (Item.addCopy(item)) {
                    GameScreen2.onItemChanged(item, true);
                    added++;
                } else {
                    GameScreen.placeOnMap(item);
                }
            }
            ctx.returnInt(added);
        } else if (cmd.equals("removeProp")) {
            int count = ctx.readInt();
            int id = ctx.readInt();
            int type = ctx.readInt();
            for (int i = 0; i < count; i++) Item.removeItem(type, id);
        } else if (cmd.equals("addEquip")) {
            ctx.readInt(); ctx.readInt();
            int type = ctx.readInt();
            Item item = Item.create(ctx.readInt(), type);
            if (!Item.addItem(item)) GameScreen.placeOnMap(item);
        } else if (cmd.equals("addMoney")) {
            Item.addGold(ctx.readInt());
        } else if (cmd.equals("minusMoney")) {
            Item.addGold(-ctx.readInt());
        } else if (cmd.equals("getMoney")) {
            ctx.returnInt(Item.goldTotal);
        } else if (cmd.equals("bagIsFull")) {
            ctx.returnBool(Item.isBagFull());
        } else if (cmd.equals("getPropSurplus")) {
            ctx.returnInt(Item.countEmptySlots());
        } else if (cmd.equals("getPropNum")) {
            int type = ctx.readInt();
            ctx.returnInt(Item.countItems(ctx.readInt(), type));
        } else if (cmd.equals("randomNum")) {
            // The first int read is the maximum, and it is passed as the second argument of
            // randomRange.
            int maxV = ctx.readInt();
            ctx.returnInt(ShapeDrawer.randomRange(ctx.readInt(), maxV));
        } else if (cmd.equals("toBuyMenu")) {
            // The fourth int read goes to showNoteAt first. A purchase leaves no script waiting;
            // otherwise the script waits for note action 6.
            boolean isPurchase = ctx.readBool();
            int subIdx = ctx.readInt();
            int screenId = ctx.readInt();
            showNoteAt(ctx.readInt(), screenId, subIdx);
            if (isPurchase) {
                buyScript = null;
            } else {
                buyScript = ctx; ctx.setBlocking(false);
            }
        } else if (cmd.equals("toNoteMenu")) {
            openNoteMenu();
        } else if (cmd.equals("toDepotMenu") || cmd.equals("addDepot")) {
            // 无操作
        } else if (cmd.equals("isHaveEquip")) {
            // Reads the level, then the kind. It returns true on the first equipped item whose
            // kind and stepX both match, and false when none do.
            int searchLv = ctx.readInt();
            int kind = ctx.readInt();
            for (int i = 0; i < Item.equipped.length; i++) {
                if (Item.equipped[i] != null && Item.equipped[i].kind == kind && Item.equipped[i].stepX == searchLv) {
                    ctx.returnBool(true);
                    return;
                }
            }
            ctx.returnBool(false);
        } else if (cmd.equals("saveProp")) {
            // 无操作
        } else if (cmd.equals("clearProp")) {
            // Starts an empty bag at the current capacity, 2 empty equip slots and zero for every
            // gold counter.
            Item.bag = new Item[Item.capacity];
            Item.equipped = new Item[2];
            Item.goldTotal = 0;
            Item.secondaryGold = 0;
            Item.goldRemainder = 0;
            Item.secondaryGoldRemainder = 0;
        } else if (cmd.equals("enlargeProp")) {
            Item.expandBag(ctx.readInt());
            GameScreen2.saveConfig();
        } else if (cmd.equals("addGameNum")) {
            // Bag rows hold 6 slots each, so 2 rows add 12 extra slots. gridNum and getGameNum
            // divide by 6 to report rows.
            int rows = ctx.readInt();
            Item.extraSlots += rows * 6;
            Item.expandBag(rows);
            GameScreen2.saveConfig();
        } else if (cmd.equals("setMoneyLimit")) {
            // Removes every bag entry of kind 4, then adds the saved gold total back through
            // addGold, so it is redistributed under the new maxStack.
            Item.maxStack = ctx.readInt();
            for (int i = 0; i < Item.capacity; i++) {
                if (Item.bag[i] != null && Item.bag[i].kind == 4) Item.bag[i] = null;
            }
            int saved = Item.goldTotal;
            Item.goldTotal = 0;
            Item.goldRemainder = 0;
            Item.addGold(saved);
            GameScreen2.saveConfig();
        } else if (cmd.equals("getMoneyLimit")) {
            ctx.returnInt(Item.maxStack);
        } else if (cmd.equals("setStart")) {
            // Strings are read in reverse, so the first one read fills the last slot. Display
            // starts at entry 1 with the lower-half layout, so count must be at least 2. Without
            // auto-skip, only key flag 2 ends it.
            int count = ctx.readInt();
            subtitleText = new String[count];
            for (int i = count - 1; i >= 0; i--) subtitleText[i] = ctx.readString();
            subtitleStep = 4;
            subtitleIndex = 1;
            initSubtitles(subtitleIndex, subtitleText[subtitleIndex]);
            subtitleActive = true;
            subtitleOver = false;
            subtitleScript = ctx;
            subtitleScript.setBlocking(false);
        } else if (cmd.equals("subtitles")) {
            // A single full-screen subtitle that also ends on its own once it has scrolled off.
            subtitleText = new String[1];
            subtitleText[0] = ctx.readString();
            subtitleIndex = 0;
            initSubtitles(0, subtitleText[0]);
            subtitleActive = true;
            subtitleOver = false;
            subtitleAutoSkip = true;
            subtitleScript = ctx;
            subtitleScript.setBlocking(false);
        } else if (cmd.equals("setOver")) {
            int count = ctx.readInt();
            subtitleText = new String[count];
            for (int i = count - 1; i >= 0; i--) subtitleText[i] = ctx.readString();
            // subtitleOver hides the skip hint and stops a key from ending the subtitle.
            subtitleOver = true;
            subtitleIndex = 1;
            initSubtitles(subtitleIndex, subtitleText[subtitleIndex]);
            subtitleActive = true;
            subtitleScript = ctx;
            subtitleScript.setBlocking(false);
        } else if (cmd.equals("gridNum")) {
            ctx.returnInt(Item.capacity / 6);
        } else if (cmd.equals("getGameNum")) {
            ctx.returnInt(Item.extraSlots / 6);
        } else if (cmd.equals("setMoneyMultiple")) {
            Item.moneyMultiple = (byte) ctx.readInt();
            GameScreen2.saveConfig();
        } else if (cmd.equals("setExpMultiple")) {
            Item.expMultiple = (byte) ctx.readInt();
            GameScreen2.saveConfig();
        } else if (cmd.equals("getMoneyMultiple")) {
            ctx.returnInt(Item.moneyMultiple);
        } else if (cmd.equals("getExpMultiple")) {
            ctx.returnInt(Item.expMultiple);
        } else if (cmd.equals("setDropMultiple")) {
            Item.dropMultiple = (byte) ctx.readInt();
            GameScreen2.saveConfig();
        } else if (cmd.equals("getDropMultiple")) {
            ctx.returnInt(Item.dropMultiple);
        } else if (cmd.equals("getMoneyMax")) {
            ctx.returnInt(Item.maxGold);
        } else if (cmd.equals("getEquipMax")) {
            ctx.returnBool(Item.equipMax);
        } else if (cmd.equals("setEquipMax")) {
            Item.equipMax = ctx.readBool();
            GameScreen2.saveConfig();
        } else if (cmd.equals("getMinMoney")) {
            ctx.returnInt(Item.goldRemainder);
        } else if (cmd.equals("getRevert")) {
            ctx.returnBool(Item.revert);
        } else if (cmd.equals("setRevert")) {
            Item.revert = ctx.readBool();
            GameScreen2.saveConfig();
        } else if (cmd.equals("getNum")) {
            ctx.returnInt(99999);
        } else if (cmd.equals("getModel")) {
            // 无操作
        } else if (cmd.equals("isChuMo")) {
            ctx.returnBool(false);
        }
    }

    // 显示说话气泡文字
    public static void showSayLine(String text, int autoMs, int nCount) {
        if (sayLines.size() > 1 && ((String) sayLines.elementAt(sayLines.size() - 2)).equals(text))
            return;

        sayActive = true;
        addSayLine(text);
        sayStartTime = System.currentTimeMillis();
        autoAdvanceMs = autoMs;
        pauseCounter = nCount;
    }

    // 推进气泡到下一个文本块，或如果是最后一个则隐藏气泡
    public static void advanceSay() {
        sayIndex++;
        if (sayIndex >= sayLines.size() / 2) {
            sayActive = false;
            sayIndex = 0;
            sayLines.removeAllElements();
        }
        if (cueScript != null)
            cueScript.setBlocking(true);
    }

    // 添加气泡文字段，包含布局计算
    public static void addSayLine(String text) {
        sayTop = (short) (screenHeight / 2 - 24);
        sayLeft = (short) ((screenWidth - sayWidth) / 2);
        if (panel == null) {
            panel = new BoxPanel();
            panel.setColors(new int[]{7346184, 16312424, 4194304}, 10902350);
        }
        sayLines.addElement(text);
        int pixelWidth = charWidth * text.length();
        sayLines.addElement(new Integer(
            (pixelWidth / 170 + (pixelWidth % 170 == 0 ? 0 : 1)) * (fontHeight + 1)));
    }

    // 保存并禁用敌人巡逻
    public static void suspendMap() {
        if (!mapFlagSaved) {
            savedFlag = GameScreen2.enemyRun;
            GameScreen2.enemyRun = false;
            mapFlagSaved = true;
        }
    }

    // 恢复保存的敌人巡逻标志
    public static void resumeMap() {
        if (mapFlagSaved) {
            GameScreen2.enemyRun = savedFlag;
            mapFlagSaved = false;
        }
    }

    // 显示确认弹窗，暂停敌人
    public static void showConfirm(String text, int type) {
        sayTop = (short) (screenHeight / 2 - 24);
        sayLeft = (short) ((screenWidth - sayWidth) / 2);
        if (panel == null) {
            panel = new BoxPanel();
            panel.setColors(new int[]{7346184, 16312424, 4194304}, 10902350);
        }
        confirmText = text;
        int pixelWidth = charWidth * text.length();
        confirmHeight = (short) ((pixelWidth / 170 + (pixelWidth % 170 == 0 ? 0 : 1)) * (fontHeight + 1));
        confirmShown = true;
        confirmType = (byte) type;
        suspendMap();
    }

    // 隐藏确认弹窗，可选恢复敌人
    public static void hideConfirm(boolean resume) {
        confirmShown = false;
        confirmText = null;
        if (resume) resumeMap();
    }

    // 绘制确认弹窗
    public static void paintConfirm(Graphics g) {
        if (!confirmShown) return;
        int panelH = confirmHeight + 10 + fontHeight + 4;
        if (panel != null) {
            panel.draw(g, sayLeft, sayTop, sayWidth, panelH, 2000);
        }
        ShapeDrawer.drawWrappedText(confirmText, screenWidth / 2, sayTop + 5, 170, 17, 0xFFFFFF);
        Assets.drawString("确定", sayLeft + 5, sayTop + panelH - 3, Graphics.LEFT | Graphics.BOTTOM, 0xFFFFFF, 2000);
        Assets.drawString("取消", sayLeft + sayWidth - 5, sayTop + panelH - 3, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF, 2000);
    }

    public void resumeGame() {}

    /**
     * Does nothing during an SMS call or when already paused. It clears input and the bubble
     * pages, then shows a pause bubble. pauseCounter then holds the frame count that updateGame
     * waits through before a key can unpause.
     */
    public void pauseGame() {
        if (GameScreen.smsCall != null || BeginMidlet.paused) return;
        FlagState.flags = 0;
        BeginMidlet.paused = true;
        sayIndex = 0;
        sayLines.removeAllElements();
        showSayLine("暂停", 0, 16);
        showSayLine("暂停", 0, 5);
        stopMusic(false);
    }

    /**
     * resumeGame is empty, so a pause started by hideNotify ends only through a key press in
     * updateGame.
     */
    public void showNotify() { resumeGame(); }
    public void hideNotify() { pauseGame(); }
}
