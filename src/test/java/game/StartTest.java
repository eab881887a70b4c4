/*
 * Checks the start of the game through the Emu harness: that Emu.start arrives at GameScreen with
 * sound off, that the cutscene and notice scenes wait for a key and then go to the menu, how
 * screen taps turn into key bits, and that pausing the MIDlet halts the scene loop until startApp.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.Stage;

public class StartTest {

	@Test(timeout = 60000)
	public void splashRightSoftKeyTurnsSoundOffAndHandsOverToTheGame() throws Exception {
		Emu.start();
		// Emu.start leaves the splash with the right soft key, which is why sound reads false
		// here.
		assertFalse(DrawUtil.soundEnabled);
		assertTrue(Emu.current() instanceof GameScreen);
	}

	/** The scene waits while no key comes, and a key leads to the main menu. */
	static void aKeyLeadsToTheMenu(Stage scene) throws Exception {
		// Ten idle steps must leave the scene unchanged before key bit 16 moves it on to the menu.
		Emu.step(scene, 0, 10);
		Emu.stays(scene);
		assertTrue(Emu.leave(scene, 16) instanceof MenuScreen);
	}

	@Test(timeout = 60000)
	public void aKeySkipsTheCutsceneToTheMenu() throws Exception {
		Emu.start();
		aKeyLeadsToTheMenu(Emu.scene(1));
	}

	@Test(timeout = 60000)
	public void tapsAreSoftKeysMovesOrFire() throws Exception {
		final GameScreen screen = Emu.start();
		// Each entry is x, y and the expected key bits: bottom left gives 32, bottom right 64,
		// left 4, right 8, top 1, bottom 2 and centre 16.
		final int[][] taps = {{10, 230, 32}, {310, 230, 64}, {40, 120, 4}, {200, 120, 8}, {120, 40, 1}, {120, 200, 2}, {120, 120, 16}};
		for (int i = 0; i < taps.length; i++) {
			final int[] tap = taps[i];
			Emu.display().pointerPressed(tap[0], tap[1]);
			Emu.until(new Emu.Check() { public boolean ok() { return screen.getKeys() == tap[2]; } });
			Emu.display().pointerReleased(tap[0], tap[1]);
			// Waiting for the bits to clear before the next tap keeps a held bit from leaking into
			// the following entry.
			Emu.until(new Emu.Check() { public boolean ok() { return screen.getKeys() == 0; } });
		}
	}

	@Test(timeout = 60000)
	public void noticeSceneShowsAndAKeyReturnsToTheMenu() throws Exception {
		Emu.start();
		Stage notice = Emu.scene(10);
		assertTrue(notice instanceof NoticeScreen);
		aKeyLeadsToTheMenu(notice);
	}

	@Test(timeout = 60000)
	public void pauseAppStopsTheSceneAndStartAppResumesIt() throws Exception {
		final GameScreen screen = Emu.start();
		Stage menu = Emu.scene(2);
		screen.showNotify();
		Emu.midlet.pauseApp();
		// After showNotify, pauseApp must set the current scene's paused flag.
		assertEquals(Boolean.TRUE, Emu.get(menu, "paused"));
		Stage notice = Emu.scene(10);
		Emu.midlet.pauseApp();
		screen.keyPressed(-7);
		// The sleep gives a running loop time to act on the held -7; the scene must stay the same
		// while paused.
		Thread.sleep(200);
		assertSame("a paused loop does not drive the scene", notice, screen.getScene());
		Emu.midlet.startApp();
		// After startApp the key still held takes the notice scene on to the menu, and a second
		// pause and resume must leave the new scene unpaused.
		assertTrue(Emu.parkOnNew(notice) instanceof MenuScreen);
		Emu.midlet.pauseApp();
		Emu.midlet.startApp();
		assertEquals(Boolean.FALSE, Emu.get(screen.getScene(), "paused"));
	}
}
