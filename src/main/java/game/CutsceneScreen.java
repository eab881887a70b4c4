/*
 * Plays a two-phase cutscene, one frame per step: the background and an animated leader scroll
 * down to rest, then after 70 frames at rest a cropped background with a fight animation plays.
 * step renders before it advances scrollY, and render drives the animations. A nonzero key or the
 * fight's last frame requests scene 2. setScreen must run first, because it supplies the engine,
 * graphics, image and sprites.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Component;
import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.MenuListener;
import unnamed.Sprite;
import unnamed.Stage;

public final class CutsceneScreen implements MenuListener, Stage {
	
	private GameScreen engine;
	private Graphics graphics;
	private int screenWidth;
	private int screenHeight;
	private Image backgroundImage;
	private int scrollY;
	private Sprite leaderSprite;
	private Sprite fightSprite;
	/**
	 * Shared by both sprites and not reset when the phase changes.
	 */
	private int frameIndex;
	private int tick;
	private int elapsedFrames;
	
	public CutsceneScreen() {
		// Starts 220 pixels above the top; at 1 per step the background comes to rest after 220
		// steps.
		this.scrollY = -220;
	}

	public final void setScreen(GameScreen engine) {
		this.engine = engine;
		this.graphics = engine.getGraphics();
		this.screenWidth = GameScreen.screenWidth;
		this.screenHeight = GameScreen.screenHeight;
		this.backgroundImage = DrawUtil.loadImage("/background/cgBackground.png");
		this.leaderSprite = Sprite.findByIndex(Sprite.loadEffects("leader01"), 0);
		this.fightSprite = Sprite.findByIndex(Sprite.loadEffects("fight"), 0);
		this.frameIndex = 0;
	}

	public final void step(int key) {
		this.render(this.graphics);
		if(key != 0){
			// dispose() frees the sprites before the scene change. Both sprites are null afterwards,
			// and render dereferences them.
			this.dispose();
			this.engine.requestScene((byte)2);
		}
		this.engine.clearKeys();
		// Past 0 it is pinned, and each later step counts one rest frame: step 221 takes it from 0
		// to 1, back to 0, and sets elapsedFrames to 1.
		this.scrollY++;
		if(this.scrollY > 0){
			this.scrollY = 0;
			this.elapsedFrames++;
		}
	}

	public final void render(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		int left = this.screenWidth-this.backgroundImage.getWidth()>>1;
		if(this.elapsedFrames < 70){
			graphics.drawImage(this.backgroundImage, left, this.scrollY, 0);
			// The old tick must exceed 6, so the leader advances once every 8 renders.
			if(this.leaderSprite != null && this.tick++ > 6){
				this.tick = 0;
				this.frameIndex = this.leaderSprite.nextFrame(this.frameIndex);
			}
			this.leaderSprite.drawAt(left + 57, -70 + this.scrollY, graphics, this.frameIndex);
			graphics.setColor(255, 255, 255);
			graphics.drawString("按任意键跳过", this.screenWidth>>1, this.screenHeight, Graphics.HCENTER|Graphics.BOTTOM);
		}else{
			graphics.drawRegion(this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), 180, 0, 59, 20, 0);
			// Same scheme with 2, so the fight animation advances once every 4 renders.
			if(this.fightSprite != null && this.tick++ > 2){
				this.tick = 0;
				this.frameIndex = this.fightSprite.nextFrame(this.frameIndex);
			}
			this.fightSprite.drawAt(190, -56, graphics, this.frameIndex);
			// On the last frame the screen is filled with the black set at the top of render, and
			// that frame is drawn alone before scene 2 is requested.
			if(this.fightSprite.isLastFrame(this.frameIndex)){
				graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
				this.fightSprite.drawAt(190, -56, graphics, this.frameIndex);
				this.engine.requestScene((byte)2);
			}
		}
	}

	public final void pause() {
		
	}

	public final void resume() {
		
	}

	public final void dispose() {
		Sprite.clearCaches();
		this.leaderSprite = null;
		this.fightSprite = null;
		System.gc();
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
