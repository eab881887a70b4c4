/*
 * Shows the startup sequence on a full-screen canvas: a static logo, then an animated logo, then a
 * prompt whose answer sets DrawUtil.soundEnabled. The constructor starts a worker thread that
 * advances phase every 50 ms and calls repaint, while paint draws whichever phase is current. Once
 * the prompt is answered the loop ends and the worker asks the MIDlet for the game screen.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    private GameMIDlet midlet;
    private byte phase;   // 10=splash logo, 0=logo anim, 1=transition, 2=sound ask
    private Image logoImage;
    private Sprite logoAnim;
    /**
     * Holds the code of the last key pressed in any phase. Phase 2 acts on it, so a key pressed
     * earlier answers the prompt at once.
     */
    private int lastKey;
    private String[] messages;

    public SplashCanvas(GameMIDlet midlet) {
        phase = 10;
        setFullScreenMode(true);
        this.midlet = midlet;
        logoImage = DrawUtil.loadImage("/splogo.png");
        logoAnim = (Sprite) Sprite.loadEffects("logo").get(0);
        new Thread(this).start();
    }

    public final void paint(Graphics g) {
        int screenW = getWidth();
        int screenH = getHeight();
        // Each paint publishes the canvas size to GameScreen, where BlackBackground reads it.
        GameScreen.screenWidth = screenW;
        GameScreen.screenHeight = screenH;

        switch (phase) {
            case 0:
            case 1:
                // White background, play logo animation
                DrawUtil.fillBackground(g, 0xffffff, 0, 0, screenW, screenH);
                // Read once: the worker releases it as it moves on to phase 2.
                Sprite anim = logoAnim;
                if (anim != null)
                    anim.draw(screenW >> 1, (screenH >> 1) + 48, g);
                break;
            case 2:
                // Black background, ask whether to turn sound on
                DrawUtil.fillBackground(g, 0, 0, 0, screenW, screenH);
                g.setColor(0xf0e0a8);
                g.drawString(messages[0], screenW >> 1, (screenH - g.getFont().getHeight()) >> 1, Graphics.TOP|Graphics.HCENTER);
                // The first two characters of the message also mark the bottom-left and
                // bottom-right corners.
                g.drawChar(messages[0].charAt(0), 3, screenH - 3, Graphics.BOTTOM|Graphics.LEFT);
                g.drawChar(messages[0].charAt(1), screenW - 3, screenH - 3, Graphics.BOTTOM|Graphics.RIGHT);
                break;
            case 10:
                DrawUtil.fillBackground(g, 0xffffff, 0, 0, screenW, screenH);
                g.drawImage(logoImage, screenW >> 1, screenH >> 1, Graphics.HCENTER|Graphics.VCENTER);
                break;
        }
    }

    public final void run() {
        int counter = 0;
        // Runs until phase goes negative, which only an answer in phase 2 causes.
        while (phase >= 0) {
            switch (phase) {
                case 0:
                    // Steps the logo animation once every 5 ticks until stepAndHold reports the end.
                    if (counter++ > 3) {
                        counter = 0;
                        if (logoAnim.stepAndHold()) {
                            phase = 1;
                        }
                    }
                    break;
                case 1:
                    // counter was reset on leaving phase 0, so this pause lasts 12 ticks, about
                    // 0.6 s.
                    if (counter++ > 10) {
                        // messages is set before phase changes to 2, the phase in which paint
                        // reads it.
                        messages = new String[]{"\u662f\u5426\u6253\u5f00\u58f0\u97f3"};
                        phase = 2;
                        logoImage = null;
                        logoAnim = null;
                    }
                    break;
                case 2:
                    // -6 turns sound on, -7 or -5 turns it off, and other keys are ignored.
                    if (lastKey == -6) {
                        DrawUtil.soundEnabled = true;
                        phase = -1;
                    } else if (lastKey == -7 || lastKey == -5) {
                        DrawUtil.soundEnabled = false;
                        phase = -1;
                    }
                    break;
                case 10:
                    // Holds the static logo for 32 ticks, about 1.6 s.
                    if (counter++ > 30) {
                        counter = 0;
                        phase = 0;
                    }
                    break;
            }
            repaint();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
        // Runs on the worker thread once the prompt is answered.
        midlet.showGameScreen();
    }

    protected final void keyPressed(int keyCode) {
        lastKey = keyCode;
    }
}
