/*
 * Reaches the gem shop through the keys a player presses and checks that gems are credited only
 * when the emulator's SMS connection delivers. The first purchase, with delivery off, must leave
 * the gem count and the bought flag unchanged while the wrapper's record 8 notes a payment. The
 * second, with delivery switched on, must credit the pack of 25.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.IData;
import com.lannolor.fantasydefense.shop.ShopGems;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.sun.net.httpserver.HttpServer;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The gem shop sells the wrapper's packs by SMS: gems come only with an SMS reported sent. */
@RunWith(EmulatorRunner.class)
public class GemPurchaseTest {

	@Test
	public void aRefusedSmsCreditsNothingAndASentOneCreditsThePack() throws Exception {
		// The wrapper's HTTP server runs only while the game mode menu is reached, and is stopped
		// in finally even if that fails.
		HttpServer server = Play.serveWrapper();
		try {
			Player.toGameModeMenu();
		} finally {
			server.stop(0);
		}
		Player.toWorldMap();
		Play.press(Play.FIRE, Play.FIRE, Play.LEFT, Play.FIRE);
		Play.waitFor(17, 217);
		Play.press(Play.FIRE, Play.FIRE);
		Play.waitFor(17, 242);
		int gems = SecretGems.getTotalGems();

		// the pack of 25 for 1.99 EUR: the price asked, confirmed; the stand-in answers unpaid
		Play.press(Play.RIGHT, Play.FIRE, Play.FIRE);
		waitForSmsResult();
		assertEquals(gems, SecretGems.getTotalGems());
		assertFalse(SecretGems.isGemsBoughtAtLeastOnce());
		assertTrue(new IData("wraprms", (byte) 0).loadAsString(8).indexOf("\"payment0\":1") >= 0);

		// Delivery is switched back off in finally, so later tests again get undelivered SMS.
		org.microemu.cldc.sms.Connection.setDelivering(true);
		try {
			Play.press(Play.FIRE, Play.FIRE, Play.FIRE);
			waitForSmsResult();
		} finally {
			org.microemu.cldc.sms.Connection.setDelivering(false);
		}
		assertEquals(gems + 25, SecretGems.getTotalGems());
		assertTrue(SecretGems.isGemsBoughtAtLeastOnce());
	}

	/**
	 * Polls the shop's static flag for up to 10 seconds, then asserts it, so a hang fails instead
	 * of blocking.
	 */
	private static void waitForSmsResult() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!ShopGems.smsSendingFinished && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("SMS result shown", ShopGems.smsSendingFinished);
	}
}
