package unnamed;

/**
 * Told when a screen finishes or answers: the screen's id, what happened, and a value.
 */
public interface ScreenListener {
    void onScreenEvent(int screenId, int action, int extra, String text);
}
