package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A level-based stage: setLevel and setScreen configure it, and update and render run each frame.
 */
public interface Stage {

    void reset();

    void setLevel(int level);

    void setScreen(GameScreen screen);

    void pause();

    void render(Graphics g);

    void update();

    void isFinished();
    
}
