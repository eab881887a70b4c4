/*
 * A skill effect that sweeps down from the tapped x at height 80, sending each idle soldier it
 * touches into state 2, then plays a closing animation and reports itself finished. update moves
 * through the phases (0 sweep, 1 closing animation, 2 done), and paint draws the current phase's
 * sprite at the shared position. handleTap sets that position, so without it the sweep starts at
 * (0, 0).
 */
package unnamed;

import game.BaseView;
import game.Soldier;

import javax.microedition.lcdui.Graphics;

public final class SweepEffect extends BaseView {
    private Sprite introEffect;
    private Sprite loopEffect;
    private int frameIndex;
    private int tick;
    private byte phase;
    private int posX;
    private int posY;
    /**
     * Soldier lists checked on every sweep step.
     */
    private ObjectList[] groups;

    public SweepEffect(ObjectList[] groups) {
        final ObjectList effects = Sprite.loadEffects("Effects01");
        this.introEffect = Sprite.findByIndex(effects, 0);
        this.loopEffect = Sprite.findByIndex(effects, 1);
        this.groups = groups;
        this.frameIndex = 0;
    }

    public final void handleTap(int x, int y) {
        this.posX = x;
        this.posY = 80;
    }

    public final void update() {
        Sprite sprite = null;
        switch (this.phase) {
            case 0: {
                for (int i = 0; i < this.groups.length; ++i) {
                    for (int j = 0; j < this.groups[i].size(); ++j) {
                        Soldier soldier;
                        // The soldier's offset from (posX, posY + 32) is tested against the intro
                        // sprite's box for its current frame. The break stops after the first hit,
                        // so at most one soldier per group is struck each update.
                        if ((soldier = (Soldier)this.groups[i].get(j)).isIdle() && this.introEffect.hitTest(soldier.getX() - this.posX, soldier.getY() - this.posY - 32, this.frameIndex)) {
                            soldier.setState(2, true);
                            break;
                        }
                    }
                }
                // Moves 3 pixels per update; with a 320-pixel screen it goes from 80 to 278 in 66
                // updates before the closing phase starts.
                this.posY += 3;
                if (this.posY >= GameScreen.screenHeight - 42) {
                    this.phase = 1;
                }
                sprite = this.introEffect;
                break;
            }
            case 1: {
                // frameIndex carries over from the sweep, so phase 1 ends at once if it already
                // reaches the loop sprite's last frame.
                if (this.loopEffect.isLastFrame(this.frameIndex)) {
                    this.phase = 2;
                    break;
                }
                sprite = this.loopEffect;
                break;
            }
        }
        // The frame advances once every 8 updates: tick counts 0 to 7, and only the check made at
        // 7 passes.
        if (sprite != null && this.tick++ > 6) {
            this.tick = 0;
            this.frameIndex = sprite.nextFrame(this.frameIndex);
        }
    }

    public final boolean isFinished() {
        if (this.phase == 2) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        switch (this.phase) {
            case 0: {
                this.introEffect.drawAt(this.posX, this.posY, graphics, this.frameIndex);
                break;
            }
            case 1: {
                this.loopEffect.drawAt(this.posX, this.posY, graphics, this.frameIndex);
                break;
            }
        }
    }
}
