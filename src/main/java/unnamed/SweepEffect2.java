/*
 * Sweeps a sprite rightward along the row of the tap, putting the idle soldiers it touches into
 * state 2. It then plays a flash sprite once near the right edge and finishes.
 */
package unnamed;

import game.BaseView;
import game.Soldier;

import javax.microedition.lcdui.Graphics;

public final class SweepEffect2 extends BaseView {
	private Sprite sweepSprite,
					flashSprite;

	private int x, y;

	private ObjectList[] groups;

	private byte phase;
	private int frame;
	private int tick;

	public SweepEffect2(ObjectList[] groups) {
		ObjectList list = Sprite.loadEffects("Effects04");
		sweepSprite = Sprite.findByIndex(list, 13);
		flashSprite = Sprite.findByIndex(list, 17);
		this.groups = groups;
		frame = 0;
	}

	public final void handleTap(int x, int y) {
		// The sweep always starts at x 10, whatever the tap's x.
		this.x = 10;
		this.y = y - 10;
	}

	public final void update() {
		Sprite currentSprite = null;
		switch (phase) {
		case 0: 
			currentSprite = sweepSprite;
			int hurtOffset = 10;
			for (int i = 0; i < groups.length; i++) {
				for (int j = 0, l = groups[i].size(); j < l; j++) {
					Soldier t = (Soldier)groups[i].get(j);
					if (! t.isIdle())
						continue;
					// break leaves only the inner loop, so at most one soldier per group is hit on
					// each update.
					if (sweepSprite.hitTest(t.getX() - x, t.getY() - y - hurtOffset, frame)) {
						t.setState(2, true);
						break;
					}
				}
			}
			x += 5;
			// Moving 5 pixels at a time from 10, a 240-pixel screen reaches x 220 and switches to
			// the flash after 42 updates.
			if (x >= GameScreen.screenWidth - 20) {
				phase = 1;
			}
			break;
		case 1: 
			currentSprite = flashSprite;
			if (currentSprite.isLastFrame(frame)) {
				phase = 2;
				currentSprite = null;
			}
		}

		if (currentSprite != null) {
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
			sweepSprite.drawAt(x, y, g, frame);
			break;
		case 1: 
			flashSprite.drawAt(x, y, g, frame);
			break;
		}
	}
}
