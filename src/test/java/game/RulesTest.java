/*
 * Checks the battle rules of Soldier and BattleScreen against fixed tables. Soldiers of types 1 to
 * 10 are built in camp 3 (the player) or camp 2 (the enemy), and their kill, persuade, health and
 * damage results are compared entry by entry. Weather and the city-ownership flags are static on
 * BattleScreen, so tests set them directly and clearWeather resets them after each test to keep
 * them from leaking into the next.
 */
package game;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import unnamed.BlackBackground;
import unnamed.DropEffect;
import unnamed.TitleEffects;

public class RulesTest {

	/** Whom each type beats outright, as the unit descriptions tell it; type 10 is the general. */
	static final int[][] BEATS = {null, {7, 9}, {3, 9}, {1, 7}, {5, 8}, {2, 6}, {}, {5, 6, 8}, {}, {4, 8}, {1, 2, 3, 4, 5, 7, 8, 9}};

	static Soldier soldier(int type, int camp) throws Exception {
		Emu.host();
		return new Soldier((byte) type, (byte) camp);
	}

	/**
	 * Linear search, enough for these short tables.
	 */
	static boolean listed(int[] types, int type) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return true;
			}
		}
		return false;
	}

	@After
	public void clearWeather() throws Exception {
		Emu.set(BattleScreen.class, "weather", null);
		BattleScreen.ownsThreeCities = false;
		BattleScreen.ownsNineCities = false;
	}

	@Test(timeout = 60000)
	public void counterTables() throws Exception {
		// Only type 8 persuades, and only these five types.
		int[] persuaded = {1, 2, 3, 5, 6};
		for (int a = 1; a <= 10; a++) {
			Soldier ours = soldier(a, 3);
			for (int b = 1; b <= 10; b++) {
				Soldier theirs = soldier(b, 2);
				assertEquals(a + " beats " + b, listed(BEATS[a], b), ours.canKill(theirs));
				assertEquals(a + " persuades " + b, a == 8 && listed(persuaded, b), ours.canPersuade(theirs));
			}
		}
	}

	@Test(timeout = 60000)
	public void damageAndHealthUnderEachWeather() throws Exception {
		Emu.host();
		// Index 0 means no weather, and each row of the damage and health tables below follows
		// this order.
		Object[] weather = {null, new TitleEffects(), new DropEffect(), new BlackBackground()};
		int[][] damage = {
			{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
			{0, 6, 0, 0, 0, 0, 0, 0, 0, 9, 0},
			{0, 0, 0, 7, 0, 4, 0, 9, 1, 4, 0},
			{0, 4, 4, 3, 2, 0, 2, 12, 1, 9, 5}};
		// For example, weather 1 lowers type 1 from 100 to 80 and type 9 from 120 to 96 but raises
		// type 6 from 70 to 84, while weather 3 raises type 7 from 80 to 120.
		int[][] health = {
			{0, 100, 120, 100, 120, 80, 70, 80, 70, 120, 100},
			{0, 80, 120, 100, 120, 80, 84, 80, 70, 96, 100},
			{0, 100, 120, 100, 120, 80, 70, 80, 70, 120, 100},
			{0, 100, 120, 100, 120, 80, 70, 120, 70, 120, 100}};
		for (int w = 0; w < weather.length; w++) {
			Emu.set(BattleScreen.class, "weather", weather[w]);
			for (int type = 1; type <= 10; type++) {
				Soldier soldier = soldier(type, 3);
				assertEquals("health of " + type + " in weather " + w, health[w][type], soldier.getHealth());
				assertEquals("damage of " + type + " in weather " + w, damage[w][type], BattleScreen.calculateDamage(soldier));
				// Only the pairing of weather 2 with type 6 defuses.
				assertEquals("rain ends the self-destructor", w == 2 && type == 6, soldier.isDefused());
			}
		}
	}

	@Test(timeout = 60000)
	public void enemiesGrowStrongerAsThePlayerOwnsMoreCities() throws Exception {
		// The enemy type 2 rises from 120 to 144 (a factor of 1.2) with three cities and to 156
		// (1.3) with nine, while the player's own type 2 stays at 120.
		BattleScreen.ownsThreeCities = true;
		assertEquals(144, soldier(2, 2).getHealth());
		assertEquals(120, soldier(2, 3).getHealth());
		BattleScreen.ownsNineCities = true;
		assertEquals(156, soldier(2, 2).getHealth());
	}
}
