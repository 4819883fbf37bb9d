/*
 * Keeps a border colour array and a fill colour and hands them to ShapeDrawer.drawPanel; draw
 * passes on neither its Graphics nor its layer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bordered box, drawn as ShapeDrawer.drawPanel draws one.
 */
public class BoxPanel {
    private int[] borderColors;
    private int fillColor;

    public void setColors(int[] borderColors, int fillColor) {
        this.borderColors = borderColors;
        this.fillColor = fillColor;
    }

    public void draw(Graphics g, int x, int y, int w, int h, int layer) {
        ShapeDrawer.drawPanel(x, y, w, h, borderColors, fillColor);
    }
}
