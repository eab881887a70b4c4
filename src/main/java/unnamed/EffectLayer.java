/*
 * Runs a timed area effect centred on the last tapped point. While it is active, each update
 * hit-tests every idle soldier in both group arrays against the effect's current frame and
 * switches each hit soldier to state 2, then advances the animation and the lifetime timer; paint
 * draws the effect only while it is active. handleTap may move the centre at any time, and later
 * updates test against the new spot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.BaseView;
import game.Soldier;

public final class EffectLayer extends BaseView {

    private Sprite effect;
    private ObjectList[] groups;
    private ObjectList[] extraGroups;
    private int offsetX;
    private int offsetY;
    private byte state;
    private int frame;
    private int tick;
    private int timer;

    public EffectLayer(ObjectList[] groups, ObjectList[] extraGroups) {
        // Uses the first sprite of the Effects06 set; state starts at 0, which is active.
        this.effect = Sprite.findByIndex(Sprite.loadEffects("Effects06"), 0);
        this.groups = groups;
        this.extraGroups = extraGroups;
        frame = 0;
    }

    public final void handleTap(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final void update() {
        switch (state) {
            case 0: {
                Soldier soldier;
                int i, j;

                for (i = 0; i < groups.length; i++) {
                    for (j = 0; j < groups[i].size(); j++) {
                        soldier = (Soldier) groups[i].get(j);
                        // Soldiers are tested relative to the effect's centre, and those in groups
                        // are tested 10 pixels higher than those in extraGroups.
                        if (soldier.isIdle()
                                && effect.hitTest(soldier.getX() - offsetX,
                                soldier.getY() - offsetY - 10, frame)) {
                            soldier.setState(2, true);
                        }
                    }
                }

                for (i = 0; i < extraGroups.length; i++) {
                    for (j = 0; j < extraGroups[i].size(); j++) {
                        soldier = (Soldier) extraGroups[i].get(j);
                        if (soldier.isIdle()
                                && effect.hitTest(soldier.getX() - offsetX,
                                soldier.getY() - offsetY, frame)) {
                            soldier.setState(2, true);
                        }
                    }
                }

                // tick is compared before it increments, so the frame advances on every eighth
                // update.
                if (effect != null && tick++ > 6) {
                    tick = 0;
                    frame = effect.nextFrame(frame);
                }

                timer++;
                // After 1200 updates in state 0 it stops hit-testing and painting, and is finished.
                if (timer > 1200) {
                    state = 2;
                }
                break;
            }
        }
    }

    public final boolean isFinished() {
        return state == 2;
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0: {
                effect.drawAt(offsetX, offsetY, g, frame);
                break;
            }
            case 2:
            default:
                break;
        }
    }
}
