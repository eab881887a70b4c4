/*
 * Draws a black full-screen notice with two centred white lines on every step, and asks the canvas
 * for scene 2 once a nonzero level arrives; the menu and lifecycle callbacks do nothing.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Component;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.Stage;

public final class NoticeScreen implements MenuListener, Stage {

	private GameScreen canvas;
	private Graphics g;
	private int w;
	private int h;

	/**
	 * Must run before step or render, since both use canvas and g.
	 */
	public final void setScreen(GameScreen me) {
		canvas = me;
		g = canvas.getGraphics();
		w = GameScreen.screenWidth;
		h = GameScreen.screenHeight;
	}

	public final void onFire(Component item) {
	}

	public final void onLeftSoftKey(Component item) {
	}

	public final void onRightSoftKey(Component item) {
	}

	/**
	 * Each call clears keys and redraws, even the call that requests scene 2.
	 */
	public final void step(int level) {
		if (level != 0)
			canvas.requestScene((byte) 2);
		canvas.clearKeys();
		render(g);
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void render(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		// Anchor 0|32|1 is BOTTOM|HCENTER; one character's width spaces the lines around the
		// centre, so h=320 and a width of 12 put their bottoms at 148 and 172.
		g.drawString("此版本为游戏评估版本", w >> 1, (h >> 1) - g.getFont().stringWidth("你"), 0 | 32 | 1);
		g.drawString("享受全部游戏请购买完整版本", w >> 1, (h >> 1) + g.getFont().stringWidth("你"), 0 | 32 | 1);
	}

	public final void dispose() {
	}

	public final void reset() {
	}

}
