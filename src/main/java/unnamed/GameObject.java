package unnamed;

/**
 * Something lying on the map. moveType 2 (money) or 3 (item) slides it to targetX, targetY after a
 * drop; 0 leaves it still.
 */
public class GameObject extends Sprite {
    public int moveType;

    public GameObject(GameScreen2 data) {
        super(data);
    }

    public void update() {
        if (moveType != 0) {
            pixelX += (targetX - pixelX) / 2;
            pixelY += (targetY - pixelY) / 2;
            if (Math.abs(targetX - pixelX) <= 1 && Math.abs(targetY - pixelY) <= 1) {
                setPixelPosition(targetX, targetY);
                moveType = 0;
            }
        }
    }
}
