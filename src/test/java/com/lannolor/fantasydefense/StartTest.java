/*
 * Drives the game to its main menu, restarts it, then waits for screen 14/81 and checks that the
 * current language index still reads 7.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest {

	@Test
	public void firstStartReachesTheMainMenuAndASecondStartKeepsTheLanguage() throws Exception {
		Play.toMainMenu();
		Play.restart();
		Play.waitFor(14, 81);
		assertEquals(7, Play.logic("getCurrLang"));
	}
}
