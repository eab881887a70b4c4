/*
 * Drives the splash from a fresh host: pressing the left soft key (-6) must turn sound on and
 * replace the splash with GameScreen, whose first scene is then expected to be a CutsceneScreen.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.SplashCanvas;

public class SplashTest {

	@Test(timeout = 60000)
	public void splashLeftSoftKeyTurnsSoundOnAndHandsOverToTheGame() throws Exception {
		Emu.host();
		Emu.until(new Emu.Check() { public boolean ok() { return Emu.current() instanceof SplashCanvas; } });
		Emu.key(-6);
		Emu.until(new Emu.Check() { public boolean ok() { return Emu.current() instanceof GameScreen; } });
		assertTrue(DrawUtil.soundEnabled);
		// parkOnNew reads the new scene through Emu.screen, so the current GameScreen is stored
		// there first.
		Emu.screen = (GameScreen) Emu.current();
		assertTrue(Emu.parkOnNew(null) instanceof CutsceneScreen);
	}
}
