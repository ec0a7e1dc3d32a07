/*
 * Writes each record through the game's own save methods, or raw through IData, the trailing
 * comments giving the record numbers, then restarts the MIDlet on the kept stores. After the
 * restart it answers the sound question and waits for state 16, and by then the new objects have
 * read their records back. They come from a new class loader, so statics and fields are reached by
 * reflection through that loader, never through this test's classes.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;

import com.lannolor.agave.IData;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Every record of "RMS_FTD" written in play is read back by its owner after a restart. */
@RunWith(EmulatorRunner.class)
public class SaveLoadTest {

	@Test
	public void settingsAndProgressSurviveARestart() throws Exception {
		Play.toMainMenu();
		GameLogic game = OptionsTest.game();
		IData data = game.getGData();
		Nick nick = (Nick) Play.field(game, "nick");
		nick.setNickString("Robin");
		nick.saveNickToRMS();                                                   // 57
		// The expected total after the restart, 82, is these 77 plus the 5 of the pack bought
		// next, which also sets the "bought at least once" flag.
		SecretGems.setGemsAmount(77);                                           // 16
		new SecretGems(5, 1).buy(1);                                            // 16, 58
		SecretItemsManager items = SecretItemsManager.getInstance();
		items.getElixirs()[9].grantElixirAsReward();                            // 40
		// After the restart only dragons[1] must read unlocked ("010") and still be active.
		items.getDragons()[1].unlockDefender();                                 // 20 (19, 21 deactivated)
		items.getDefenceUnits()[2].unlockDefenceUnit();                         // 30
		// Castle 1 unlocked and castle 0 gained at level 2 come back as rmsCastlesLocks[1] true
		// and rmsCastlesDifficultyLevels[0] equal to 2.
		GameLogic.worldMap.unlockCastle(1);                                     // 7
		GameLogic.worldMap.gainCastle(0, 2);                                    // 8
		((Highscores) Play.field(game, "highscores")).saveCampaignPointsToRMS(0, 99999); // 10, 11, 14, 15
		((Achievements) Play.field(game, "achievements")).unlockAchievement(3); // 48
		// The counters are set before saveRms so that one save writes them all, and the restart
		// compares them as "5 6 11 1".
		GameLogic.achivementStats.killedOrks = 5;
		GameLogic.achivementStats.killedSkeletons = 6;
		GameLogic.achivementStats.killedEnemies = 11;
		GameLogic.achivementStats.finishedOnNormal = 1;
		GameLogic.achivementStats.saveRms();                                    // 50-56, 61
		game.incGamesPlayed();                                                  // 60
		DailyReward reward = (DailyReward) Play.field(game, "dailyReward");
		reward.setReward(3);
		reward.init();                                                          // 46, 47
		// The stored date is taken right after init wrote it, so the restarted reward must hold
		// exactly the same millisecond value.
		long date = ((Long) Play.field(reward, "lastPlayDateInMillisRMS")).longValue();
		// Records 43 and 45 written as 0 come back as the world-map and shop tutorials false,
		// while the game tutorial, never written, reads true.
		data.save(0, 43);                                                       // tutorials seen (Tutorial writes 0)
		data.save(0, 45);
		data.save(4, 49);                                                       // shop visits, shop tip (ShopManager)
		data.save(2, 59);

		// State 16 is awaited before any read, so the restarted game has loaded its records when
		// they are compared.
		Play.restart();
		Play.waitFor(14, 81);
		OptionsTest.leave(Play.SOFT_RIGHT, 14, 81);
		Play.waitFor(16, -2);
		Object again = Play.field(Play.midlet, "gm");
		// Statics such as worldMap and achivementStats must be read from the restarted copies of
		// the classes, which this loader supplies; the test's own GameLogic still holds the values
		// written above.
		ClassLoader loader = again.getClass().getClassLoader();

		assertEquals("Robin", Play.field(Play.field(again, "nick"), "nick"));
		assertEquals(2, ((String[]) again.getClass().getMethod("getOptionsMenu", int.class).invoke(again, 32)).length);
		Class<?> gems = loader.loadClass(SecretGems.class.getName());
		assertEquals(82, gems.getMethod("getTotalGems").invoke(null));
		assertEquals(Boolean.TRUE, gems.getMethod("isGemsBoughtAtLeastOnce").invoke(null));
		Object manager = loader.loadClass(SecretItemsManager.class.getName()).getMethod("getInstance").invoke(null);
		// Each item adds one character, '1' when unlocked, so elixir 9 shows as the tenth
		// character.
		assertEquals("elixirs", "000000000100", unlocked(manager, "getElixirs"));
		assertEquals("dragons", "010", unlocked(manager, "getDragons"));
		assertEquals("units", "001", unlocked(manager, "getDefenceUnits"));
		assertEquals(Boolean.TRUE, invoke(Play.field(manager, "dragons"), 1, "isActive"));
		Object map = loader.loadClass(GameLogic.class.getName()).getField("worldMap").get(null);
		assertEquals(Boolean.TRUE, ((boolean[]) Play.field(map, "rmsCastlesLocks"))[1]);
		assertEquals(2, ((int[]) Play.field(map, "rmsCastlesDifficultyLevels"))[0]);
		Object highscores = Play.field(again, "highscores");
		assertEquals(99999, highscores.getClass().getMethod("getCampaignPoints", int.class).invoke(highscores, 0));
		assertEquals(1, ((int[]) Play.field(Play.field(again, "achievements"), "rmsAchvLocks"))[3]);
		Object stats = loader.loadClass(GameLogic.class.getName()).getField("achivementStats").get(null);
		assertEquals("5 6 11 1", Play.field(stats, "killedOrks") + " " + Play.field(stats, "killedSkeletons") + " "
				+ Play.field(stats, "killedEnemies") + " " + Play.field(stats, "finishedOnNormal"));
		// One incGamesPlayed on a store that started empty gives 1.
		assertEquals(1, Play.field(again, "_gamesPlayed"));
		Object reward2 = Play.field(again, "dailyReward");
		assertEquals(3, Play.field(reward2, "lastPlayDayNumberRMS"));
		assertEquals(date, ((Long) Play.field(reward2, "lastPlayDateInMillisRMS")).longValue());
		Object tutorial = Play.field(again, "tutorial");
		assertEquals("false true false", Play.field(tutorial, "worldMapTutorialRMS") + " "
				+ Play.field(tutorial, "gameTutorialRMS") + " " + Play.field(tutorial, "shopTutorialRMS"));
		Object shops = Play.field(again, "shopManager");
		assertEquals("4 2", Play.field(shops, "rmsShopVisitCounter") + " " + Play.field(shops, "rmsCurrShopTipNumber"));
	}

	/**
	 * Tries the method on the element's class and then on each superclass in turn; if no class has
	 * it, getSuperclass eventually returns null and the loop ends with a NullPointerException.
	 */
	private static Object invoke(Object array, int i, String method) throws Exception {
		Object o = ((Object[]) array)[i];
		Class<?> c = o.getClass();
		while (true) {
			try {
				return c.getMethod(method).invoke(o);
			} catch (NoSuchMethodException e) {
				c = c.getSuperclass();
			}
		}
	}

	/**
	 * Builds one character per item of the getter's array, in array order.
	 */
	private static String unlocked(Object manager, String getter) throws Exception {
		Object[] items = (Object[]) manager.getClass().getMethod(getter).invoke(manager);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			s.append(Boolean.TRUE.equals(invoke(items, i, "isUnlocked")) ? '1' : '0');
		}
		return s.toString();
	}
}
