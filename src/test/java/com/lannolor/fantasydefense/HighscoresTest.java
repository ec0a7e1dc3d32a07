package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannolor.fantasydefense.menu.Highscores;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The five local tables: a result's place in its table, the table's length, the campaign totals. */
@RunWith(EmulatorRunner.class)
public class HighscoresTest {

	@Test
	public void resultsTakeTheirPlaceInTheirOwnTablesAndTheTablesAreShown() throws Exception {
		Player.toGameModeMenu();
		GameLogic gl = Player.logic();
		Highscores highscores = gl.getHighscores();

		// survival: inserted in order, the last one drops out, a low result stays out
		highscores.saveSurvivalPointsToRMS(9000);
		highscores.saveSurvivalPointsToRMS(1000);
		highscores.saveSurvivalPointsToRMS(20000);
		assertEquals("Tester:20000;King Arthur:15000;Joan of Arc:14000;Sir Wallace:12500;Don Quixote:11000;"
				+ "Sir Lancelot:9500;Tester:9000;Sir Galahad:8000;Merlin:6500;Roland:5000;", gl.getGData().loadAsString(9));
		assertEquals(20000, highscores.getSurvivalPoints());

		// campaign: the player's row climbs its world's table and the total; a lower replay changes nothing
		highscores.saveCampaignPointsToRMS(0, 6000);
		// A lower score on the same castle keeps 6000.
		highscores.saveCampaignPointsToRMS(0, 3000);
		highscores.saveCampaignPointsToRMS(7, 9000);
		highscores.saveCampaignPointsToRMS(14, 30000);
		assertEquals(6000, highscores.getCampaignPoints(0));
		assertEquals("6;8;8;3;", gl.getGData().loadAsString(14));
		assertTrue(gl.getGData().loadAsString(11).endsWith(";Roland:7500;Tester:6000;Zawisza Czarny:5000;"));
		assertTrue(gl.getGData().loadAsString(12).endsWith(";Roland:12000;Tester:9000;Zawisza Czarny:8000;"));
		// Castles 0, 7 and 14 write tables 11, 12 and 13; the total table (record 10) gives the
		// player 6000 + 9000 + 30000 = 45000.
		assertEquals(0, gl.getGData().loadAsString(13).indexOf("King Arthur:43000;Joan of Arc:38000;Sir Wallace:33500;Tester:30000;"));
		assertEquals(0, gl.getGData().loadAsString(10).indexOf("King Arthur:106000;Joan of Arc:95500;Sir Wallace:85500;"
				+ "Don Quixote:74500;Sir Lancelot:63500;Sir Galahad:52500;Tester:45000;"));
		// Record 15 holds points per castle; indices 0 and 7 are checked.
		assertEquals("6000;0;0;0;0;0;0;9000;", gl.getGData().loadAsString(15).substring(0, 22));

		// the highscores screen from the main menu, through the five tables
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 32);
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 31);
		Play.press(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitFor(17, 33);
		// Four RIGHT presses reach table 4, and a fifth wraps back to table 0.
		Play.press(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT);
		assertEquals(Integer.valueOf(4), Play.field(highscores, "currHighscore"));
		Play.press(Play.RIGHT);
		assertEquals(Integer.valueOf(0), Play.field(highscores, "currHighscore"));
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 31);
	}
}
