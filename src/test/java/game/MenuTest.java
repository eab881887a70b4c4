/*
 * Exercises the main menu through the Emu harness. menu() starts the game, switches to scene 2 and
 * steps it past its opening, then each test moves the cursor with key bits and reads state back by
 * field name through Emu.get. As this file uses them, bit 1 moves up, bit 2 moves down, 16 selects
 * and 64 is the right soft key. cursor() and row() only make sense once menu() has the menu
 * running.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.DrawUtil;
import unnamed.GameScreen;
import unnamed.OptionList;
import unnamed.Stage;

public class MenuTest {

	/** The main menu after its opening animation. */
	static Stage menu() throws Exception {
		Emu.start();
		Stage menu = Emu.scene(2);
		// Steps with no key bits pressed so that the opening animation has finished before any
		// test presses a key.
		Emu.step(menu, 0, 80);
		return menu;
	}

	/**
	 * Reads MenuScreen's private cursor field by name, so renaming that field breaks every test
	 * here.
	 */
	static int cursor() throws Exception {
		return ((Integer) Emu.get(MenuScreen.class, "cursor")).intValue();
	}

	/** Moves the cursor down to a row: 0 new game, 1 load, 2 help, 3 sound, 4 about, 5 exit. */
	static void row(Stage menu, int row) throws Exception {
		// Only moves down, relying on the wrap from row 5 to row 0 to reach rows above the cursor;
		// a row outside 0 to 5 loops until the test timeout.
		while (cursor() != row) {
			menu.step(2);
		}
	}

	@Test(timeout = 60000)
	public void cursorWrapsBothWays() throws Exception {
		Stage menu = menu();
		row(menu, 0);
		// From row 0, up wraps to the last row 5, and one step down from there wraps back to 0.
		menu.step(1);
		assertEquals(5, cursor());
		menu.step(2);
		assertEquals(0, cursor());
	}

	@Test(timeout = 60000)
	public void helpAndAboutOpenAndCloseWithTheRightSoftKey() throws Exception {
		final Stage menu = menu();
		// Visits rows 2 and 4 only (help and about); the step of 2 skips the sound row.
		for (int row = 2; row <= 4; row += 2) {
			row(menu, row);
			// The runnable selects the row, and Emu.pressing with bit 64 must report that a dialog
			// appeared; the screen's menu field being null afterwards shows the right soft key
			// closed it.
			assertTrue("a dialog opened", Emu.pressing(64, new Runnable() {
				public void run() { menu.step(16); }
			}));
			assertNull("and closed", Emu.get(Emu.screen, "menu"));
		}
	}

	@Test(timeout = 60000)
	public void settingsListTogglesSoundAndClosesWithTheRightSoftKey() throws Exception {
		final GameScreen screen = Emu.start();
		Stage menu = menu();
		row(menu, 3);
		menu.step(16);
		// Selecting the sound row leaves an OptionList in the screen's menu field, whose first
		// label the loop checks after each toggle.
		final OptionList list = (OptionList) Emu.get(screen, "menu");
		assertNotNull(list);
		screen.showNotify();
		for (int i = 0; i < 2; i++) {
			final boolean was = DrawUtil.soundEnabled;
			screen.keyPressed(53);
			// Waits both for the flag to flip and for the screen's key bits to clear before
			// releasing, so each pass sees exactly one toggle; two passes turn sound off and back
			// on.
			Emu.until(new Emu.Check() { public boolean ok() { return DrawUtil.soundEnabled != was && screen.getKeys() == 0; } });
			screen.keyReleased(53);
			assertEquals(was ? "声音已关" : "声音已开", ((String[]) Emu.get(list, "labels"))[0]);
		}
		// Raw key code -7 is used here as the right soft key; waiting until menu is null shows it
		// closed the list.
		screen.keyPressed(-7);
		Emu.until(new Emu.Check() { public boolean ok() throws Exception { return Emu.get(screen, "menu") == null; } });
		screen.keyReleased(-7);
	}

	@Test(timeout = 60000)
	public void newGameOpensTheStoryThenTheWarMap() throws Exception {
		Stage menu = menu();
		row(menu, 0);
		// Selecting new game must set newGame, mark savedData[0] as -1 and hand over to the story
		// scene, which in turn leads to the war map.
		Stage story = Emu.leave(menu, 16);
		assertTrue(MenuScreen.newGame);
		assertEquals(-1, MenuScreen.savedData[0]);
		assertTrue(story instanceof IntroScreen);
		Emu.step(story, 0, 10);
		assertTrue(Emu.leave(story, 16) instanceof WarMapScreen);
	}
}
