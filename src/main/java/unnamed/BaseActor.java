package unnamed;

/**
 * An actor on the map: the player, an enemy (both Fighter) or an NPC. Actions come in groups of
 * four, one per facing (down, left, up, right); idle is group 4, walking group 0.
 */
public class BaseActor extends Sprite {
    /** Action offset within a group by direction 0 up, 1 down, 2 left, 3 right. */
    static final byte[] FACING = {2, 0, 1, 3};
    public short id;
    public String talkLabel;
    public byte homeDirection = 1;
    public short strength;
    public short skillRange;
    public short homeX, homeY;
    public short effectOffset;
    public int fixedY;
    public int animDelay;
    public int statK;
    public boolean isStatic;
    public boolean hidden;
    public ActionDriver hitEffect;
    public int rangeX = 30, rangeY = 20;
    public short attack, crit, defense, magic, speed;

    public BaseActor(GameScreen2 data) {
        super(data);
    }

    public void playAction(int action) {
        setAction(action);
    }

    public void draw(int screenX, int screenY) {
        moveTo(screenX, screenY);
    }

    /** Back to standing still, facing where it faces. */
    public void setIdle(boolean idle) {
        animFrame = 0;
        if (driver != null) playAction(4 + FACING[direction]);
    }

    public void resume(int state) {
        animFrame = (byte) state;
    }

    public int getAction() {
        return driver.getAction();
    }

    /** After a talk: an NPC turns back the way it stood. */
    public void interact(Object arg) {
        if (this != GameScreen2.player) direction = homeDirection;
        setIdle(true);
    }
}
