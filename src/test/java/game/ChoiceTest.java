/*
 * Drives the unit choice (scene 3), the skill choice (scene 6) and the shop in the emulator, and
 * shares helpers with BattleTest: press for a keyed frame followed by an idle one, and purchased
 * and noPurchase to write or delete the purchase record. The record persists in the JVM's record
 * store across tests, so the @After hook deletes it after each test here, and other classes that
 * call purchased delete it themselves.
 */
package game;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import unnamed.SlideBanner;
import unnamed.SmsOrderCanvas;
import unnamed.Stage;

public class ChoiceTest {

	/** A key, then no key, since the choice screens act on a change of key. */
	static void press(Stage scene, int key) {
		// One idle frame after the key, so the next press is seen as a new key.
		Emu.step(scene, key, 1);
	}

	static int[] slots(Stage skills) throws Exception {
		return (int[]) Emu.get(skills, "skillSlots");
	}

	/** Only test code writes the purchase record, to reach the paid branches. */
	static void purchased(int index, int value) {
		byte[] record = new byte[4];
		record[index] = (byte) value;
		// saveRecord must report success, or the paid branch under test would not be reached.
		assertTrue(SlideBanner.saveRecord("zgzb_sms", record));
	}

	@After
	public void unpaid() {
		noPurchase();
	}

	static void noPurchase() {
		// Deleting a store that does not exist throws, which here only means there was no
		// purchase.
		try {
			RecordStore.deleteRecordStore("zgzb_sms");
		} catch (Exception none) {
		}
	}

	@Test(timeout = 60000)
	public void fourDistinctUnitsFillTheTeamAndOpenSkillChoice() throws Exception {
		Emu.start();
		MenuScreen.newGame = true;
		Stage units = Emu.scene(3);
		press(units, 16);
		assertEquals("the first key closes the intro", Boolean.TRUE, Emu.get(units, "tutorialShown"));
		// Two fires on the first cell add unit 1 once; the second is the repeat that gets refused.
		press(units, 16);
		press(units, 16);
		int[] team = (int[]) Emu.get(units, "selectedSlots");
		assertArrayEquals("a repeat is refused", new int[] {1, 0, 0, 0}, team);
		// Right moves one cell each time: fire adds unit 2, then unit 3.
		press(units, 8);
		press(units, 16);
		press(units, 8);
		press(units, 16);
		press(units, 64);
		assertArrayEquals("the right soft key removes the last", new int[] {1, 2, 0, 0}, team);
		// Fire adds 3 again from the same cell; down moves one row of three to unit 6, which the
		// leaving fire adds as the fourth.
		press(units, 16);
		press(units, 2);
		assertTrue(Emu.leave(units, 16) instanceof SkillSelectScreen);
		assertArrayEquals(new int[] {1, 2, 3, 6}, BattleScreen.ourTypes);
		assertEquals("骑兵", BattleScreen.ourTypeNames[0]);
		assertEquals("自爆", BattleScreen.ourTypeNames[3]);
	}

	@Test(timeout = 60000)
	public void theUnitAndSkillGridsShowAnIconInEveryCellTheCursorVisits() throws Exception {
		Emu.start();
		MenuScreen.newGame = false;
		// The scene, its cells and columns, and the cursor box's first corner and steps across and down.
		int[][] grids = {{3, 9, 3, 78, 50, 61, 35}, {6, 15, 4, 75, 52, 45, 30}};
		for (int g = 0; g < grids.length; g++) {
			int[] grid = grids[g];
			Stage scene = Emu.scene(grid[0]);
			// A pass of the loop ends with the screen's render, which opens the clip again.
			Emu.screen.render();
			scene.step(0);
			Image buffer = (Image) Emu.get(Emu.screen, "buffer");
			for (int cell = 0; cell < grid[1]; cell++) {
				int[] rgb = new int[1];
				// Cell 4 of the unit grid is column 1, row 1: x = 78 + 61 + 16 = 155 and y = 50 +
				// 35 + 15 = 100.
				buffer.getRGB(rgb, 0, 1, grid[3] + cell % grid[2] * grid[5] + 16, grid[4] + cell / grid[2] * grid[6] + 15, 1, 1);
				// The alpha byte is masked off so that only the colour is compared.
				int colour = rgb[0] & 0xffffff;
				assertTrue("scene " + grid[0] + ", cell " + cell + ": neither black nor the bare cell", colour != 0 && colour != 0x2d2d37);
			}
		}
	}

	@Test(timeout = 60000)
	public void skillSlotsFollowThePurchaseRecord() throws Exception {
		Emu.start();
		// Each scene(6) is built anew and reads the record as it stands: byte 3 at 0, 1 and 2
		// gives 1, 2 and 3 skill slots.
		assertEquals(1, slots(Emu.scene(6)).length);
		purchased(3, 1);
		assertEquals(2, slots(Emu.scene(6)).length);
		purchased(3, 2);
		assertEquals(3, slots(Emu.scene(6)).length);
	}

	@Test(timeout = 60000)
	public void yesStartsTheBattleAndNoGoesBack() throws Exception {
		MapTest.attack(0);
		MenuScreen.newGame = false;
		BattleScreen.ourTypes = new int[] {1, 2, 3, 4};
		Stage skills = Emu.scene(6);
		// Right and fire pick skill 2 into the one unpaid slot; the next fire answers yes.
		press(skills, 8);
		press(skills, 16);
		assertTrue(Emu.leave(skills, 16) instanceof BattleScreen);
		assertArrayEquals(new int[] {2}, BattleScreen.skillIds);

		skills = Emu.scene(6);
		// Here fire, right and fire lead back to the unit choice, a ShopScreen, instead of into
		// battle.
		press(skills, 16);
		press(skills, 8);
		assertTrue(Emu.leave(skills, 16) instanceof ShopScreen);
	}

	@Test(timeout = 60000)
	public void everyShopItemAnswersUnpaidAndChangesNothing() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Stage map = MapTest.cityCursor(0);
		MenuScreen.newGame = false;
		Stage units = Emu.scene(3);
		// The shop's printed answers go to a buffer, and System.out is restored in finally.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// 32 opens the shop on both screens; each round chooses the item under the cursor and
			// moves down, three items on each screen.
			press(units, 32);
			map.step(32);
			for (int i = 0; i < 3; i++) {
				press(units, 16);
				press(units, 2);
				map.step(16);
				map.step(2);
			}
		} finally {
			System.setOut(out);
		}
		String answers = printed.toString("UTF-8");
		// Six answers of unpaid are expected, one for each item chosen; the message shows
		// everything printed.
		assertEquals(answers, 6, answers.split("unpaid").length - 1);
		for (byte i = 1; i <= 3; i++) {
			// Bytes 1 to 3 of the record stay 0, so no purchase was stored.
			assertEquals(0, SmsOrderCanvas.readRecordByte(i));
		}
		assertArrayEquals(new int[] {0, 0, 0, 0}, (int[]) Emu.get(units, "selectedSlots"));
	}
}
