package unnamed;

import game.BaseView;

import javax.microedition.lcdui.Graphics;

/**
 * The roadblock of skills 7 and 8: it stands by the tap point for about 1200 updates, and
 * BattleScreen holds back the soldiers that reach it on its lane, or on the two lanes that a
 * negative lane stands for.
 */
public final class FlashEffect extends BaseView {
    private Sprite effect;
    private int frameIndex;
    private int tick;
    private int posX;
    private int posY;
    private int age;
    private byte state;
    private int lane;

    public FlashEffect(int lane) {
        this.lane = lane;
        // Uses the sprite named "0" in Effects07, or a mirrored "1" if there is no "0".
        this.effect = Sprite.findByIndex(Sprite.loadEffects("Effects07"), 0);
        this.frameIndex = 0;
    }

    public final void handleTap(int x, int y) {
        if (this.lane < 0) {
            this.posX = x + 15;
            this.posY = y + 38;
        }
        else {
            this.posX = x + 15;
            this.posY = y - 15;
        }
    }

    public final void update() {
        switch (state) {
            case 0: {
                Sprite effect;
                // The check is on the value before the increment, so the frame advances once every
                // 8 updates.
                if ((effect = this.effect) != null && this.tick++ > 6) {
                    this.tick = 0;
                    this.frameIndex = effect.nextFrame(this.frameIndex);
                }
                ++this.age;
                // Finishes after 1201 updates.
                if (this.age > 1200) {
                    this.state = 2;
                    return;
                }
                break;
            }
        }
    }

    public final boolean isFinished() {
        if (this.state == 2) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        switch (state) {
            case 0: {
                this.effect.drawAt(this.posX, this.posY, graphics, this.frameIndex);
                // A negative lane stands for two lanes, so a second copy is drawn 35 pixels lower.
                if (this.lane < 0) {
                    this.effect.drawAt(this.posX, this.posY + 35, graphics, this.frameIndex);
                    return;
                }
                break;
            }
        }
    }

    public final int getLane() {
        return this.lane;
    }

    public final int getX() {
        return this.posX;
    }
}
