/*
 * Animates one item dropping onto a target soldier. It falls diagonally until it is within 32
 * pixels above the target, then switches the soldier to state 2, plays the hit animation once and
 * reports done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.Soldier;

public final class FlyingItem {

    private byte state; // 0=falling, 1=impact, 2=done
    private Sprite idleAnim;
    private Sprite hitAnim;
    private int posX;
    private int posY;
    private int frame;
    private int tick;
    private Soldier target;

    public FlyingItem(Soldier target, Sprite idleAnim, Sprite hitAnim) {
        this.target = target;
        posY = 32;
        // Starts at y 32, shifted left by 8/11 of the vertical distance. Example: a target at
        // 100,142 gives (110 << 3) / 11 = 80, so posX is 20.
        posX = target.getX() - ((target.getY() - posY) << 3) / 11;
        this.idleAnim = idleAnim;
        this.hitAnim = hitAnim;
    }

    public final void render(Graphics g) {
        switch (state) {
            case 0: idleAnim.drawAt(posX, posY, g, frame); break;
            case 1: hitAnim.drawAt(posX, posY, g, frame); break;
        }
    }

    public final void advance() {
        switch (state) {
            case 0:
                // The check comes before the move, and impact resets the frame so the hit
                // animation starts from its first frame.
                if (posY > target.getY() - 32) {
                    target.setState(2, true);
                    state = 1;
                    frame = 0;
                    tick = 0;
                } else {
                    posY += 6;
                    posX += 4;
                }
                break;
            case 1:
                if (hitAnim.isLastFrame(frame)) state = 2;
                break;
        }
        if (tick++ > 6) {
            tick = 0;
            Sprite anim = state == 0 ? idleAnim : hitAnim;
            frame = anim.nextFrame(frame);
        }
    }

    public final boolean isDone() {
        return state == 2;
    }
}
