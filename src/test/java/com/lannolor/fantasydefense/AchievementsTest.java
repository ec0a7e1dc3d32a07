/*
 * Drives the emulated game through its menus and checks achievements in three stages: one unlocked
 * by the running game loop in survival mode, others unlocked by setting stats and calling
 * testAchivments directly, then all of them read back after a restart. Record 48 holds one
 * character per achievement, so a single index can be checked in the stored string.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannolor.fantasydefense.game.AchivementStats;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Achievements: the screen, one unlocked during survival, the unlock rules, record 48 across a restart. */
@RunWith(EmulatorRunner.class)
public class AchievementsTest {

	@Test
	public void achievementsUnlockDuringPlayByTheirRulesAndAreKept() throws Exception {
		Player.toGameModeMenu();
		GameLogic gl = Player.logic();
		Achievements achievements = Achievements.getInstance();
		// Before any unlock, every position of record 48 holds the same character.
		assertEquals("22222222222222222222222222222", gl.getGData().loadAsString(48));
		Play.press(Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitFor(17, 256);
		Play.press(Play.RIGHT, Play.DOWN);
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 207);

		// survive 10 waves: unlocked by the game's own loop
		Player.toSurvival();
		// At most 20 presses, so a tutorial that never ends cannot hang the test.
		for (int i = 0; i < 20 && ((Tutorial) Play.field(gl, "tutorial")).isGameTutorial(); i++) {
			Play.press(Play.FIRE);
		}
		// Jumps the wave counter forward so the survival goal is reached without playing the
		// earlier waves.
		EnemyWaves._currentWave = 9;
		long end = System.currentTimeMillis() + 10000;
		// The unlock happens on the game's own thread, so this polls for up to 10 seconds instead
		// of checking once.
		while (!achievements.isUnlockedAchievement(24) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(achievements.isUnlockedAchievement(24));
		assertFalse(achievements.isUnlockedAchievement(25));
		assertEquals('1', gl.getGData().loadAsString(48).charAt(24));

		// the rules, checked with the game held in its menu
		Play.press(Play.SOFT_LEFT);
		Play.waitFor(18, 72);
		AchivementStats stats = GameLogic.achivementStats;
		SecretItemsManager items = SecretItemsManager.getInstance();
		// At 99 kills achievement 5 stays locked; it is unlocked once the count is 100 and the
		// items and shop visits below are added.
		stats.killedOrks = 99;
		stats.testAchivments();
		assertFalse(achievements.isUnlockedAchievement(5));
		stats.killedOrks = 100;
		items.getGates()[2].unlockDefender();
		items.getCatapults()[2].unlockDefender();
		for (int i = 0; i < 4; i++) {
			gl.getShopManager().visitShop();
		}
		stats.testAchivments();
		assertTrue(achievements.isUnlockedAchievement(5));
		assertTrue(achievements.isUnlockedAchievement(13) && achievements.isUnlockedAchievement(14));
		assertFalse(achievements.isUnlockedAchievement(15) || achievements.isUnlockedAchievement(16));
		assertFalse(achievements.isUnlockedAchievement(21));
		gl.getShopManager().visitShop();
		items.getDragons()[2].unlockDefender();
		SecretElixir[] elixirs = items.getElixirs();
		GameTemplate._elixirsActive = true;
		elixirs[0].grantElixirAsReward();
		stats.testAchivments();
		assertTrue(achievements.isUnlockedAchievement(15) && achievements.isUnlockedAchievement(16));
		assertTrue(achievements.isUnlockedAchievement(21) && achievements.isUnlockedAchievement(22));
		assertFalse(achievements.isUnlockedAchievement(23));
		// Adds elixirs 2, 4, 6 and 8 to elixir 0 granted above; only then is achievement 23
		// unlocked.
		for (int i = 2; i <= 8; i += 2) {
			elixirs[i].grantElixirAsReward();
		}
		stats.testAchivments();
		assertTrue(achievements.isUnlockedAchievement(23));
		assertFalse(achievements.isUnlockedAchievement(20) || achievements.isUnlockedAchievement(11));

		// kept: a new start reads them back from record 48
		Play.restart();
		Play.waitFor(14, 81);
		// The restart loads the game's classes anew, so Achievements is reached through the
		// running MIDlet's class loader by reflection; the imported class would still answer for
		// the old instance.
		Class c = Play.midlet.getClass().getClassLoader().loadClass(Achievements.class.getName());
		Object loaded = c.getMethod("getInstance").invoke(null);
		int[] kept = { 5, 13, 14, 15, 16, 21, 22, 23, 24 };
		for (int i = 0; i < kept.length; i++) {
			assertEquals("achievement " + kept[i], Boolean.TRUE,
					c.getMethod("isUnlockedAchievement", new Class[] { int.class }).invoke(loaded, new Object[] { new Integer(kept[i]) }));
		}
		// Achievement 6 was never unlocked, so the reload must not mark it.
		assertEquals(Boolean.FALSE, c.getMethod("isUnlockedAchievement", new Class[] { int.class }).invoke(loaded, new Object[] { new Integer(6) }));
	}
}
