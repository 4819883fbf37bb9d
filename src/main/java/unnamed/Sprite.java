/*
 * Holds one actor's position, motion fields and animation settings, and hands the animation work
 * to an ActionDriver. update advances the driver and starts a queued action once the current one
 * has finished; moveTo and playEffect draw through the same driver. setAction and getMaxCount use
 * the driver without a null check, so it has to be set before they are called.
 */
package unnamed;

public class Sprite {
    public boolean active;
    public short pixelX;
    public short pixelY;
    public short speedX;
    public short speedY;
    public short stepX;
    public byte direction;
    public byte animFrame;
    public byte lastAction;
    public short targetX;
    public short targetY;
    public GameScreen2 gameData;
    public ActionDriver driver;
    public byte stepCount;
    public short startX;
    public short startY;
    public short timer;
    public boolean flipped;
    public boolean loop = true;
    public byte maxFrames;
    public byte frameRate;
    public boolean hasTarget;
    public short effectId;
    public byte pendingAction;
    public byte offsetY;
    public byte priority;
    public int boxWidth;
    public int boxHeight;

    /**
     * -1 marks no last action, no effect and no queued action; update compares pendingAction with
     * -1.
     */
    public Sprite(GameScreen2 gameData) {
        this.lastAction = -1;
        this.maxFrames = 6;
        this.frameRate = 6;
        this.effectId = -1;
        this.pendingAction = -1;
        this.gameData = gameData;
    }

    public void setPixelPosition(int x, int y) {
        this.pixelX = (short)x;
        this.pixelY = (short)y;
    }

    /**
     * Column for 16 px tiles, e.g. pixelX 35 gives 2; Java division truncates, so -5 also gives 0.
     */
    public int getColumn() {
        return this.pixelX / 16;
    }

    public int getRow() {
        return this.pixelY / 16;
    }

    public int getMaxCount() {
        return this.driver.frameCount();
    }

    public void setAction(int actionId) {
        // Ids beyond the driver's action count are logged and ignored, and the current action
        // keeps running.
        if (actionId >= this.driver.actionCount()) {
            System.out.println("\u52a8\u4f5c\u8bbe\u7f6e\u9519\u8bef  " + this + " " + actionId);
        } else {
            this.driver.setAction(actionId);
        }
    }

    public void update() {
        if (this.driver != null) {
            this.driver.update();
            // a queued action starts once the current one has finished
            if (this.pendingAction != -1 && this.driver.isFinished()) {
                this.driver.setAction(this.pendingAction);
                this.pendingAction = -1;
            }
        }
    }

    public void moveTo(int x, int y) {
        if (driver != null) {
            // offsetY shifts the drawing without moving pixelY; with hasTarget set, effectId is
            // passed to the draw as well.
            if (hasTarget) {
                driver.draw(x, y + offsetY, effectId);
            } else {
                driver.draw(x, y + offsetY);
            }
        }
    }

    public void playEffect(int effectId, int x, int y) {
        if (driver != null) {
            driver.draw(x, y, effectId);
        }
    }

    public void setPriority(int priority) {
        this.priority = (byte)priority;
    }
}
