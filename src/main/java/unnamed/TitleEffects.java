package unnamed;

import javax.microedition.lcdui.Graphics;

import game.Drawable;

/**
 * The scorching weather of skill 10: four copies of one effect along the bottom of the field, all
 * sharing one frame.
 */
public final class TitleEffects implements Drawable {

    private Sprite effect;
    private int frame;
    private int tick;

    public TitleEffects() {
        effect = Sprite.findByIndex(Sprite.loadEffects("Effects06"), 0);
        frame = 0;
    }

    public final void draw(Graphics g) {
        // The animation advances in draw, so its speed follows the repaint rate, one frame per 8
        // draws.
        if (effect != null && tick++ > 6) {
            tick = 0;
            frame = effect.nextFrame(frame);
        }
        effect.drawAt(0, 245, g, frame);
        effect.drawAt(80, 246, g, frame);
        effect.drawAt(130, 244, g, frame);
        effect.drawAt(170, 246, g, frame);
    }
}
