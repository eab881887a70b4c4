/*
 * Plays one effect animation at the last tapped point; when it reaches its last frame, it halves
 * the health of every idle soldier in the given groups once and then reports itself finished.
 */
package unnamed;

import game.BaseView;
import game.Soldier;

import javax.microedition.lcdui.Graphics;

public final class FadeEffect extends BaseView {
	private Sprite effect = Sprite.findByIndex(Sprite.loadEffects("Effects03"), 0);

	private int x, y;

	private ObjectList[] groups;

	private byte phase;
	private int frame;
	private int tick;

	public FadeEffect(ObjectList[] groups) {
		this.groups = groups;
		frame = 0;
	}

	public final void handleTap(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void update() {
		Sprite currentSprite = null;
		switch (phase) {
		case 0: 
			currentSprite = effect;
			// Damage lands only once, on the update that finds the last frame, because phase then
			// moves to 2 and the switch does nothing after that.
			if (currentSprite.isLastFrame(frame)) {
				for (int i = 0; i < groups.length; i++) {
					for (int j = 0, l = groups[i].size(); j < l; j++) {
						Soldier t = (Soldier)groups[i].get(j);
						if (t.isIdle()) {
							t.setHealth(t.getHealth() * 50 / 100);
						}
					}
				}
				phase = 2;
			}
		}

		if (currentSprite != null) {
			// tick counts from 0 to 7, so the frame advances once every eight updates.
			if (tick++ > 6) {
				tick = 0;
				frame = currentSprite.nextFrame(frame);
			}
		}
	}

	public final boolean isFinished() {
		if (phase == 2)
			return true;
		return false;
	}

	public final void paint(Graphics g) {
		switch (phase) {
		case 0: 
		case 1: 
			effect.drawAt(x, y, g, frame);
		}
	}
}
