package com.lannolor.fantasydefense;

import static com.lannolor.fantasydefense.CampaignPlay.of;
import static com.lannolor.fantasydefense.CampaignPlay.rms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A campaign level (18/71) from the world map: defenders, waves, the castle, the end of the level and its summary. */
@RunWith(EmulatorRunner.class)
public class CampaignTest {

	@After
	public void quit() throws Exception {
		CampaignPlay.quit();
	}

	@Test
	public void buildUpgradeSellUnlockAUnitForGemsAndTheWavesCome() throws Exception {
		Player.toGameModeMenu();
		Player.toWorldMap();
		Play.press(Play.FIRE, Play.FIRE); // the world map tutorial
		Play.press(Play.FIRE);
		Play.waitFor(17, 251);
		// Before any win, the castle's best score shows as 0.
		assertEquals(MainLogic.strings[208] + ": 0", of(null, "levelHighscore"));
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 204);
		CampaignPlay.playEasy();
		assertEquals(0, GameTemplate._difficulty);
		int x = sel("selectedTileX"), y = sel("selectedTileY");
		// Castle 1's 220 plus 20 from the day-1 daily reward.
		assertEquals(220 + 20, GameTemplate._money);

		Play.press(Play.FIRE); // the units: an archer first
		assertTrue(GameTemplate._showUnitSelectionMenu);
		// An archer costs 60: 240 to 180.
		Play.press(Play.FIRE, Play.FIRE);
		assertEquals(180, GameTemplate._money);
		assertEquals(-2, GameTemplate.roads.getRoadTile(x, y));
		Play.press(Play.FIRE, Play.FIRE); // upgrade to 2 for 30, to 3 for 60, no further
		assertEquals(150, GameTemplate._money);
		Play.press(Play.FIRE, Play.FIRE);
		assertEquals(90, GameTemplate._money);
		// A third upgrade is refused: a text window opens and no money is taken.
		Play.press(Play.FIRE, Play.FIRE);
		assertEquals(335, GameTemplate._textWindowState);
		assertEquals(90, GameTemplate._money);
		// 30 + 30 + 60 = 120 paid for the archer and its upgrades, less the 30 still held... 150
		// paid in all, and half, 75, comes back: 90 to 165.
		Play.press(Play.FIRE, Play.RIGHT, Play.FIRE); // sold for half of 150
		assertEquals(165, GameTemplate._money);
		assertEquals(-1, GameTemplate.roads.getRoadTile(x, y));

		// the paladin is locked: 80 gems; with 10 the gem packs are offered, with 100 it is unlocked
		Player.offerGemPacks();
		Play.press(Play.FIRE, Play.RIGHT, Play.RIGHT, Play.FIRE);
		assertEquals(275, GameTemplate._textWindowState);
		Play.press(Play.FIRE);
		assertEquals(276, GameTemplate._textWindowState);
		Play.press(Play.SOFT_RIGHT);
		SecretGems.setGemsAmount(100);
		Play.press(Play.FIRE, Play.FIRE);
		// Buying the paladin writes 3 to record 29 and leaves 100 - 80 = 20 gems.
		assertEquals(3, rms().loadAsInt(29));
		assertEquals(20, SecretGems.getTotalGems());
		Play.press(Play.FIRE, Play.FIRE);
		// Placing the paladin costs 70: 165 to 95.
		assertEquals(165 - 70, GameTemplate._money);
		assertEquals(-2, GameTemplate.roads.getRoadTile(x, y));

		// map1's first wave: orcs leave the portal about 8 s in
		long end = System.currentTimeMillis() + 20000;
		// Waits up to 20 s for the first wave, which comes about 8 s in.
		while (EnemyWaves.enemies.size() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(EnemyWaves.enemies.size() > 0);
		assertEquals(0, EnemyWaves._currentWave);
	}

	@Test
	public void aWonLevelUnlocksTheNextCastleThenLossesRestartLeadToTheMapAndToTheShop() throws Exception {
		Play.toMainMenu();
		// Cheats are turned on so the typed codes below end the level at once.
		CampaignPlay.enableCheats();
		CampaignPlay.newNick("Hero");
		Player.toWorldMap();
		Play.press(Play.FIRE, Play.FIRE);
		// a dragon, a catapult and a gate bought in the shop stand on the castle
		SecretGems.setGemsAmount(100);
		SecretItemsManager items = SecretItemsManager.getInstance();
		assertTrue(items.getDragons()[0].buy(1) && items.getCatapults()[0].buy(1) && items.getGates()[0].buy(1));
		CampaignPlay.playEasy();
		assertEquals(new Integer(1), of(GameTemplate.myCastle, "_castleDefender"));
		assertEquals(new Integer(0), of(GameTemplate.myCastle, "_castleCatapult"));
		// With the gate bought, the castle's full hit points are 1100.
		assertEquals(1100, GameTemplate.myCastle._castleHpFull);

		CampaignPlay.type("#5*"); // all waves beaten
		summary();
		assertTrue(GameTemplate.playerWon);
		int points = ((Integer) CampaignPlay.stat("GameTemplate", "points")).intValue();
		assertTrue(points > 0);
		assertEquals(points, Player.logic().getHighscores().getCampaignPoints(0));
		assertEquals(5 + 4, SecretGems.getTotalGems());
		// Record 7 starts with 110 after the first castle is won. After the three losses below,
		// its third character reads 0.
		assertTrue(rms().loadAsString(7).startsWith("110"));
		assertEquals('3', rms().loadAsString(8).charAt(0)); // won on easy
		Play.press(Play.FIRE); // the score by SMS offered, declined; the shop offered once, declined
		assertEquals(297, GameTemplate._textWindowState);
		Play.press(Play.SOFT_RIGHT);
		assertEquals(298, GameTemplate._textWindowState);
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 204);
		// Winning moves the world map's selection to castle index 1.
		assertEquals(1, GameLogic.worldMap.getCurrCastleIndex());
		Play.press(Play.UP, Play.FIRE); // castle 1 shows its best score
		Play.waitFor(17, 251);
		assertEquals(MainLogic.strings[208] + ": " + points, of(null, "levelHighscore"));
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 204);
		// DOWN selects castle 2 again for the losses below.
		Play.press(Play.DOWN);

		// castle 2 lost three times: Restart, then the world map, then the shop
		CampaignPlay.playEasy();
		CampaignPlay.type("#50*");
		summary();
		assertTrue(GameTemplate.playerLost);
		Play.press(Play.SOFT_RIGHT);
		long end = System.currentTimeMillis() + 20000;
		// Restart resets the castle's hit points. Waiting on them keeps the old 0 from being read
		// as the restarted level.
		while (GameTemplate.myCastle._castleHp == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Play.waitFor(18, 71);
		// The restarted level keeps the gate, so hit points are back at 1100.
		assertEquals(1100, GameTemplate.myCastle._castleHp);
		CampaignPlay.type("#50*");
		summary();
		// Second loss: FIRE leads to the world map.
		Play.press(Play.FIRE);
		Play.waitFor(17, 204);
		CampaignPlay.playEasy();
		CampaignPlay.type("#50*");
		summary();
		Play.press(Play.FIRE);
		// Third loss: the shop is offered, and FIRE accepts it.
		assertEquals(298, GameTemplate._textWindowState);
		Play.press(Play.FIRE);
		Play.waitFor(17, 217);
		assertEquals('0', rms().loadAsString(7).charAt(2));
	}

	private static void summary() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!GameTemplate._showSummary && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("summary", GameTemplate._showSummary);
		Play.turns(); // the loop's turn that opened the summary ends
	}

	/**
	 * The selected tile is held in private statics, read by reflection.
	 */
	private static int sel(String name) throws Exception {
		java.lang.reflect.Field f = GameTemplate.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}
}
