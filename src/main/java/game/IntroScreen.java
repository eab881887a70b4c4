/*
 * Shows a centred intro image with a wrapped story paragraph, uncovered by black bands that open
 * from the middle outward by 5 pixels per render. step draws the frame and requests scene 5 on any
 * nonzero key, then clears keys. setScreen must run before step to supply the graphics and the
 * image.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.ObjectList;
import unnamed.Stage;

public final class IntroScreen implements MenuListener, Stage {
	
	private GameScreen engine;
	private int screenWidth;
	private int screenHeight;
	private Graphics graphics;
	private Image introImage;
	private String storyText;
	/**
	 * Half-height of the uncovered middle strip; it grows by 5 per render and is capped at half
	 * the screen height.
	 */
	private int scrollOffset;
	
	public IntroScreen() {
		this.storyText = "天下大乱，七雄并立，风雨飘摇中的周王室已经名不符实，究竟谁能创建新的秩序？只有在战火中寻找答案了。";
	}
	public final void step(int key) {
		render(this.graphics);
		if(key != 0){
			this.engine.requestScene((byte)5);
		}
		this.engine.clearKeys();
	}
	public final void setScreen(GameScreen engine) {
		this.engine = engine;
		this.graphics = engine.getGraphics();
		this.screenWidth = GameScreen.screenWidth;
		this.screenHeight = GameScreen.screenHeight;
		this.introImage = DrawUtil.loadImage("/sword/begain.png");
	}
	public final void render(Graphics graphics) {
		int halfWidth = this.screenWidth>>1;
		int halfHeight = this.screenHeight>>1;
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.drawImage(this.introImage, halfWidth, halfHeight, Graphics.HCENTER|Graphics.VCENTER);
		graphics.setColor(255, 255, 255);
		// The text block is taken as 130 wide, centred, plus a 4-pixel inset; a width of 240 gives
		// x = 4 + 55 = 59.
		int stringX = 4+ (GameScreen.screenWidth - 130 >> 1);
		ObjectList lines = DrawUtil.wrapText(this.storyText, 130);
		int storyTop = (GameScreen.screenHeight - (graphics.getFont().getHeight() * lines.size()))>>1;
		storyTop -= 15;
		for (int index = 0; index < lines.size(); index++) {
			String line = lines.get(index).toString();
			graphics.drawString(line, stringX, storyTop, 0);
			storyTop += graphics.getFont().getHeight() + 10;
		}
		graphics.setColor(0);
		// The two bands leave a strip of 2*scrollOffset open around the middle; height 320 with
		// offset 40 shows rows 120 to 200.
		graphics.fillRect(0, 0, this.screenWidth, halfHeight-this.scrollOffset);
		graphics.fillRect(0, halfHeight+this.scrollOffset, this.screenWidth, halfHeight-this.scrollOffset);
		this.scrollOffset += 5;
		if(this.scrollOffset > halfHeight){
			this.scrollOffset = halfHeight;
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
