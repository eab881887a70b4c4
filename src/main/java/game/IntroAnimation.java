/*
 * Plays a three-stage intro, advancing one frame per draw call and tracking the stage in phase.
 * First a centred horizontal band showing the sword and background widens until it covers the
 * screen. Then the background slides up while the sword stays centred. Last, a clip band opens
 * from the middle for whatever the caller draws next. isFinished turns true once phase reaches 3.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawUtil;
import unnamed.GameScreen;

/**
 * 功能：游戏登场动画
 */
public final class IntroAnimation {

    private Image background, sword;
    private int screenWidth;
    private int screenHeight;
    /**
     * Height of the first stage's visible band, grown by 15 each frame. On a 320-pixel screen it
     * must reach 335 before the next stage starts.
     */
    private int slideY = 4 * 5;
    private int titleY, clipY;
    private int phase;

    /**
     * 创建登场动画对象
     * 
     * @param screen 父窗口
     */
    public IntroAnimation(GameScreen screen) {
        screenWidth = GameScreen.screenWidth;
        screenHeight = GameScreen.screenHeight;
        background = DrawUtil.loadImage("/background/warCountry.png");
        sword = DrawUtil.loadImage("/sword/begain.png");
    }

    public final boolean isFinished() {
        return phase >= 3;
    }

    public final void draw(Graphics g) {
        switch (phase) {
        // 登场动画1
            case 0:
                // 剪切出图像
                g.setClip(0, (screenHeight - slideY) >> 1, screenWidth, slideY);
                g.drawImage(sword,screenWidth>>1, screenHeight >> 1, Graphics.HCENTER|Graphics.VCENTER);
                // 绘制背景图
                g.drawImage(background, screenWidth >> 1, 
                        (screenHeight - background.getHeight()) >> 1, 
                        Graphics.TOP | Graphics.HCENTER);
                if (slideY > screenHeight) {
                    phase = 1;
                    // Starts the slide from the y the centred background already used, so the
                    // picture does not jump.
                    titleY = (screenHeight - background.getHeight()) >> 1;
                } else {
                    slideY += 15;
                }
                break;
            // 登场动画2
            case 1:
                // 绘制背景图
            	g.drawImage(sword,screenWidth>>1, screenHeight >> 1, Graphics.HCENTER|Graphics.VCENTER);
                g.drawImage(background, screenWidth >> 1, titleY,
                       Graphics.TOP | Graphics.HCENTER);

                titleY -= 5;
                if (titleY < 4*3+2) {
                    phase = 2;
                }
                // This is reset on every frame of the stage, so the last stage always opens with a
                // 10-pixel band around the centre.
                clipY = (screenHeight >> 1) - 5;
                break;
            case 2:
            case 3:
            	g.drawImage(sword, screenWidth >> 1, screenHeight >> 1, 
                        Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(background, screenWidth >> 1, titleY,
                       Graphics.TOP | Graphics.HCENTER);
                // This is set after the images, so it clips only what the caller draws next. On a
                // 320-pixel screen the band grows from 10 to 310 pixels as clipY falls from 155 to
                // 5.
                g.setClip(0, clipY, screenWidth, screenHeight - (clipY << 1));
                if (clipY > 5) {
                    clipY -= 5;
                }
                // Stage 2 lasts one frame, while stage 3 keeps redrawing and widening the band.
                if (phase == 2) {
                    phase = 3;
                }
        }
    }
}
