/*
 * Exit from the main menu asks first: the right soft key keeps the game loop running, and fire
 * stops it and ends the MIDlet.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Stage;

public class ExitTest {

	@Test(timeout = 60000)
	public void exitAsksAndOnlyYesStopsTheGameLoop() throws Exception {
		final Stage menu = MenuTest.menu();
		MenuTest.row(menu, 5);
		Runnable choose = new Runnable() {
			public void run() { menu.step(16); }
		};
		// Pressing returns true once a dialog menu opened during the blocking step.
		assertTrue(Emu.pressing(64, choose));
		assertEquals(Boolean.TRUE, Emu.get(Emu.screen, "running"));
		assertTrue(Emu.pressing(16, choose));
		assertEquals(Boolean.FALSE, Emu.get(Emu.screen, "running"));
		Emu.until(new Emu.Check() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != Emu.midlet; } });
	}
}
