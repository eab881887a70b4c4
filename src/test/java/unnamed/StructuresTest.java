/*
 * Unit tests for the helper data structures and resource loaders: FastMap, ObjectList and
 * PackedIntArray without a host, then text wrapping, sprite lookup, frame loading, falling items
 * and TextPanel, which call Emu.host() first to get a font and resources. Private fields are read
 * by name through Emu.get, so the expected values are tied to those field names.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.Emu;
import game.Soldier;

public class StructuresTest {

	@Test
	public void fastMapGrowsAndKeepsEveryKey() {
		FastMap map = new FastMap();
		for (int i = 0; i < 100; i++) {
			// put returns the previous value, null for a new key; 100 keys make the map grow past
			// its starting size.
			assertNull(map.put("k" + i, new Integer(i)));
		}
		assertEquals(new Integer(7), map.put("k7", "seven"));
		// A null key is accepted, and clear removes it together with every other key.
		assertNull(map.put(null, "none"));
		for (int i = 0; i < 100; i++) {
			assertTrue(map.containsKey("k" + i));
			assertEquals(i == 7 ? (Object) "seven" : new Integer(i), map.get("k" + i));
		}
		assertEquals("none", map.get(null));
		assertTrue(map.containsKey(null));
		assertFalse(map.containsKey("k100"));
		map.clear();
		assertNull(map.get("k1"));
		assertFalse(map.containsKey(null));
	}

	@Test
	public void objectListGrowsShrinksAndInsertsAtTheFront() {
		// An initial capacity of 0 must still grow on add.
		ObjectList list = new ObjectList(0);
		for (int i = 0; i < 60; i++) {
			list.add(new Integer(i));
		}
		// Whatever the first argument, "front" is expected at index 0, giving 61 entries.
		list.insert(30, "front");
		assertEquals("front", list.get(0));
		list.removeAt(0);
		// Index 60 is past the end of 60 entries, and the size staying 60 shows that such a
		// removal is ignored.
		list.removeAt(60);
		assertEquals(60, list.size());
		// Fifty removals at index 5 drop the values 5 to 54, leaving 0 to 4 and 55 to 59, ten
		// entries in all.
		for (int i = 0; i < 50; i++) {
			list.removeAt(5);
		}
		// Twelve slots hold the ten entries, so slot 10 stays null.
		Object[] rest = new Object[12];
		list.copyTo(rest);
		assertEquals(new Integer(4), rest[4]);
		assertEquals(new Integer(55), rest[5]);
		assertEquals(new Integer(59), rest[9]);
		assertNull(rest[10]);
		list.clear();
		list.add("again");
		assertEquals(1, list.size());
		assertEquals("again", list.get(0));
	}

	@Test
	public void packedIntArraysGrowAndRemoveInEveryUnitSize() {
		// Each unit is a byte width, and values come back cut to that width, so -1 reads as 255 in
		// 1-byte units and 65535 in 2-byte units.
		byte[] units = {1, 2, 4};
		int[] masks = {0xff, 0xffff, -1};
		for (int u = 0; u < units.length; u++) {
			PackedIntArray array = new PackedIntArray(units[u]);
			for (int i = 0; i < 100; i++) {
				array.add(i * 7 + 200);
			}
			array.set(3, -1);
			assertEquals(-1 & masks[u], array.get(3));
			// Removing index 0 shifts the -1 from index 3 down to index 2.
			array.removeAt(0);
			assertEquals(99, array.size());
			assertEquals(-1 & masks[u], array.get(2));
			// Ninety removals from the end leave 9 entries, and two adds make 11; index 7 then
			// holds the old index 8, 8*7+200 = 256, which reads as 0 in 1-byte units.
			for (int i = 0; i < 90; i++) {
				array.removeAt(array.size() - 1);
			}
			array.add(5);
			array.add(6);
			assertEquals(11, array.size());
			assertEquals((8 * 7 + 200) & masks[u], array.get(7));
			assertEquals("unit " + units[u], 5, array.get(9));
			assertEquals(6, array.get(10));
			assertTrue(array.contains(6));
			assertFalse(array.contains(13));
		}
	}

	@Test(timeout = 60000)
	public void wrapTextIntoBreaksAtNewlinesAndWidthButKeepsPunctuation() throws Exception {
		Emu.host();
		// A width of three 'a' characters: "aaaaa" splits into "aaa" and "aa", the empty line
		// between two newlines is kept, and the full-width comma stays on its line even though it
		// goes past the width.
		int a = DrawUtil.font.charWidth('a');
		ObjectList lines = new ObjectList();
		// Wrapped lines are appended after entries the list already holds.
		lines.add("kept");
		DrawUtil.wrapTextInto(lines, "ab\n\naaaaa\naaa，b", 3 * a);
		String[] expected = {"kept", "ab", "", "aaa", "aa", "aaa，", "b"};
		assertEquals(expected.length, lines.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], lines.get(i));
		}
	}

	@Test(timeout = 60000)
	public void findByIndexAndFindAllFallBackToTheMirroredPair() throws Exception {
		Emu.host();
		ObjectList list = Sprite.loadEffects("Role01");
		// Index 3 is the mirrored partner of 2: it shares the hit above the origin but not the one
		// below, and building it must not change index 2's box.
		Sprite stand = Sprite.findByIndex(list, 2);
		Sprite mirrored = Sprite.findByIndex(list, 3);
		assertTrue(stand.hitTest(0, -20, 0));
		assertTrue("mirrored sideways only", mirrored.hitTest(0, -20, 0));
		assertFalse(mirrored.hitTest(0, 20, 0));
		assertTrue("the original keeps its box", Sprite.findByIndex(list, 2).hitTest(0, -20, 0));
		// Index 4 has no partner to fall back on, so the lookup gives null.
		assertNull(Sprite.findByIndex(list, 4));
		Sprite[] attack = Sprite.findAll(list, 12);
		Sprite[] attackMirrored = Sprite.findAll(list, 13);
		assertEquals(1, attack.length);
		assertEquals(1, attackMirrored.length);
		assertTrue(attack[0].hitTest(0, -20, 0));
		assertTrue(attackMirrored[0].hitTest(0, -20, 0));
		// No sprite matches 6, and findAll gives an empty array rather than null.
		assertEquals(0, Sprite.findAll(list, 6).length);
		assertNotSame("a later load gets its own copies", stand, Sprite.findByIndex(Sprite.loadEffects("Role01"), 2));
	}

	@Test(timeout = 60000)
	public void framesPast127AreReadUnsigned() throws Exception {
		Emu.host();
		// Clearing the caches makes loadFrames read the resource again instead of reusing frames
		// from earlier tests.
		Sprite.clearCaches();
		// Many.frg holds 130 frames; the only part of Many.dat draws frame 129, 5 px wide.
		short[][] frames = new short[1][];
		Sprite.loadFrames(new String[] {"Many"}, new Image[1], frames);
		// 390 shorts are three per frame for all 130 frames.
		assertEquals(390, frames[0].length);
		assertEquals(5, Sprite.findByIndex(Sprite.loadEffects("Many"), 0).extent(0));
	}

	@Test(timeout = 60000)
	public void aFallingItemStepsItsAnimationOnceEveryEightUpdates() throws Exception {
		Emu.host();
		ObjectList list = Sprite.loadEffects("Effects05");
		Soldier target = new Soldier((byte) 1, (byte) 2);
		// Camp 2 target at x 100, y 218; the item falls towards it as advance is called.
		target.setPosition(100, 218);
		FlyingItem item = new FlyingItem(target, Sprite.findByIndex(list, 0), Sprite.findByIndex(list, 1));
		for (int i = 0; i < 16; i++) {
			item.advance();
		}
		// Sixteen advances at one step per eight give frame 2.
		assertEquals(2, ((Integer) Emu.get(item, "frame")).intValue());
	}

	@Test(timeout = 60000)
	public void textPanelSplitsColourRuns() throws Exception {
		Emu.host();
		TextPanel panel = new TextPanel(null);
		panel.setText("ab#rcd#ef#bgh##wij##xkl#", 5);
		ObjectList parts = (ObjectList) Emu.get(panel, "lines");
		int[] colours = {3082754, 0xff0000, 3082754, 0x0000ff, 0xffffff, 0};
		assertEquals(colours.length, parts.size());
		for (int i = 0; i < colours.length; i++) {
			WrappedText part = (WrappedText) parts.get(i);
			assertEquals(colours[i], part.color);
			assertEquals(0, part.lineNumbers[0]);
		}
		assertEquals("one shared line", 1, ((Integer) Emu.get(panel, "totalLines")).intValue());
	}

	@Test(timeout = 60000)
	public void setSizeScalesTheShortSideStepToTheLongSide() throws Exception {
		Emu.host();
		TextPanel panel = new TextPanel(null);
		// A new panel starts with stepX 26; setSize(240, 160) gives stepY 20, and setSize(100,
		// 300) then gives stepX 7, worked out from the step that the earlier call adjusted.
		assertEquals(26, ((Integer) Emu.get(panel, "stepX")).intValue());
		panel.setSize(240, 160);
		assertEquals(20, ((Integer) Emu.get(panel, "stepY")).intValue());
		panel.setSize(100, 300);
		assertEquals("from the adjusted step", 7, ((Integer) Emu.get(panel, "stepX")).intValue());
	}
}
