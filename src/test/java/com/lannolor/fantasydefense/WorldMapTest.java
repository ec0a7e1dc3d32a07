package com.lannolor.fantasydefense;

import static com.lannolor.fantasydefense.CampaignPlay.of;
import static com.lannolor.fantasydefense.CampaignPlay.rms;
import static org.junit.Assert.assertEquals;

import com.lannolor.fantasydefense.shop.secret.SecretGems;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The world map (17/204): locked castles, a locked world bought with gems or the gem shop, the shop page. */
@RunWith(EmulatorRunner.class)
public class WorldMapTest {

	@Test
	public void aLockedCastleInformsALockedWorldOpensForGemsOrLeadsToTheGemShop() throws Exception {
		Player.toGameModeMenu();
		Player.toWorldMap();
		Play.press(Play.FIRE, Play.FIRE); // the world map tutorial
		Object map = GameLogic.worldMap;
		assertEquals("100000000000000000000", rms().loadAsString(7));

		// castle 2 is locked: its info instead of the level
		Play.press(Play.DOWN, Play.FIRE);
		assertEquals(Boolean.TRUE, of(map, "lockedCastleInfo"));
		Play.press(Play.FIRE, Play.UP, Play.FIRE);
		Play.waitFor(17, 251);
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 204);

		// world 2 costs 25 gems: with the first 10 the gem shop (two packs offered), back through the shop to the map
		Player.offerGemPacks();
		Play.press(Play.RIGHT, Play.FIRE);
		assertEquals(Boolean.TRUE, of(map, "unlockingMapQuestion"));
		Play.press(Play.FIRE);
		assertEquals(Boolean.TRUE, of(map, "unlockingMapQuestionNotEnoughGems"));
		Play.press(Play.FIRE);
		Play.waitFor(17, 242);
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 217);
		// At most 5 presses, and it stops as soon as record 45 is no longer 1, so a shop tutorial
		// that was already seen costs no press.
		for (int i = 0; i < 5 && rms().loadAsInt(45) == 1; i++) {
			Play.press(Play.FIRE); // the shop tutorial
		}
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 204);
		assertEquals(1, GameLogic.worldMap.getCurrMapIndex());
		assertEquals(Boolean.FALSE, of(map, "unlockingMapQuestion"));

		// with 30 gems world 2 opens at its first castle
		SecretGems.setGemsAmount(30);
		Play.press(Play.FIRE);
		assertEquals(Boolean.TRUE, of(map, "unlockingMapQuestion"));
		Play.press(Play.FIRE);
		// 30 - 25 = 5 gems are left after the unlock.
		assertEquals(5, SecretGems.getTotalGems());
		assertEquals(3, rms().loadAsInt(17));
		// Position 7 of the string turns to 1; that is the castle index asserted below.
		assertEquals("100000010000000000000", rms().loadAsString(7));
		Play.press(Play.FIRE);
		Play.waitFor(17, 251);
		assertEquals(7, GameLogic.worldMap.getCurrCastleIndex());
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 204);

		// world 3 still locked; past it the shop page
		Play.press(Play.RIGHT, Play.FIRE);
		assertEquals(Boolean.TRUE, of(map, "unlockingMapQuestion"));
		Play.press(Play.SOFT_RIGHT, Play.RIGHT, Play.FIRE);
		Play.waitFor(17, 217);
	}
}
