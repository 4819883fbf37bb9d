package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Scene names to command listeners, the cache of loaded scripts by path, and the contexts that
 * wait for a screen to let them go on.
 */
public class SceneManager {
    private static Hashtable listeners = new Hashtable();
    private static Hashtable scripts = new Hashtable();
    private static Vector waiting = new Vector();

    public static SceneManager create() {
        return new SceneManager();
    }

    public void register(CommandListener listener, String name) {
        listeners.put(name, listener);
    }

    /** Once a frame: resumes every waiting context set back to true, and drops finished ones. */
    public void refresh() {
        for (int i = waiting.size() - 1; i >= 0; i--) {
            Context c = (Context) waiting.elementAt(i);
            if (c.isFinished() || c.isBlocking()) {
                waiting.removeElementAt(i);
                c.run();
            }
        }
    }

    static CommandListener get(String name) {
        return (CommandListener) listeners.get(name);
    }

    public static void preload(String scenePath) {
        getScript(scenePath);
    }

    public static Script getScript(String path) {
        Script s = (Script) scripts.get(path);
        if (s == null) {
            s = new Script();
            scripts.put(path, s);
            s.load(path);
        }
        return s;
    }

    /** "scene.command" goes to the listener of that scene, a bare command to the context's own. */
    static void dispatch(Context ctx, CommandListener own, String command) {
        int dot = command.indexOf('.');
        if (dot < 0) {
            own.onCommand(ctx, command);
        } else {
            ((CommandListener) listeners.get(command.substring(0, dot))).onCommand(ctx, command.substring(dot + 1));
        }
    }

    static void hold(Context ctx) {
        if (!waiting.contains(ctx)) waiting.addElement(ctx);
    }
}
