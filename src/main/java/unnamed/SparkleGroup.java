/*
 * Picks a random handful of soldiers from all groups and runs a SlideBanner with the two Effects02
 * sprites for each. update steps every banner, and the group is finished once all of them report
 * finished; taps are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.BaseView;
import game.Soldier;

public final class SparkleGroup extends BaseView {

    private Sprite sparkleAnim;
    private Sprite glowAnim;
    private SlideBanner[] sparks;
    private byte state;

    public SparkleGroup(ObjectList[] groups) {
        ObjectList effects = Sprite.loadEffects("Effects02");
        sparkleAnim = Sprite.findByIndex(effects, 0);
        glowAnim = Sprite.findByIndex(effects, 1);

        ObjectList pool = new ObjectList();
        for (int i = 0; i < groups.length; i++) {
            for (int j = 0; j < groups[i].size(); j++) {
                pool.add(groups[i].get(j));
            }
        }

        // Keeps 3 to 6 soldiers, dropping random ones until the pool fits. With fewer soldiers all
        // of them stay, and with none the first update finishes the group.
        int count = DrawUtil.randomInt(4) + 3;
        while (pool.size() > count) {
            pool.removeAt(DrawUtil.randomInt(pool.size()));
        }

        sparks = new SlideBanner[pool.size()];
        for (int i = 0; i < pool.size(); i++) {
            sparks[i] = new SlideBanner((Soldier) pool.get(i), sparkleAnim, glowAnim);
        }
    }

    public final void update() {
        boolean done = true;
        for (int i = 0; i < sparks.length; i++) {
            sparks[i].update();
            if (!sparks[i].isFinished()) done = false;
        }
        if (done) state = 2;
    }

    public final boolean isFinished() {
        return state == 2;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < sparks.length; i++) {
            sparks[i].render(g);
        }
    }

    public final void handleTap(int x, int y) {
    }
}
