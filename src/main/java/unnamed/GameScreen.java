/*
 * Runs the game as a full-screen canvas driven by its own thread. About every 20 ms, the loop
 * passes the current key bitmask to the open menu, or to the current scene when no menu is open,
 * and then renders. Scenes are swapped only inside the loop: requestScene records the request, and
 * later passes dispose of the old scene and build the new one by number. Drawing goes into an
 * off-screen image whose Graphics getGraphics hands out; render adds the menu and soft-key buttons
 * and shows the result.
 */
package unnamed;

import game.BattleScreen;
import game.CutsceneScreen;
import game.GameMIDlet;
import game.IntroScreen;
import game.LoseScreen;
import game.MenuScreen;
import game.NoticeScreen;
import game.ShopScreen;
import game.SkillSelectScreen;
import game.Soldier;
import game.WarMapScreen;
import game.WinScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
	private byte   	softKeyLeft,
					softKeyRight;

	/**
	 * Frames are indexed by the codes stored in softKeyLeft and softKeyRight; -1 means no button.
	 */
	private static Image buttonImages[] =
		DrawUtil.loadFrames("/button.png", 14, 12);

	private static final byte PHASE_RUNNING = 1,
							  PHASE_CHANGE_SCENE = 0,
							  PHASE_IDLE = -1,
							  PHASE_REQUEST_CHANGE_SCENE = 2;

	private byte phase = PHASE_IDLE,
		   requestedScene,
		   queuedScene;

	private int keys;
	private GameMIDlet midlet;
	private Stage scene;
	private Image buffer;
	private Graphics graphics;
	public static int screenWidth,
					  screenHeight;

	private Component menu;
	private boolean running;
	public GameScreen(GameMIDlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		// The sizes are static and taken only from the first canvas built, so later instances
		// reuse them.
		if (screenWidth == 0)
			screenWidth = getWidth();
		if (screenHeight == 0)
			screenHeight = getHeight();
		buffer = Image.createImage(screenWidth, screenHeight);
		graphics = buffer.getGraphics();
		graphics.setFont(DrawUtil.font);
		new Thread(this).start();
	}

	public final Graphics getGraphics() {
		return graphics;
	}

	public final GameMIDlet getMidlet() {
		return midlet;
	}

	public final void pushMenu(Component next) {
		// The first menu becomes the root and later ones are passed to the root through setChild;
		// keys are cleared so the press that opened the menu does not act on it.
		if (menu == null)
			menu = next;
		else
			menu.setChild(next);
		keys = 0;
		clearSoftKeys();
		setSoftKeys(next.leftCode, next.rightCode);
	}

    public final void popMenu() {
        if (menu != null) {
  			Component parent = null;
			// Walks to the last component, invalidating each one that has a child; parent ends as
			// the one before the last.
			for (Component active = menu; active.child != null; active = active.child) {
				parent = active;
				active.invalidate();
			}
			keys = 0;
			clearSoftKeys();

			// With only the root open, closing it returns input to the scene, which is reset.
			if (parent == null) {
				menu = null;
				scene.reset();
			} else {
				parent.child = null;
				setSoftKeys(parent.leftCode, parent.rightCode);
			}
        }
    }

	public final Stage getScene() {
		return scene;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public final void stopRunning() {
		running = false;
	}

	public final void requestScene(byte requested) {
		// While running, the change is deferred: the next pass disposes of the scene and calls
		// back here outside RUNNING, so the pass after that builds the queued scene.
		if (phase == PHASE_RUNNING) {
			phase = PHASE_REQUEST_CHANGE_SCENE;
			queuedScene = requested;
		} else {
			// Outside RUNNING, including while hidden, the number is taken directly and the next
			// pass builds it.
			phase = PHASE_CHANGE_SCENE;
			requestedScene = requested;
		}
	}

	public final void run() {
		SoundPlayer.play("/background.mid", -1);
		long timer = System.currentTimeMillis();
		running = true;
		while(running) {
			try {
				if (phase == PHASE_RUNNING) {
					if (menu != null) {
						menu.handleKey(keys);
					} else {
						scene.step(keys);
					}
					render();
				} else if (phase == PHASE_CHANGE_SCENE) {
					// An unlisted number leaves scene as it was but still moves the phase to
					// RUNNING.
					switch (requestedScene) {
					case 1:
						scene = new CutsceneScreen();
						scene.setScreen(this);
						scene.reset();
						clearSoftKeys();
						break;
					case 2:
						scene = new MenuScreen();
						scene.setScreen(this);
						scene.reset();
						break;
					case 3:
						scene = new ShopScreen();
						scene.setScreen(this);
						scene.reset();
						break;
					case 4:
						scene = new BattleScreen();
						scene.setScreen(this);
						scene.reset();
						clearSoftKeys();
						break;
					case 5:
						scene = new WarMapScreen();
						scene.setScreen(this);
						scene.reset();
						break;
					case 6:
						scene = new SkillSelectScreen();
						scene.setScreen(this);
						scene.reset();
						break;
					case 7:
						scene = new IntroScreen();
						scene.setScreen(this);
						scene.reset();
						break;
					case 8:
						scene = new LoseScreen();
						scene.setScreen(this);
						scene.reset();
						break;
					case 9:
						scene = new WinScreen();
						scene.setScreen(this);
						scene.reset();
						break;
					case 10:
						scene = new NoticeScreen();
						scene.setScreen(this);
						scene.reset();
						break;
					}
					phase = PHASE_RUNNING;
				} else if (phase == PHASE_REQUEST_CHANGE_SCENE) {
					clearSoftKeys();
					scene.dispose();
					scene = null;
					requestScene(queuedScene);
					keys = 0;
				}

				long delta;
				// delta covers this pass's work; for example, 12 ms of work is followed by an 8 ms
				// sleep, while a pass of 20 ms or more still sleeps 2 ms.
				if ((delta = (System.currentTimeMillis() - timer)) < 20) {
					Thread.sleep(20 - delta);
				} else {
					Thread.sleep(2);
				}
				timer = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
				Soldier.showDialog(e.getMessage() + " " + e, 5, (byte)0, (byte)0,
						this, false);
			}
		}
		midlet.notifyDestroyed();
	}

	public final int getKeys() {
		return keys;
	}

	public final void clearKeys() {
		keys = 0;
	}

	// key bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft key, 64 right soft key
	public final void keyPressed(int keyCode) {
		// Each mapping replaces keys with one bit rather than adding to it, so only the latest key
		// counts until release.
		if (keyCode == 0) {
			keys = 0;
			return;
		}
		if (keyCode == KEY_NUM2) {
			keys = 1;
			return;
		}
		if (keyCode == KEY_NUM8) {
			keys = 2;
			return;
		}
		if (keyCode == KEY_NUM4) {
			keys = 4;
			return;
		}
		if (keyCode == KEY_NUM6) {
			keys = 8;
			return;
		}
		if (keyCode == KEY_NUM5) {
			keys = 16;
			return;
		}
		// These raw codes count as the left soft key, and the next group as the right.
		if (keyCode == -21 || keyCode == -6 || keyCode == 21) {
			keys = 32;
			return;
		}
		if (keyCode == -22 || keyCode == -7 || keyCode == 22) {
			keys = 64;
			return;
		}
		int gameCode;
		if ((gameCode = getGameAction(keyCode)) == UP) {
			keys = 1;
			return;
		}
		if (gameCode == DOWN) {
			keys = 2;
			return;
		}
		if (gameCode == LEFT) {
			keys = 4;
			return;
		}
		if (gameCode == RIGHT) {
			keys = 8;
			return;
		}
		if (gameCode == FIRE) {
			keys = 16;
			return;
		}
		// An unmapped code is stored as it is, not as a bit.
		keys = keyCode;
	}

	public final void pointerPressed(int x, int y) {
		// Bottom corners of 60 by 60 pixels act as the soft keys before anything else is checked.
		if (x < 60 && y > GameScreen.screenHeight - 60) {
			keys = 32;
			return;
		}
		if (x > GameScreen.screenWidth - 60 && y > GameScreen.screenHeight - 60) {
			keys = 64;
			return;
		}
		if (menu != null && menu.handlePointer(x, y)) {
			keys = 32;
			return;
		}

		if (scene != null) {
			// Taps form a grid: x <= 80 steers left and x >= 160 steers right. The middle column
			// is split into thirds of the height, so on a 320-pixel screen y <= 106 is up, y >=
			// 212 is down and the rest is fire.
			if (x <= 80) {
				keys = 4;
				return;
			}
			if (x >= 160) {
				keys = 8;
				return;
			}

			if (y <= GameScreen.screenHeight / 3) {
				keys = 1;
				return;
			}
			if (y >= (GameScreen.screenHeight / 3) << 1) {
				keys = 2;
				return;
			}
			keys = 16;
		}
	}

	public final void pointerReleased(int x, int y) {
		keys = 0;
	}

	public final void keyReleased(int keyCode) {
		keys = 0;
	}

	public final void setSoftKeys(byte left, byte right) {
		softKeyLeft = left;
		softKeyRight = right;
	}

	public final void clearSoftKeys() {
		softKeyLeft =
			softKeyRight = -1;
	}

	public final void showNotify() {
		if (scene != null) {
			// A scene change still pending goes on; only a parked loop is resumed.
			if (phase == PHASE_IDLE)
				phase = PHASE_RUNNING;
			scene.resume();
		}
		setFullScreenMode(true);
	}

	/**
	 * IDLE stops the loop from driving the scene while the canvas is hidden. A scene change still
	 * pending is left to the loop, so it is not lost.
	 */
	public final void hideNotify() {
		if (scene != null) {
			if (phase == PHASE_RUNNING)
				phase = PHASE_IDLE;
			scene.pause();
		}
	}

	public static int stringWidth(String text) {
		return DrawUtil.font.stringWidth(text);
	}

	public final void render() {
		if (menu != null)
			menu.paint(graphics);
		// The clip is reset so the soft-key buttons at the bottom corners are not cut off by a
		// clip left from earlier drawing.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (softKeyLeft != -1) {
			graphics.drawImage(buttonImages[softKeyLeft], 0,
				screenHeight, Graphics.BOTTOM|Graphics.LEFT);

		}
		if (softKeyRight != -1) {
			graphics.drawImage(buttonImages[softKeyRight], screenWidth,
				screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
		}
		// serviceRepaints waits for the pending paint to copy the buffer before the loop goes on.
		repaint();
		serviceRepaints();
	}

	protected final void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, 0);
	}
}
