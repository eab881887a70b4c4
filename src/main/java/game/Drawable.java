/*
 * Lets an object paint itself onto a supplied MIDP Graphics context.
 */
package game;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    void draw(Graphics g);
}
