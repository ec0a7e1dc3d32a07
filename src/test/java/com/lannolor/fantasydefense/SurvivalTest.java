package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorSupport;
import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Survival with a bought elixir: the game tutorial, pause on interruption, the in-game menu, the fall. */
@RunWith(EmulatorRunner.class)
public class SurvivalTest {

	@Test
	public void survivalOffersTheElixirPausesOnInterruptionAndKeepsTheScoreWhenTheCastleFalls() throws Exception {
		Player.toGameModeMenu();
		GameLogic gl = Player.logic();
		Tutorial tutorial = (Tutorial) Play.field(gl, "tutorial");
		// Index 11 needs at least 12 elixirs, or this throws ArrayIndexOutOfBoundsException.
		SecretElixir elixir = SecretItemsManager.getInstance().getElixirs()[11]; // the last one, poison
		// Sets the gem count before buying, so the purchase does not depend on what the store held
		// before.
		SecretGems.setGemsAmount(20);
		assertTrue(elixir.buy(0));
		Player.toSurvival();
		assertEquals(1, GameTemplate._mode);
		assertEquals(20, EnemyWaves._waveCount);

		// the elixir question (yes), then the game tutorial, read once
		assertTrue(GameTemplate._showTextWindow);
		Play.press(Play.FIRE);
		assertTrue(GameTemplate._elixirsActive);
		// At most 20 presses, so a tutorial that never ends fails at the assertion below instead
		// of hanging; the sleep gives the game loop time between presses.
		for (int i = 0; i < 20 && tutorial.isGameTutorial(); i++) {
			Play.press(Play.FIRE);
			Thread.sleep(150);
		}
		assertFalse(tutorial.isGameTutorial());
		assertEquals(0, gl.getGData().loadAsInt(44));

		// an interruption pauses the game; the left soft key resumes it
		EmulatorSupport.access(Play.midlet).pauseApp();
		assertEquals(2, MainLogic.getSystemState());
		assertTrue(GameTemplate._pause);
		Play.press(Play.SOFT_LEFT);
		assertEquals(1, MainLogic.getSystemState());
		assertFalse(GameTemplate._pause);

		// in-game menu (survival: resume, restart, sound, main menu)
		Play.press(Play.SOFT_LEFT);
		Play.waitFor(18, 72);
		Play.press(Play.FIRE);
		Play.waitFor(18, 71);
		// Reads the sound state before toggling it, so the assertion holds whichever default the
		// player has.
		boolean sound = ((com.lannolor.agave.ISound) Play.field(gl, "_player")).isEnabled();
		Play.press(Play.SOFT_LEFT, Play.DOWN, Play.DOWN, Play.FIRE);
		assertEquals(!sound, ((com.lannolor.agave.ISound) Play.field(gl, "_player")).isEnabled());
		// restart: the elixir is used up
		Play.press(Play.UP, Play.FIRE);
		Play.waitFor(0, -2);
		Play.waitFor(18, 71);
		assertFalse(elixir.isActive());
		assertEquals(0, gl.getGData().loadAsInt(42));
		assertFalse(GameTemplate._showTextWindow);

		// the castle falls: the summary, the score in the survival table
		GameTemplate.myCastle._castleHp = 0;
		// A 20 s deadline, so a summary that never appears fails the assertion instead of blocking
		// the run.
		long end = System.currentTimeMillis() + 20000;
		while (!GameTemplate._showSummary && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Play.turns(); // the loop's turn that opened the summary saves the score
		assertTrue(GameTemplate.playerLost && GameTemplate._showSummary);
		int points = gl.getHighscores().getSurvivalPoints();
		assertTrue(points > 0);
		assertTrue(gl.getGData().loadAsString(9).indexOf("Tester:" + points + ";") >= 0);
		// At most 10 presses while the state stays 18/71, with 300 ms between them for the game
		// loop.
		for (int i = 0; i < 10 && Play.in(18, 71); i++) {
			Play.press(Play.FIRE);
			Thread.sleep(300);
		}
		// the shop is offered; a first visit shows its tutorial, then the shop works
		Play.waitFor(17, 217);
		assertTrue(tutorial.isShopTutorial());
		Play.press(Play.FIRE);
		assertFalse(tutorial.isShopTutorial());
		Play.press(Play.RIGHT, Play.FIRE);
		Play.waitFor(17, 241);
	}
}
