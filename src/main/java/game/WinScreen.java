/*
 * Plays the victory sequence. slideOffset rises by 5 per step as a delay, then three red lines
 * rise one after another below the win image. Keys are cleared each step and otherwise ignored.
 * render counts frames and requests scene 2 once, on exactly the 500th render.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.Stage;

public final class WinScreen implements MenuListener, Stage {
	
	private GameScreen engine;
	private Graphics graphics;
	private int screenWidth;
	private int screenHeight;
	private Image winImage;
	private int slideOffset;
	private int textY;
	private int lineIndex;
	private String[] lines;
	/**
	 * step increments this only after the delay ends, and render resets it at 2, so the text moves
	 * on every second step.
	 */
	private int tick;
	private int elapsedFrames;
	
	public WinScreen() {
		String line1 = "神州焦土，九州归一";
		String line2 = "然天下之事，过往烟云";
		String line3 = "有志者，定成大事";
		this.lines = new String[] {line1,
				line2,
				line3};
	}

	public final void setScreen(GameScreen engine) {
		this.engine = engine;
		this.graphics = engine.getGraphics();
		this.screenWidth = GameScreen.screenWidth;
		this.screenHeight = GameScreen.screenHeight;
		this.textY = this.screenHeight;
		this.winImage = DrawUtil.loadImage("/background/win.png");
	}

	public final void step(int key) {
		this.slideOffset += 5;
		// With height 320 the offset reaches 160 on step 32, and ticking starts on step 33.
		if(this.slideOffset > (this.screenHeight>>1)){
			this.slideOffset = this.screenHeight>>1;
			this.tick++;
		}
		this.engine.clearKeys();
		this.render(this.graphics);
	}

	public final void render(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.drawImage(this.winImage, 59, 0, 0);
		if(this.slideOffset == (this.screenHeight>>1)){
			graphics.setClip(0, this.winImage.getHeight()+5, this.screenWidth, this.screenHeight-this.winImage.getHeight());
			graphics.setColor(255, 0, 0);
			graphics.drawString(this.lines[this.lineIndex], this.screenWidth>>1, this.textY, Graphics.HCENTER|Graphics.TOP);
			if(this.tick == 2){
				this.tick = 0;
				// Every line except the last keeps rising; the last stops once its top reaches
				// height-32.
				if((this.lineIndex != this.lines.length - 1) || (this.textY > (this.screenHeight-32))){
					this.textY--;
				}
				// A line that is not the last is replaced by the next one, which starts again at
				// the bottom, once its top passes above height-60.
				if((this.textY < (this.screenHeight - 60)) && this.lineIndex < (this.lines.length-1)){
					this.lineIndex++;
					this.textY = this.screenHeight;
				}
			}
		}
		this.elapsedFrames++;
		if(this.elapsedFrames == 500){
			this.engine.requestScene((byte)2);
		}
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
