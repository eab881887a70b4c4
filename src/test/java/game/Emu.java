package game;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Component;
import unnamed.GameScreen;
import unnamed.Stage;

/**
 * Runs the game in MicroEmulator's headless host, as the README's start does with a window, and
 * lets tests press keys through the host and step scenes by hand.
 *
 * The game loop steps its scene on every pass while its phase is running, and it sets that phase
 * itself as soon as it has built a scene. So a test opens the gate, a menu that takes those passes,
 * before it asks for a scene or takes the step that leaves one, and parks the loop on the new scene
 * before the gate closes: the test gets the scene as it was built, and steps it alone.
 */
public final class Emu {
	public static GameMIDlet midlet;
	public static GameScreen screen;
	private static Thread loop;

	/** While it is the open menu, the loop hands its passes to it instead of the scene. */
	private static Component gate;

	/** Starts the host and the MIDlet once per JVM; the splash is left waiting at its prompt. */
	public static synchronized GameMIDlet host() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "320", "240", "game.GameMIDlet"});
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

	/** Asks the game screen for scene n and returns it, built by the loop and parked. */
	public static Stage scene(int n) throws Exception {
		final Stage before = screen.getScene();
		gate();
		screen.requestScene((byte) n);
		return parkOnNew(before);
	}

	/** Steps the scene with the key that leaves it, and returns the next scene, parked. */
	public static Stage leave(Stage scene, int key) throws Exception {
		gate();
		scene.step(key);
		return parkOnNew(scene);
	}

	/** Asserts that the parked scene is still the given one and has asked for no other. */
	public static void stays(Stage scene) throws Exception {
		Assert.assertEquals("no scene requested", new Byte((byte) -1), get(screen, "phase"));
		Assert.assertSame(scene, screen.getScene());
	}

	private static void gate() throws Exception {
		// Made only once the host runs: Component loads its frame images when the class is first used.
		if (gate == null) {
			gate = new Component() {
				public boolean onPointer(int x, int y) {
					return false;
				}

				public void onKey(int key) {
				}

				public void onPaint(Graphics g) {
				}
			};
		}
		if (get(screen, "menu") == null) {
			screen.pushMenu(gate);
		}
	}

	/**
	 * Waits for the scene that replaces before, parks the loop on it (hideNotify) once the host has
	 * delivered what it queued, such as the show notice that a new current screen gets, and waits
	 * until no pass of the loop is under way; then the gate closes.
	 */
	public static Stage parkOnNew(final Stage before) throws Exception {
		until(new Check() {
			public boolean ok() throws Exception {
				return screen.getScene() != before && screen.getScene() != null && ((Byte) get(screen, "phase")).byteValue() == 1;
			}
		});
		final boolean[] delivered = new boolean[1];
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() { delivered[0] = true; }
		});
		until(new Check() { public boolean ok() { return delivered[0]; } });
		screen.hideNotify();
		until(new Check() { public boolean ok() { return betweenPasses(); } });
		if (get(screen, "menu") == gate) {
			set(screen, "menu", null);
		}
		screen.clearKeys();
		return screen.getScene();
	}

	/** Whether the loop's thread sleeps in GameScreen.run itself, that is between two passes. */
	private static boolean betweenPasses() {
		if (loop == null) {
			for (Iterator i = Thread.getAllStackTraces().entrySet().iterator(); i.hasNext(); ) {
				Map.Entry entry = (Map.Entry) i.next();
				StackTraceElement[] trace = (StackTraceElement[]) entry.getValue();
				for (int frame = 0; frame < trace.length; frame++) {
					if (isRun(trace[frame])) {
						loop = (Thread) entry.getKey();
					}
				}
			}
		}
		StackTraceElement[] trace = loop.getStackTrace();
		int frame = 0;
		while (frame < trace.length && trace[frame].getClassName().equals(Thread.class.getName())) {
			frame++;
		}
		return frame > 0 && frame < trace.length && isRun(trace[frame]);
	}

	private static boolean isRun(StackTraceElement frame) {
		return frame.getClassName().equals(GameScreen.class.getName()) && frame.getMethodName().equals("run");
	}

	/** One frame of the scene with the given key, then key-free frames. */
	public static void step(Stage scene, int key, int idleFrames) {
		scene.step(key);
		for (int i = 0; i < idleFrames; i++) {
			scene.step(0);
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
