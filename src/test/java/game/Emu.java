package game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameScreen;
import unnamed.Stage;

/**
 * Runs the game in MicroEmulator's headless host, as the README's start does with a window, and
 * lets tests press keys through the host and step scenes by hand.
 */
public final class Emu {
	public static GameMIDlet midlet;
	public static GameScreen screen;

	/** Starts the host and the MIDlet once per JVM; the splash is left waiting at its prompt. */
	public static synchronized GameMIDlet host() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"--device", "org/microemu/device/large/device.xml", "game.GameMIDlet"});
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			until(new Check() { public boolean ok() { return GameScreen.screenWidth > 0; } });
		}
		return midlet;
	}

	/** The running game screen: the splash is answered "no sound" and the loop is parked. */
	public static synchronized GameScreen start() throws Exception {
		host();
		if (screen == null) {
			while (!(current() instanceof GameScreen)) {
				key(-7);
				Thread.sleep(50);
			}
			screen = (GameScreen) current();
			parkOnNew(null);
		}
		return screen;
	}

	public static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A key press and release through the host, to whatever is on the display. */
	public static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
	}

	/**
	 * Asks the parked game screen for scene n, waits until its loop has built it, then parks the
	 * loop again (hideNotify) so that the test steps the scene alone.
	 */
	public static Stage scene(int n) throws Exception {
		final Stage before = screen.getScene();
		screen.requestScene((byte) n);
		return parkOnNew(before);
	}

	/** Waits for the scene that replaces before, and parks the loop on it. */
	public static Stage parkOnNew(final Stage before) throws Exception {
		until(new Check() {
			public boolean ok() throws Exception {
				return screen.getScene() != before && screen.getScene() != null && ((Byte) get(screen, "phase")).byteValue() == 1;
			}
		});
		screen.hideNotify();
		Thread.sleep(60);
		screen.clearKeys();
		return screen.getScene();
	}

	/** One frame of the scene with the given key, then key-free frames. */
	public static void step(Stage scene, int key, int idleFrames) {
		scene.setLevel(key);
		for (int i = 0; i < idleFrames; i++) {
			scene.setLevel(0);
		}
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/** Polls for up to ten seconds. */
	public static void until(Check check) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !check.ok(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	/**
	 * Runs a blocking dialog call while another thread, once a menu is open on the game screen,
	 * keeps pressing code. Returns whether a menu was open.
	 */
	public static boolean pressing(final int code, Runnable dialog) throws Exception {
		final boolean[] state = new boolean[2];
		Thread presser = new Thread() {
			public void run() {
				try {
					while (!state[0]) {
						Thread.sleep(50);
						if (get(screen, "menu") != null) {
							state[1] = true;
							screen.keyPressed(code);
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		presser.start();
		try {
			dialog.run();
		} finally {
			state[0] = true;
			presser.join();
			screen.keyReleased(code);
		}
		return state[1];
	}

	/** Reads a field the game keeps to itself; target is the object, or its class for a static. */
	public static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		for (Class c = target instanceof Class ? (Class) target : target.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
