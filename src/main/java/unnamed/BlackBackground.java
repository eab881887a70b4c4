/*
 * Paints a full-screen backdrop by tiling one loaded image from the top-left corner across the
 * size stored in GameScreen, so the last column and row of tiles may run past the screen edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.Drawable;

public final class BlackBackground implements Drawable {

    private Image tile;

    public BlackBackground() {
        tile = DrawUtil.loadImage("/black.png");
    }

    public final void draw(Graphics g) {
        for (int x = 0; x < GameScreen.screenWidth; x += tile.getWidth()) {
            for (int y = 0; y < GameScreen.screenHeight; y += tile.getHeight()) {
                g.drawImage(tile, x, y, 0);
            }
        }
    }
}
