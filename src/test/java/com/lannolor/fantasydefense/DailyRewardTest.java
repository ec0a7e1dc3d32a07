package com.lannolor.fantasydefense;

import static com.lannolor.fantasydefense.CampaignPlay.of;
import static com.lannolor.fantasydefense.CampaignPlay.rms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The daily reward on entering Campaign (17/255), the day kept in records 46 (date) and 47 (day number): the date
 * moved back in the record and the MIDlet started again is the next day.
 */
@RunWith(EmulatorRunner.class)
public class DailyRewardTest {

	@After
	public void quit() throws Exception {
		CampaignPlay.quit();
	}

	@Test
	public void dayOneTheNextDayAndTheDaySevenLotteryArePaid() throws Exception {
		Player.toGameModeMenu();
		Play.press(Play.FIRE);
		Play.waitFor(17, 255);
		assertEquals(1, rms().loadAsInt(47));
		// Record 46 holds the reward's time in ms, and it was written within the last minute.
		assertTrue(System.currentTimeMillis() - Long.parseLong(rms().loadAsString(46)) < 60000);
		Play.press(Play.FIRE, Play.FIRE);
		Play.waitFor(17, 204);
		Play.press(Play.FIRE, Play.FIRE); // the world map tutorial
		// the same day no second reward
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 207);
		Play.press(Play.FIRE);
		Play.waitFor(17, 204);
		// day 1: 20 gold more at the next level (castle 1 starts with 220)
		Play.press(Play.FIRE);
		Play.waitFor(17, 251);
		Play.press(Play.FIRE);
		Play.waitFor(18, 71);
		// Castle 1's 220 plus 20 for day 1.
		assertEquals(240, GameTemplate._money);
		assertEquals(356, GameTemplate._textWindowState);

		// the next day: day 2, a small elixir
		CampaignPlay.lastRewardDaysAgo(1);
		CampaignPlay.restartAndContinue();
		Play.press(Play.FIRE);
		Play.waitFor(17, 255);
		assertEquals(2, rms().loadAsInt(47));
		Play.press(Play.FIRE, Play.FIRE);
		Play.waitFor(17, 204);
		int small = 0;
		for (int id = 1; id < 8; id += 2) {
			// Odd ids are the small elixirs; exactly one should be active after day 2.
			small += rms().loadAsInt(31 + id) == 3 ? 1 : 0; // unlocked and active
		}
		assertEquals(1, small);

		// after day 6: the lottery, its reward paid
		CampaignPlay.lastRewardDaysAgo(1);
		// Day number 6 with yesterday's date makes this start day 7, the lottery.
		rms().save(6, 47);
		CampaignPlay.restartAndContinue();
		// Gems are read before the lottery, so a gem reward can be checked as exactly 75 more.
		int gems = rms().loadAsInt(16);
		Play.press(Play.FIRE);
		Play.waitFor(17, 255);
		assertEquals(7, rms().loadAsInt(47));
		Object reward = of(null, "dailyReward");
		Play.press(Play.FIRE);
		// The lottery advances on the game loop, so its stage and its grant are polled for up to
		// 20 s each.
		assertEquals(new Integer(3), CampaignPlay.waitUntil(reward, "currStage", new Integer(3)));
		Play.press(Play.FIRE);
		assertEquals(Boolean.TRUE, CampaignPlay.waitUntil(reward, "rewardGranted", Boolean.TRUE));
		int type = ((Integer) of(reward, "grantedRewardType")).intValue();
		int value = ((Integer) of(reward, "grantedRewardValue")).intValue();
		Play.press(Play.FIRE);
		Play.waitFor(17, 204);
		// The reward type is read back from the game, so each type has its own check: 2 adds 75
		// gems, 4 activates elixir value, 1 adds 75 gold at the next level.
		if (type == 2) {
			assertEquals(gems + 75, rms().loadAsInt(16));
		} else if (type == 4) {
			assertEquals(3, rms().loadAsInt(31 + value));
		} else {
			assertEquals(1, type);
			Play.press(Play.FIRE);
			Play.waitFor(17, 251);
			Play.press(Play.FIRE);
			Play.waitFor(18, 71);
			// Read through the MIDlet's class loader, because after a restart the test's
			// GameTemplate statics are not the running game's.
			assertEquals(220 + 75, CampaignPlay.money());
		}
	}

	@Test
	public void daysCountOnAMissedDayStartsAgainAndTheLotteryOffersNoActiveElixir() throws Exception {
		Player.toGameModeMenu();
		DailyReward reward = (DailyReward) of(null, "dailyReward");
		// After day d comes d + 1, and after day 7 it wraps to 1.
		int[] next = {2, 3, 4, 5, 6, 7, 1};
		for (int day = 1; day <= 7; day++) {
			reward.setReward(day); // played yesterday on that day
			assertTrue(reward.isDailyReward());
			assertEquals(next[day - 1], of(reward, "lastPlayDayNumberRMS"));
			// isDailyReward moves the day on only once; a second call the same day is false.
			assertFalse(reward.isDailyReward()); // again today
		}
		reward.setReward(3); // then a day missed: day 1 again
		java.lang.reflect.Field date = DailyReward.class.getDeclaredField("lastPlayDateInMillisRMS");
		date.setAccessible(true);
		date.setLong(reward, System.currentTimeMillis() - 2 * CampaignPlay.DAY);
		assertTrue(reward.isDailyReward());
		assertEquals(new Integer(1), of(reward, "lastPlayDayNumberRMS"));

		// big elixirs 0, 2, 4, 6 active: the lottery offers money in their place
		SecretElixir[] elixirs = SecretItemsManager.getInstance().getElixirs();
		for (int id = 0; id < 8; id += 2) {
			elixirs[id].grantElixirAsReward();
		}
		reward.setReward(6);
		assertTrue(reward.isDailyReward());
		reward.init();
		// With all big elixirs active, no offer is an elixir (type 4), and 5 offers are money
		// (type 1).
		int[][] offered = (int[][]) of(reward, "lotteryRewardDayFinal");
		int money = 0;
		for (int i = 0; i < offered.length; i++) {
			assertTrue(offered[i][0] != 4);
			money += offered[i][0] == 1 ? 1 : 0;
		}
		assertEquals(5, money);
		reward.deinit();
	}
}
