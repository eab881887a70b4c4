/*
 * Declares an abstract view that a caller updates each frame, paints, polls for completion and
 * sends taps to.
 */
package game;

import javax.microedition.lcdui.Graphics;

public abstract class BaseView {
	
	public abstract void update();
	
	public abstract void paint(Graphics graphics);
	
	public abstract boolean isFinished();
	
	public abstract void handleTap(int x, int y);
}
