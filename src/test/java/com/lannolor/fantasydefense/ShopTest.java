/*
 * Walks a new player from the world map into the shop by key presses alone, with the local wrapper
 * server running so the gem shop lists the server's goods. Each step waits for the shop's
 * substate, then checks the item flags, the gem total and the records the visit wrote. Prices
 * follow from the totals: each purchase is read as the drop from the last total.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shop as a new player reaches it: world map > shop page, its tutorial, buying each kind of item. */
@RunWith(EmulatorRunner.class)
public class ShopTest {

	/**
	 * The right soft key leaves each shop page for the one above it.
	 */
	private static final int BACK = Play.SOFT_RIGHT;

	@Test
	public void aNewPlayerReadsTheTutorialsAndBuysEveryKindOfItemWithGems() throws Exception {
		com.sun.net.httpserver.HttpServer server = Play.serveWrapper();
		try {
			Player.toGameModeMenu();
			// The shop walk stays inside the try so the server still answers while the gem shop
			// opens.
			shop();
		} finally {
			server.stop(0);
		}
	}

	private static void shop() throws Exception {
		Player.toWorldMap();
		GameLogic gl = Player.logic();
		Tutorial tutorial = (Tutorial) Play.field(gl, "tutorial");
		// Two presses read the world-map tutorial through, and record 43 becomes 0.
		assertTrue(tutorial.isWorldMapTutorial());
		Play.press(Play.FIRE, Play.FIRE);
		assertFalse(tutorial.isWorldMapTutorial());
		assertEquals(0, gl.getGData().loadAsInt(43));

		// the shop page left of the first world
		Play.press(Play.LEFT, Play.FIRE);
		Play.waitFor(17, 217);
		// Record 49 counts shop visits; this first one makes it 1.
		assertEquals(1, gl.getGData().loadAsInt(49));
		assertTrue(tutorial.isShopTutorial());
		Play.press(Play.FIRE);
		assertFalse(tutorial.isShopTutorial());
		assertEquals(0, gl.getGData().loadAsInt(45));

		SecretItemsManager items = SecretItemsManager.getInstance();
		// Gems are set after the tutorial, so every price below is read as a drop from 400.
		SecretGems.setGemsAmount(400);

		// gems: the SMS shop opens and lists the wrapper's goods
		Play.press(Play.FIRE);
		Play.waitFor(17, 242);
		assertEquals(4, items.getGems().length);
		Play.press(BACK);
		Play.waitFor(17, 217);

		// elixirs: the first one bought
		Play.press(Play.RIGHT, Play.FIRE);
		Play.waitFor(17, 241);
		Play.press(Play.FIRE);
		assertTrue(items.getElixirs()[0].isActive());
		// The first elixir costs 14, leaving 386.
		assertEquals(400 - 14, SecretGems.getTotalGems());
		Play.press(BACK);
		Play.waitFor(17, 217);

		// castle > dragons: two bought, the first activated again (the other one off), then off
		Play.press(Play.RIGHT, Play.FIRE);
		Play.waitFor(17, 243);
		Play.press(Play.FIRE);
		Play.waitFor(17, 244);
		SecretCastleDefender[] dragons = items.getDragons();
		Play.press(Play.FIRE, Play.RIGHT, Play.FIRE);
		// From 386, the two dragons cost 40 and 80, leaving 266; buying the second one switches
		// the first off.
		assertEquals(386 - 40 - 80, SecretGems.getTotalGems());
		assertTrue(dragons[1].isActive() && dragons[0].isUnlocked() && !dragons[0].isActive());
		// getActiveDragon gives 2 for dragons[1] here and 0 once none is active below.
		assertEquals(2, items.getActiveDragon());
		// Choosing the owned first dragon again activates it for free, so the total stays 266.
		Play.press(Play.LEFT, Play.FIRE);
		assertTrue(dragons[0].isActive() && !dragons[1].isActive());
		Play.press(Play.FIRE);
		assertFalse(dragons[0].isActive());
		assertEquals(0, items.getActiveDragon());
		assertEquals(266, SecretGems.getTotalGems());

		// too few gems for the third dragon: the question, then the gem shop
		SecretGems.setGemsAmount(5);
		Play.press(Play.RIGHT, Play.RIGHT, Play.FIRE);
		assertFalse(dragons[2].isUnlocked());
		assertEquals(5, SecretGems.getTotalGems());
		Play.press(Play.FIRE);
		Play.waitFor(17, 242);
		Play.press(BACK);
		Play.waitFor(17, 217);
		SecretGems.setGemsAmount(400);

		// castle > gates and catapults
		Play.press(Play.FIRE);
		Play.waitFor(17, 243);
		Play.press(Play.RIGHT, Play.FIRE);
		Play.waitFor(17, 246);
		Play.press(Play.FIRE);
		assertTrue(items.getGates()[0].isActive());
		assertTrue(items.getActiveGate() == items.getGates()[0]);
		Play.press(BACK);
		Play.waitFor(17, 243);
		Play.press(Play.RIGHT, Play.FIRE);
		Play.waitFor(17, 245);
		Play.press(Play.FIRE);
		assertTrue(items.getCatapults()[0].isActive());
		// From 400, the gate costs 20 and the catapult 35, leaving 345.
		assertEquals(400 - 20 - 35, SecretGems.getTotalGems());
		Play.press(BACK);
		Play.waitFor(17, 243);
		Play.press(BACK);
		Play.waitFor(17, 217);

		// defence units and campaigns
		Play.press(Play.RIGHT, Play.FIRE);
		Play.waitFor(17, 240);
		Play.press(Play.FIRE);
		assertTrue(items.getDefenceUnits()[0].isUnlocked());
		Play.press(BACK);
		Play.waitFor(17, 217);
		Play.press(Play.RIGHT, Play.FIRE);
		Play.waitFor(17, 239);
		Play.press(Play.FIRE);
		assertTrue(items.getCampaigns()[0].isUnlocked());
		// The unit costs 80 and the campaign 25, leaving 240, and record 16 holds the same total.
		assertEquals(345 - 80 - 25, SecretGems.getTotalGems());
		assertEquals(240, gl.getGData().loadAsInt(16));
		Play.press(BACK);
		Play.waitFor(17, 217);
		Play.press(BACK);
		Play.waitFor(17, 204);

		// every third visit a tip (record 59: the next of three)
		ShopManager shops = gl.getShopManager();
		java.lang.reflect.Method tip = ShopManager.class.getDeclaredMethod("isShopTipDisplayed");
		tip.setAccessible(true);
		Play.press(Play.FIRE);
		Play.waitFor(17, 217);
		assertEquals(Boolean.FALSE, tip.invoke(shops));
		Play.press(BACK);
		Play.waitFor(17, 204);
		Play.press(Play.FIRE);
		Play.waitFor(17, 217);
		assertEquals(3, shops.getShopVisitCounter());
		// Record 59 moves to 1 on the third visit, the tip shown.
		assertEquals(1, gl.getGData().loadAsInt(59));
		assertEquals(Boolean.TRUE, tip.invoke(shops));
		Play.press(Play.FIRE);
		// FIRE dismisses the tip while the shop page stays open.
		assertEquals(Boolean.FALSE, tip.invoke(shops));
		Play.waitFor(17, 217);
	}
}
