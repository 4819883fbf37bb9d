package unnamed;

/**
 * The "temp" scene. The shipped scripts send it no command.
 */
public class EffectScreen implements CommandListener {
    public void onCommand(Context context, String command) {
        System.out.println("temp: no command " + command);
    }
}
