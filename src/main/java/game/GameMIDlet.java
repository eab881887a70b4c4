/*
 * Starts the game on a splash canvas at first launch, then switches the display to one shared
 * GameScreen and forwards pause and resume to it.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.SplashCanvas;

/**
 * 游戏主类，控制程序的暂停与开始
 */
public class GameMIDlet extends MIDlet {

    //游戏主界面
    private GameScreen gameScreen;

    private byte appState;

    public GameMIDlet() {
    }

    protected void startApp() {
        // appState is 0 only on the first startApp; later calls are resumes and wake the game
        // screen if it exists.
        if (appState == 0) {
            appState = 1;
            Display.getDisplay(this).setCurrent(new SplashCanvas(this));
        } else if (gameScreen != null) {
            gameScreen.showNotify();
        }
    }

    /**
     * 进入游戏主界面
     */
    public final void showGameScreen() {
        // Created once and reused; each call still requests scene 1.
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
        }
        gameScreen.requestScene((byte) 1);
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    protected void pauseApp() {
        if (gameScreen != null) {
            gameScreen.hideNotify();
        }
    }

    protected void destroyApp(boolean flag) {
    }
}
