/*
 * Callback through which a script hands named commands to its listener.
 */
package unnamed;

public interface CommandListener {
   void onCommand(Context context, String command);
}
