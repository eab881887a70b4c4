/*
 * Picks a few random soldiers from all the given groups and launches one spark item at each,
 * finishing once every item reports done; taps are ignored.
 */
package unnamed;

import game.BaseView;
import game.Soldier;

import javax.microedition.lcdui.Graphics;

public final class SparkEffect extends BaseView {
	private Sprite spark, smoke;

	private FlyingItem sparks[];
	private byte done;

	public SparkEffect(ObjectList groups[]) {
		ObjectList list = Sprite.loadEffects("Effects05");
		spark = Sprite.findByIndex(list, 0);
		smoke = Sprite.findByIndex(list, 1);

		ObjectList targetList = new ObjectList(); {
			for (int i = 0; i < groups.length; i++) {
				for (int j = 0, l = groups[i].size(); j < l; j++) {
					targetList.add(groups[i].get(j));
				}
			}
		}

		/**
		 * Select a few random targets
		 */
		int targetCount = 3 + DrawUtil.randomInt(4);
		// Removes random soldiers until at most 3 plus randomInt(4) remain; if there are fewer
		// soldiers than that, all are kept.
		while(targetList.size() > targetCount) {
			targetList.removeAt(DrawUtil.randomInt(targetList.size()));
		}

		sparks = new FlyingItem[targetList.size()];
		for (int i = 0; i < targetList.size(); i++) {
			sparks[i] = new FlyingItem((Soldier)targetList.get(i), spark, smoke);
		}
	}

	public final void handleTap(int x, int y) {
	}

	public final void update() {
		boolean finish = true;
		for (int i = 0; i < sparks.length; i++) {
			sparks[i].advance();
			if (!sparks[i].isDone())
				finish = false;
		}

		// With no soldiers the array is empty, and the effect finishes on its first update.
		if (finish) {
			done = 2;
		}
	}

	public final boolean isFinished() {
		if (done == 2) {
			return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < sparks.length; i++) {
			sparks[i].render(g);
		}
	}
}
