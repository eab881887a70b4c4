package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scene of the game. setScreen sets it up, and reset runs after it and again when the last open
 * menu closes. step handles the keys and draws a frame on each pass of the loop, pause and resume
 * follow the canvas being hidden and shown, and dispose runs when another scene replaces it.
 */
public interface Stage {

    void reset();

    void step(int keys);

    void setScreen(GameScreen screen);

    void dispose();

    void render(Graphics g);

    void pause();

    void resume();
    
}
