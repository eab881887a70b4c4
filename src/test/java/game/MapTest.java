/*
 * Drives the war map (scene 5) through its intro, country choice, help and city cursor, and gives
 * BattleTest and ChoiceTest the cityCursor and attack helpers, which start a new game for a given
 * country and stop at its first target. Save and load are checked through the map's system menu
 * and the main menu.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.PackedIntArray;
import unnamed.Stage;

public class MapTest {

	static Object get(Stage map, String name) throws Exception {
		return Emu.get(map, name);
	}

	static int intOf(Stage map, String name) throws Exception {
		return ((Integer) get(map, name)).intValue();
	}

	/** A new game's war map, stepped through the intro and help to the city cursor. */
	static Stage cityCursor(int country) throws Exception {
		Emu.start();
		MenuScreen.newGame = true;
		// Both are set to -1 so that nothing left by an earlier test in this JVM carries into the
		// new map.
		MenuScreen.savedData[0] = -1;
		BattleScreen.battleResult[0] = -1;
		Stage map = Emu.scene(5);
		// Five fires pass the intro's five lines and end on the country choice.
		for (int i = 0; i < 5; i++) {
			map.step(16);
		}
		// Right steps the country choice until it shows the one requested, which must be one of 0
		// to 6.
		while (intOf(map, "selected") != country) {
			map.step(8);
		}
		// Fire confirms the country; eleven more close the help and leave the city cursor on the
		// first target.
		map.step(16);
		for (int i = 0; i < 11; i++) {
			map.step(16);
		}
		return map;
	}

	/** Confirms the first target, as the player would, and returns the unit choice it opens. */
	static Stage attack(int country) throws Exception {
		return Emu.leave(cityCursor(country), 16);
	}

	static int[] targets(Stage map) throws Exception {
		// Copies the map's packed target list into a plain array for comparison.
		PackedIntArray targets = (PackedIntArray) get(map, "targets");
		int[] cities = new int[targets.size()];
		for (int i = 0; i < cities.length; i++) {
			cities[i] = targets.get(i);
		}
		return cities;
	}

	@Test(timeout = 60000)
	public void introChoiceHelpTargetsCursorAndConfirm() throws Exception {
		Emu.start();
		MenuScreen.newGame = true;
		Stage map = Emu.scene(5);
		for (int i = 0; i < 4; i++) {
			map.step(16);
		}
		assertEquals("the fifth intro line", 4, intOf(map, "phase"));
		map.step(16);
		assertEquals("country choice", 1, intOf(map, "state"));
		// Left from country 0 wraps to the last, 6, and right wraps back to 0.
		map.step(4);
		assertEquals("wraps to the last state", 6, intOf(map, "selected"));
		map.step(8);
		assertEquals(0, intOf(map, "selected"));
		map.step(16);
		assertEquals(Boolean.TRUE, get(map, "showHelp"));
		assertArrayEquals(new int[] {8, 4, 5, 6}, targets(map));
		for (int i = 0; i < 10; i++) {
			map.step(16);
		}
		assertEquals("help still showing", 2, intOf(map, "phase"));
		map.step(16);
		assertEquals("city cursor", 3, intOf(map, "phase"));
		// Up moves to target 1, and two downs go 1, 0, then wrap to 3.
		map.step(1);
		assertEquals(1, intOf(map, "cityCursor"));
		map.step(2);
		map.step(2);
		assertEquals("wraps to the last target", 3, intOf(map, "cityCursor"));
		assertTrue("unit choice", Emu.leave(map, 16) instanceof ShopScreen);
		// attackOrder holds the country, then the chosen city: city 6 is target 3 in 8, 4, 5, 6.
		assertEquals(new Integer(0), WarMapScreen.attackOrder.get(0));
		assertEquals(new Integer(6), WarMapScreen.attackOrder.get(1));
	}

	@Test(timeout = 60000)
	public void saveFromTheSystemMenuThenLoadFromTheMainMenu() throws Exception {
		Stage map = cityCursor(2);
		// City 9 is changed so the save has something to restore.
		WarMapScreen.cityOwners[9] = 2;
		// 64 opens the system menu, and two fires choose save.
		map.step(64);
		map.step(16);
		map.step(16);
		assertEquals("saved, the menu closes", Boolean.FALSE, get(map, "inMenu"));
		int[] saved = (int[]) WarMapScreen.cityOwners.clone();
		// The owners are changed after saving, so only a load can bring the saved copy back.
		WarMapScreen.cityOwners[9] = 5;
		WarMapScreen.cityOwners[4] = 0;

		Stage menu = MenuTest.menu();
		MenuTest.row(menu, 1);
		Stage loaded = Emu.leave(menu, 16);
		assertFalse(MenuScreen.newGame);
		assertTrue(loaded instanceof WarMapScreen);
		assertEquals(2, intOf(loaded, "selected"));
		assertArrayEquals(saved, WarMapScreen.cityOwners);
	}

	@Test(timeout = 60000)
	public void loadWithNoSaveStaysOnTheMenu() throws Exception {
		Stage menu = MenuTest.menu();
		try {
			// The store is deleted and savedData[0] set to -1, so neither the store nor memory
			// holds a save.
			RecordStore.deleteRecordStore("zgzb_rec");
		} catch (Exception none) {
		}
		MenuScreen.savedData[0] = -1;
		MenuTest.row(menu, 1);
		menu.step(16);
		Emu.stays(menu);
	}
}
