/*
 * Drives whole battles in the headless emulator. battle() sets up country 0's attack on city 8 and
 * parks a BattleScreen with no timed wave due, and place() drops soldiers straight into a side's
 * lane lists. Each test then steps frames by hand and reads or writes private fields through Emu.
 * The tests share static game state such as city owners, energy, weather, skill ids and newGame,
 * so each one builds its battle afresh through battle() before touching it. run() steps until a
 * condition holds and fails at the 3000th frame, so a stalled battle fails instead of hanging.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.BlackBackground;
import unnamed.DrawUtil;
import unnamed.DropEffect;
import unnamed.EffectLayer;
import unnamed.FadeEffect;
import unnamed.FlashEffect;
import unnamed.ObjectList;
import unnamed.ServerApi;
import unnamed.SparkEffect;
import unnamed.SparkleGroup;
import unnamed.Stage;
import unnamed.SweepEffect;
import unnamed.SweepEffect2;
import unnamed.TitleEffects;

public class BattleTest {

	/**
	 * Country 0 attacks city 8, its first target on the map, with the given skills; no enemy wave
	 * comes unless a test places one.
	 */
	static BattleScreen battle(int[] skills) throws Exception {
		// Goes through a new game's map to the first target so that the battle reads this attack;
		// the unit choice it returns is not used, because scene(4) replaces it.
		MapTest.attack(0);
		// False keeps the tutorial tips away; the last test shows that true holds the battle on
		// them.
		MenuScreen.newGame = false;
		// The team is set directly instead of being picked on the unit choice screen.
		BattleScreen.ourTypes = new int[] {1, 2, 3, 5};
		BattleScreen.skillIds = skills;
		BattleScreen battle = (BattleScreen) Emu.scene(4);
		// A wave time this far ahead keeps timed waves from arriving during the test.
		Emu.set(battle, "nextWaveTime", new Long(Long.MAX_VALUE / 2));
		return battle;
	}

	/**
	 * Each side's array holds one ObjectList per lane, indexed by lane 0 to 2.
	 */
	static ObjectList[] side(BattleScreen battle, boolean ours) throws Exception {
		return (ObjectList[]) Emu.get(battle, ours ? "ourUnit" : "enemyUnit");
	}

	/**
	 * Camp 3 is ours and 2 the enemy's; the soldier takes the y of its lane and is added without
	 * any spawn cooldown or energy.
	 */
	static Soldier place(BattleScreen battle, int type, boolean ours, int lane, int x) throws Exception {
		Soldier soldier = new Soldier((byte) type, (byte) (ours ? 3 : 2));
		soldier.setPosition(x, ((int[]) Emu.get(battle, "lanes"))[lane]);
		side(battle, ours)[lane].add(soldier);
		return soldier;
	}

	static int value(Object target, String name) throws Exception {
		return ((Integer) Emu.get(target, name)).intValue();
	}

	/**
	 * Steps with no key until the check holds; the assertion fails once 3000 frames have gone by
	 * without it.
	 */
	static void run(BattleScreen battle, Emu.Check until) throws Exception {
		for (int i = 0; !until.ok(); i++) {
			assertTrue("within 3000 frames", i < 3000);
			battle.step(0);
		}
	}

	@Test(timeout = 60000)
	public void aSoldierSpawnsOnlyOnceTheCooldownAllowsAndMarches() throws Exception {
		final BattleScreen battle = battle(new int[] {1});
		final ObjectList lane = side(battle, true)[0];
		// Both presses come while the cooldown is still full, so the lane stays empty.
		ChoiceTest.press(battle, 16);
		ChoiceTest.press(battle, 16);
		assertEquals("a full cooldown refuses", 0, lane.size());
		// Steps until the cooldown falls below 1152, where this test expects a spawn to be
		// accepted.
		run(battle, new Emu.Check() { public boolean ok() throws Exception { return value(battle, "spawnCooldown") < 1152; } });
		ChoiceTest.press(battle, 16);
		assertEquals(1, lane.size());
		Soldier soldier = (Soldier) lane.get(0);
		assertEquals(1, soldier.getType());
		int x = soldier.getX();
		// Nine idle frames plus the keyed one make ten, so ten pixels is one pixel per frame.
		Emu.step(battle, 0, 9);
		assertEquals(x + 10, soldier.getX());
	}

	@Test(timeout = 60000)
	public void theFasterSpawnNeedsThePurchaseRecord() throws Exception {
		try {
			// Speed 4 runs with no purchase record and speed 5 with byte 1 set to 1; ten frames
			// must take 40 and then 50 off the cooldown.
			for (int speed = 4; speed <= 5; speed++) {
				if (speed == 5) {
					ChoiceTest.purchased(1, 1);
				}
				BattleScreen battle = battle(new int[] {1});
				int before = value(battle, "spawnCooldown");
				Emu.step(battle, 0, 9);
				assertEquals(before - 10 * speed, value(battle, "spawnCooldown"));
			}
		} finally {
			// The record lives in a record store shared by the whole JVM, so it is deleted even
			// when an assertion fails.
			ChoiceTest.noPurchase();
		}
	}

	@Test(timeout = 60000)
	public void aCounterTypeKillsTheTypeItBeats() throws Exception {
		final BattleScreen battle = battle(new int[] {1});
		Soldier spear = place(battle, 3, true, 1, 40);
		final ObjectList enemies = side(battle, false)[1];
		place(battle, 1, false, 1, 70);
		// Type 3 against type 1 on lane 1: the enemy list must empty while the spear is still
		// alive and first in our lane, so the fight was won.
		run(battle, new Emu.Check() { public boolean ok() { return enemies.size() == 0; } });
		assertTrue(spear.isAlive());
		assertSame(spear, side(battle, true)[1].get(0));
	}

	@Test(timeout = 60000)
	public void theDeadAreNotTheLanesFrontAndStayDown() throws Exception {
		BattleScreen battle = battle(new int[] {1});
		Soldier dead = place(battle, 1, true, 1, 60);
		Soldier enemy = place(battle, 1, false, 1, 60);
		// Health 0 with state 3 is a finished death, which the next step must keep.
		dead.setHealth(0);
		dead.setState(3, false);
		battle.step(0);
		assertEquals("a finished death is not attacked back to life", 3, value(dead, "state"));
		// The enemy at the same x picks no target, so a dead unit does not count as the lane's
		// front.
		assertNull(Emu.get(enemy, "target"));
		// The same step drops the dead soldier from our lane list.
		assertEquals(0, side(battle, true)[1].size());

		// A unit that dies while a persuader works on it is not turned.
		Soldier persuader = new Soldier((byte) 8, (byte) 3);
		persuader.setPersuadeTarget(enemy);
		enemy.damage(enemy.getHealth(), false);
		// The persuader sits in no lane, so the battle does not step it; it is updated by hand, at
		// most 1000 times.
		for (int i = 0; i < 1000 && !persuader.isIdle(); i++) {
			persuader.update();
		}
		assertTrue(persuader.isIdle());
		assertFalse(enemy.isStunned());
	}

	@Test(timeout = 60000)
	public void aPersuaderTurnsAnEnemy() throws Exception {
		final BattleScreen battle = battle(new int[] {1});
		place(battle, 8, true, 2, 40);
		final ObjectList enemies = side(battle, false)[2];
		Soldier enemy = place(battle, 1, false, 2, 70);
		run(battle, new Emu.Check() { public boolean ok() { return enemies.size() == 0; } });
		// The enemy list emptied by turning: the first soldier in our lane 2 must have the enemy's
		// type 1 and our camp 3.
		Soldier turned = (Soldier) side(battle, true)[2].get(0);
		assertEquals(1, turned.getType());
		assertEquals(3, turned.getCamp());
		assertEquals("the copy changes sides, not the one it was made from", 2, enemy.getCamp());
	}

	@Test(timeout = 60000)
	public void anArchersShotFliesAlongItsLaneAndWounds() throws Exception {
		BattleScreen battle = battle(new int[] {1});
		place(battle, 5, true, 0, 20);
		Soldier target = place(battle, 1, false, 0, 110);
		ObjectList shots = (ObjectList) Emu.get(battle, "projectiles");
		// -1 marks that no shot has been seen yet; any shot's x passes the first check, and the
		// else branch only acts after one has flown.
		int flying = -1;
		for (int i = 0; i < 200; i++) {
			// Health is read before each step, so the loss checked when the shot vanishes comes
			// from that one frame.
			int health = target.getHealth();
			battle.step(0);
			if (shots.size() > 0) {
				ServerApi shot = (ServerApi) shots.get(0);
				assertEquals(0, shot.getLane());
				// Each frame the shot must stand further right than before, on the lane it was
				// launched from.
				assertTrue("flies right", shot.getX() > flying);
				flying = shot.getX();
			} else if (flying >= 0) {
				assertTrue("wounded by 6", health - target.getHealth() >= 6);
				return;
			}
		}
		fail("no shot hit");
	}

	@Test(timeout = 60000)
	public void nineBreakthroughsTakeTheCityAndGoBackToTheMap() throws Exception {
		final BattleScreen battle = battle(new int[] {1});
		// As in the first test this press meets a full cooldown, so it adds no soldier and is not
		// counted.
		ChoiceTest.press(battle, 16);
		for (int spawned = 0, i = 0; value(battle, "contest") < 9; i++) {
			assertTrue("within 6000 frames", i < 6000);
			// A soldier is sent whenever the cooldown is down to 800, nine at most; contest can
			// never exceed the number sent.
			if (value(battle, "spawnCooldown") <= 800 && spawned < 9) {
				ChoiceTest.press(battle, 16);
				spawned++;
			}
			assertTrue(value(battle, "contest") <= spawned);
			battle.step(0);
		}
		// A step with no key leaves for the map, which then shows city 8 owned by country 0, and
		// battleResult[2] holds 1.
		assertTrue(Emu.leave(battle, 0) instanceof WarMapScreen);
		assertEquals(0, WarMapScreen.cityOwners[8]);
		assertEquals(1, BattleScreen.battleResult[2]);
	}

	@Test(timeout = 60000)
	public void takingTheLastCityOpensTheWinScreenAndItReturnsToTheMenu() throws Exception {
		BattleScreen battle = battle(new int[] {1});
		for (int i = 0; i < 12; i++) {
			// Every city but 8 already belongs to country 0, so taking city 8 takes the last.
			WarMapScreen.cityOwners[i] = i == 8 ? 4 : 0;
		}
		// Contest starts at 8 and one soldier stands at x 195 on lane 0, so one breakthrough makes
		// the ninth.
		Emu.set(battle, "contest", new Integer(8));
		place(battle, 1, true, 0, 195);
		for (int i = 0; i < 20 && value(battle, "battleEnd") != 2; i++) {
			battle.step(0);
		}
		Stage win = Emu.leave(battle, 0);
		// The win resets the owners, which the check reads from city 2 holding owner 1.
		assertEquals("owners reset", 1, WarMapScreen.cityOwners[2]);
		assertTrue(win instanceof WinScreen);
		// A fire key and 498 idle frames do not leave the win screen; the next step, with no key,
		// does.
		Emu.step(win, 16, 498);
		Emu.stays(win);
		assertTrue(Emu.leave(win, 0) instanceof MenuScreen);
	}

	@Test(timeout = 60000)
	public void nineEnemyBreakthroughsLoseAndTheLoseScreenReturnsToTheMenu() throws Exception {
		BattleScreen battle = battle(new int[] {1});
		for (int i = 0; i < 9; i++) {
			// i % 3 picks the lane and i / 3 * 60 the offset: i = 4 goes on lane 1 at x 65, and i
			// = 8 on lane 2 at x 125.
			place(battle, 1, false, i % 3, 5 + i / 3 * 60);
		}
		run(battle, new Emu.Check() { public boolean ok() { return BattleScreen.battleResult[2] == 2; } });
		Stage lose = Emu.leave(battle, 0);
		// Losing sets MenuScreen.newGame back to true.
		assertTrue(MenuScreen.newGame);
		assertTrue(lose instanceof LoseScreen);
		StartTest.aKeyLeadsToTheMenu(lose);
	}

	/**
	 * Energy each skill id costs as this test expects it; ids start at 1, so index 0 is unused.
	 */
	static final int[] COST = {0, 100, 200, 300, 100, 200, 300, 100, 200, 100, 100, 100, 100, 100, 200, 300};

	@Test(timeout = 60000)
	public void eachSkillSpendsItsEnergyAndActsButNotWithTooLittle() throws Exception {
		BattleScreen battle = battle(new int[] {1});
		// Enemies that the instant effects pass over, so that no kill adds energy meanwhile.
		ObjectList skill = (ObjectList) Emu.get(battle, "activeSkills");
		ObjectList ours = side(battle, true)[0];
		for (int id = 1; id <= 15; id++) {
			// Targeted ids enter an aiming phase 2 on key 42 and need fire to land; the others act
			// on key 42 alone.
			boolean targeted = id == 1 || id == 4 || id == 6 || id == 7 || id == 8 || id >= 13;
			// Enough is 1 first, giving exactly the cost, then 0, one energy short.
			for (int enough = 1; enough >= 0; enough--) {
				skill.clear();
				for (int lane = 0; lane < 3; lane++) {
					side(battle, false)[lane].clear();
					// The enemies are replaced on every pass, so one skill's effect on them cannot
					// carry into the next.
					place(battle, 1, false, lane, 119).setState(4, false);
				}
				// Skill 2 costs 200, so energy is 200 with enough and 199 without.
				int energy = COST[id] - 1 + enough;
				// Energy and weather are static, so the class is the target.
				Emu.set(BattleScreen.class, "energy", new Integer(energy));
				Emu.set(BattleScreen.class, "weather", new DropEffect());
				Emu.set(battle, "frame", new Integer(0));
				// 3 is what the later check expects whenever skill 6 has not acted.
				Emu.set(battle, "blockedLane", new Integer(3));
				BattleScreen.skillIds = new int[] {id};
				int views = skill.size(), soldiers = ours.size();
				battle.step(42);
				if (targeted) {
					assertEquals(2, value(battle, "phase"));
					battle.step(16);
				}
				battle.step(0);
				assertEquals(1, value(battle, "phase"));
				// Only skill 6 with its full cost sets blockedLane, to 0, the lane aimed at when
				// no direction key is pressed.
				assertEquals("skill " + id + " blocks the aimed lane", id == 6 && enough == 1 ? 0 : 3, value(battle, "blockedLane"));
				int left = value(BattleScreen.class, "energy");
				Object effects = Emu.get(BattleScreen.class, "weather");
				if (enough == 0) {
					assertEquals("skill " + id + " with too little energy", energy, left);
					assertEquals(views, skill.size());
					assertEquals(soldiers, ours.size());
					assertTrue(effects instanceof DropEffect);
					continue;
				}
				// Exactly 0 left means the cost was taken once and equals COST[id].
				assertEquals("skill " + id, 0, left);
				// The last active skill view if one was added, otherwise null, which fails the
				// isInstance check below.
				Object added = skill.size() > views ? skill.get(skill.size() - 1) : null;
				// Ids 1 to 8 add a view of these classes; index 0 is a placeholder.
				Class[] kinds = {null, SweepEffect.class, SparkleGroup.class, FadeEffect.class, SweepEffect2.class, SparkEffect.class,
						EffectLayer.class, FlashEffect.class, FlashEffect.class};
				if (id <= 8) {
					assertTrue("skill " + id, kinds[id].isInstance(added));
				} else if (id <= 12) {
					// Ids 9 to 11 replace the weather with these, and id 12 clears it to null.
					Class[] weather = {DropEffect.class, TitleEffects.class, BlackBackground.class};
					assertTrue("skill " + id, id == 12 ? effects == null : weather[id - 9].isInstance(effects));
				} else {
					// Ids 13 to 15 add a type 10 soldier at the end of our lane 0, with 33, 67 and
					// 100 health.
					Soldier general = (Soldier) ours.get(ours.size() - 1);
					assertEquals(10, general.getType());
					assertEquals(new int[] {33, 67, 100}[id - 13], general.getHealth());
				}
			}
		}
	}

	@Test(timeout = 60000)
	public void aimedSkillsHitWhereTheirMarkerStandsAndNowhereElse() throws Exception {
		// The skill, the key that aims it (down: the middle lane), and whether it hits the enemy at
		// x 100 and the one at x 125 on each lane; the stones keep to the column at x 88, not the next.
		int[][] cases = {{1, 0, 1, 0, 1, 0, 1, 0}, {4, 2, 0, 0, 1, 1, 0, 0}, {6, 2, 0, 0, 1, 1, 0, 0}};
		for (int c = 0; c < cases.length; c++) {
			BattleScreen battle = battle(new int[] {cases[c][0]});
			Soldier[] enemies = new Soldier[6];
			for (int lane = 0; lane < 3; lane++) {
				// A fight at the front holds both lines where they stand.
				place(battle, 1, true, lane, 80);
				// Enemy 2 * lane stands at x 100 and 2 * lane + 1 at x 125, the order of the flags
				// in each case.
				enemies[lane * 2] = place(battle, 1, false, lane, 100);
				enemies[lane * 2 + 1] = place(battle, 1, false, lane, 125);
			}
			// 300 is skill 6's full cost and more than the 100 that skills 1 and 4 cost.
			Emu.set(BattleScreen.class, "energy", new Integer(300));
			ChoiceTest.press(battle, 42);
			ChoiceTest.press(battle, cases[c][1]);
			boolean[] hit = new boolean[6];
			for (int frame = 0; frame < 60; frame++) {
				// Fire lands the aim on the first frame; the other 59 give the effect time to
				// kill.
				battle.step(frame == 0 ? 16 : 0);
				for (int i = 0; i < 6; i++) {
					// The |= latches a death, so one frame dead is enough to count as hit.
					hit[i] |= !enemies[i].isAlive();
				}
			}
			for (int i = 0; i < 6; i++) {
				assertEquals("skill " + cases[c][0] + ", enemy " + i, cases[c][2 + i] == 1, hit[i]);
			}
		}
	}

	@Test(timeout = 60000)
	public void anEnemyWaveWaitsOnlyForOurSoldierAtTheSpawnOfItsOwnLane() throws Exception {
		BattleScreen battle = battle(new int[] {1});
		// Waves come on lanes 1 and 2; our soldiers stand at the enemy's spawn on lane 1 and on the
		// selected lane 0.
		Emu.set(battle, "blockedLane", new Integer(0));
		// Waves are forced on every step by setting nextWaveTime to 0; the loop ends at the first
		// enemy on lane 2, where no soldier of ours stands.
		for (int i = 0; side(battle, false)[2].size() == 0; i++) {
			assertTrue("a wave on the free lane", i < 100);
			for (int lane = 0; lane < 2; lane++) {
				side(battle, true)[lane].clear();
				// Our soldiers are put back at x 310 on each pass, so moving or dying in the last
				// step cannot free the spawn.
				place(battle, 1, true, lane, 310);
			}
			Emu.set(battle, "contest", new Integer(0));
			Emu.set(battle, "nextWaveTime", new Long(0));
			battle.step(0);
			assertEquals("no wave onto our soldier", 0, side(battle, false)[1].size());
		}
	}

	@Test(timeout = 60000)
	public void pauseMusicAndQuitMenus() throws Exception {
		BattleScreen battle = battle(new int[] {1});
		// Key 32 opens the battle menu, and a second 32 closes it.
		battle.step(32);
		assertEquals(Boolean.TRUE, Emu.get(battle, "menuOpen"));
		// Down and two fires neither leave the battle nor open a submenu.
		for (int key : new int[] {2, 16, 16}) {
			battle.step(key);
		}
		Emu.stays(battle);
		assertEquals("the pause shows no options to take", Boolean.FALSE, Emu.get(battle, "submenuOpen"));
		battle.step(0);
		battle.step(32);
		assertEquals(Boolean.FALSE, Emu.get(battle, "menuOpen"));

		// Sound is forced on so that the menu toggle starts from a known state.
		DrawUtil.soundEnabled = true;
		// Through the menu that 64 opens, this sequence switches music off; 4 and fire then switch
		// it back on.
		for (int key : new int[] {64, 0, 16, 8, 16}) {
			battle.step(key);
		}
		assertFalse("music off", DrawUtil.soundEnabled);
		battle.step(4);
		battle.step(16);
		assertTrue("music on", DrawUtil.soundEnabled);
		battle.step(64);

		// This sequence reaches the quit choice; fire then leaves for the main menu, with
		// battleResult[0] at -1.
		for (int key : new int[] {0, 64, 0, 8, 16, 4}) {
			battle.step(key);
		}
		assertTrue(Emu.leave(battle, 16) instanceof MenuScreen);
		assertEquals(-1, BattleScreen.battleResult[0]);
	}

	@Test(timeout = 60000)
	public void aNewGameShowsTutorialTipsThatKeysTurn() throws Exception {
		// battle() sets up the attack and the other statics; its scene is dropped for one built
		// with newGame on.
		battle(new int[] {1});
		MenuScreen.newGame = true;
		BattleScreen battle = (BattleScreen) Emu.scene(4);
		ChoiceTest.press(battle, 16);
		assertTrue("the battle waits", MenuScreen.newGame);
		ChoiceTest.press(battle, 16);
		assertFalse("two tips, then play", MenuScreen.newGame);
		// 15 * 51 = 765 idle frames bring up the third tip, which sets newGame back to true and
		// tip to 3.
		Emu.step(battle, 0, 15 * 51);
		assertTrue("the third tip", MenuScreen.newGame);
		assertEquals(3, value(battle, "tip"));
	}
}
