/*
 * Shows the defeat image with two consolation lines, uncovered by black bands that open from the
 * middle by 5 pixels per step. step advances the reveal, handles keys and renders last, so each
 * frame shows the current offset. Any nonzero key requests scene 2. setScreen must run first for
 * the engine, graphics and image.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.Stage;

public final class LoseScreen implements MenuListener, Stage {
	
	private GameScreen engine;
	private Graphics graphics;
	private int screenWidth;
	private int screenHeight;
	private Image loseImage;
	private int slideOffset;

	public final void setScreen(GameScreen engine) {
		this.engine = engine;
		this.graphics = engine.getGraphics();
		this.screenWidth = GameScreen.screenWidth;
		this.screenHeight = GameScreen.screenHeight;
		this.loseImage = DrawUtil.loadImage("/background/lose.png");
	}

	public final void step(int key) {
		this.slideOffset += 5;
		// The clamp keeps band heights from going negative; at half the height both bands have
		// height 0.
		if(this.slideOffset > (this.screenHeight>>1)){
			this.slideOffset = this.screenHeight>>1;
		}
		if(key != 0){
			this.engine.requestScene((byte)2);
		}
		this.engine.clearKeys();
		this.render(this.graphics);
	}

	public final void render(Graphics graphics) {
		graphics.drawImage(this.loseImage, 59, 0, 0);
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, (this.screenHeight>>1)-this.slideOffset);
		graphics.fillRect(0, (this.screenHeight>>1)+this.slideOffset, this.screenWidth, (this.screenHeight>>1)-this.slideOffset);
		// setColor keeps only the low 24 bits, so -1 gives white.
		graphics.setColor(-1);
		// Two lines are stacked from the bottom: the second has its baseline at height-5, and the
		// first sits 18 pixels higher.
		graphics.drawString("胜败乃兵家常事", this.screenWidth>>1, this.screenHeight-17-6, Graphics.HCENTER|Graphics.BOTTOM);
		graphics.drawString("调整战术再接再厉", this.screenWidth>>1, this.screenHeight-5, Graphics.HCENTER|Graphics.BOTTOM);
	}

	public final void pause() {
		
	}

	public final void resume() {
		
	}

	public final void dispose() {
		
	}

	public final void reset() {
		
	}

	public final void onFire(Component component) {
		
	}

	public final void onLeftSoftKey(Component component) {
		
	}

	public final void onRightSoftKey(Component component) {
		
	}

}
