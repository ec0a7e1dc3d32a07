/*
 * Drives Options and Exit by key presses from the main menu, with helpers built to survive lost
 * keys. to and leave press a key up to three times, waiting up to three seconds after each, until
 * the game enters or leaves a state. waitRows waits for a menu's rows, because a state is set
 * before its menu loads, and select presses DOWN until the wanted row is selected. The tests cover
 * language choice, sound switching, and reset and exit, and check what survives Play.restart by
 * reading the restarted MIDlet's objects through reflection.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.ISound;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;

import emulator.EmulatorRunner;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** Options (language, sound, reset) and Exit, reached from the main menu as the player does. */
@RunWith(EmulatorRunner.class)
public class OptionsTest {

	static GameLogic game() throws Exception {
		// The MIDlet's private field gm holds the running GameLogic.
		return (GameLogic) Play.field(Play.midlet, "gm");
	}

	/** From the main menu (or a menu below it) to the options menu, the cursor on row. */
	private static Container options(int row) throws Exception {
		Container menu = game().getMenu();
		// Leaves the main menu (6 rows, Options at row 2) only when Options (17,44) isn't already
		// shown. Options has 3 rows: reset at 0, sound at 1, language at 2.
		if (!Play.in(17, 44)) {
			waitRows(menu, 6);
			select(menu, 2);
			to(Play.FIRE, 17, 44);
		}
		waitRows(menu, 3);
		select(menu, row);
		return menu;
	}

	/** A key that leaves for state/subState; pressed again if the game did not take it (a key is now and then lost while the harness runs under load). */
	static void to(int key, int state, int subState) throws Exception {
		// The state is checked before each press, so no key is sent if the game is already there.
		// The final waitFor gives the last wait and fails if the state is never reached.
		for (int i = 0; i < 3 && !Play.in(state, subState); i++) {
			Play.press(key);
			long end = System.currentTimeMillis() + 3000;
			while (!Play.in(state, subState) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		}
		Play.waitFor(state, subState);
	}

	/** A key that leaves state/subState (to wherever it goes), pressed again while the game stays there. */
	static void leave(int key, int state, int subState) throws Exception {
		// No final wait here: the caller checks where the game ended up.
		for (int i = 0; i < 3 && Play.in(state, subState); i++) {
			Play.press(key);
			long end = System.currentTimeMillis() + 3000;
			while (Play.in(state, subState) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		}
	}

	/** Waits until the menu shown has its rows (a state's menu loads after the state is set). */
	static void waitRows(Container menu, int rows) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (menu.getRows().length != rows && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// After the timeout a wrong row count fails here with both counts shown.
		assertEquals(rows, menu.getRows().length);
	}

	static void select(Container menu, int row) throws Exception {
		// DOWN is pressed with no bound, so row must be one the cursor can reach.
		while (menu.getSelectedIndex() != row) {
			Play.press(Play.DOWN);
		}
	}

	@Test
	public void everyLanguageReloadsItsStringsAndFontAndTheChoiceSurvivesARestart() throws Exception {
		Play.toMainMenu();
		// A distinct version string lets the About text (string 34) show that [Ver] was replaced
		// after every reload.
		GameLogic.version = "9.8.7";
		String[] codes = {"en", "de", "fr", "es", "it", "ar", "ru", "pl", "pt"};
		int count = MainLogic.strings.length;
		for (int i = 0; i < codes.length; i++) { // the list opens on the current language: one step down each time
			Container menu = options(2);
			to(Play.FIRE, 17, 47);
			waitRows(menu, codes.length);
			while (menu.getSelectedIndex() != i) {
				Play.press(Play.DOWN);
			}
			to(Play.FIRE, 17, 44);
			// languageMap turns the current language id into its code.
			String code = (String) ((java.util.Hashtable) Play.field(game(), "languageMap"))
					.get(Integer.valueOf(MainLogic.getCurrLang()));
			assertEquals(codes[i], code);
			assertEquals(code, count, MainLogic.strings.length);
			assertTrue(code, MainLogic.strings[34].indexOf("9.8.7") >= 0 && MainLogic.strings[34].indexOf("[Ver]") < 0);
			FontWrapper font = game().getFontWrapper();
			// Font mode 1 for ar, ru and pl, 2 for the others, and a separate graphic font only
			// for de, fr, es, it and pt.
			assertEquals(code, "ar ru pl".indexOf(code) < 0 ? 2 : 1, ((Integer) Play.field(font, "_mode")).intValue());
			assertEquals(code, "de fr es it pt".indexOf(code) >= 0, Play.field(font, "_gDFont") != null);
			// Record 0 keeps the language id, which is how the choice survives a restart.
			assertEquals(MainLogic.getCurrLang(), game().getGData().loadAsInt(0));
			Graphics g = Image.createImage(176, 220).getGraphics();
			// Every single-line string is drawn upper-cased and measured with the new font; the
			// check is only that nothing throws.
			for (int s = 0; s < count; s++) {
				if (MainLogic.strings[s].indexOf('\n') < 0) {
					font.drawString(g, MainLogic.strings[s].toUpperCase(), 0, 20, Graphics.LEFT | Graphics.TOP);
					font.stringWidth(MainLogic.strings[s]);
				}
			}
			to(Play.SOFT_RIGHT, 17, 31);
		}
		Play.restart();
		Play.waitFor(14, 81);
		assertEquals(14, Play.logic("getCurrLang")); // pt, the last chosen
	}

	@Test
	public void soundIsAskedAtStartAndSwitchedInGameAndInTheOptions() throws Exception {
		Player.toGameModeMenu();                      // "no" to the sound question
		ISound player = (ISound) Play.field(GameLogic.class, "_player");
		assertFalse(player.isEnabled());
		Player.toSurvival();
		// Up to 20 FIRE presses read through the tutorial.
		for (int i = 0; i < 20 && ((Tutorial) Play.field(game(), "tutorial")).isGameTutorial(); i++) {
			Play.press(Play.FIRE);                          // the game tutorial read through
		}
		// The in-game menu (18,72) has 4 rows, with sound at row 2 and the exit to the main menu
		// at row 3.
		to(Play.SOFT_LEFT, 18, 72);
		Container menu = game().getMenu();
		waitRows(menu, 4);
		select(menu, 2);
		Play.press(Play.FIRE);
		assertTrue(player.isEnabled());
		assertEquals(((Integer) Play.field(game(), "currAudio")).intValue(), player.getCurrAudio());
		assertEquals(MainLogic.strings[3] + " " + MainLogic.strings[16], menu.getRowAt(2).getCellAt(0).toString());
		Play.press(Play.FIRE);
		assertFalse(player.isEnabled());
		// Turning sound off leaves no current audio, shown as -1.
		assertEquals(-1, player.getCurrAudio());
		select(menu, 3);
		to(Play.FIRE, 17, 31);

		options(1);
		// Options labels are upper-case and, here, show the state after the in-game switch left
		// sound off.
		assertEquals((MainLogic.strings[3] + " " + MainLogic.strings[17]).toUpperCase(), menu.getRowAt(1).getCellAt(0).toString());
		Play.press(Play.FIRE);
		assertTrue(player.isEnabled());
		// Enabled from Options, the player starts on audio 0.
		assertEquals(0, player.getCurrAudio());
		assertEquals((MainLogic.strings[3] + " " + MainLogic.strings[16]).toUpperCase(), menu.getRowAt(1).getCellAt(0).toString());
		Play.press(Play.FIRE);
		assertFalse(player.isEnabled());

		Play.restart();                               // asked again at every start: "yes"
		Play.waitFor(14, 81);
		leave(Play.FIRE, 14, 81);
		Play.waitFor(16, -2);
		// After a restart the game runs on the new MIDlet's class loader, so _player is read from
		// that loader's GameLogic, not the test's own class.
		Object again = Play.field(Play.midlet.getClass().getClassLoader().loadClass(GameLogic.class.getName()), "_player");
		assertEquals(Boolean.TRUE, again.getClass().getMethod("isEnabled").invoke(again));
	}

	@Test
	public void resetClearsNickAndHighscoresAndExitEndsTheMidlet() throws Exception {
		Play.toMainMenu();
		GameLogic game = game();
		Nick nick = (Nick) Play.field(game, "nick");
		nick.setNickString("Robin");
		nick.saveNickToRMS();
		((Highscores) Play.field(game, "highscores")).saveCampaignPointsToRMS(0, 99999);
		assertTrue(game.getGData().loadAsString(15).startsWith("99999;"));
		// Record 10 is kept to show that reset rewrites it.
		String scored = game.getGData().loadAsString(10);
		options(0);
		// Reset asks first (14,82). SOFT_RIGHT declines and keeps the nick; the later SOFT_LEFT
		// confirms.
		to(Play.FIRE, 14, 82);
		to(Play.SOFT_RIGHT, 17, 44);
		assertEquals("Robin", game.getGData().loadAsString(57));
		to(Play.FIRE, 14, 82);
		to(Play.SOFT_LEFT, 17, 44);
		assertEquals(null, game.getGData().loadAsString(57)); // "" reads back as an empty record
		assertFalse(scored.equals(game.getGData().loadAsString(10)));
		// After reset record 14 reads 9;9;9;9; again and the campaign totals start with zeros.
		assertEquals("9;9;9;9;", game.getGData().loadAsString(14));
		assertTrue(game.getGData().loadAsString(15).startsWith("0;0;"));

		Play.restart();
		Play.waitFor(14, 81);
		// SOFT_RIGHT answers the start-up sound question.
		leave(Play.SOFT_RIGHT, 14, 81);
		Play.waitFor(16, -2);
		to(Play.FIRE, 26, -2);
		to(Play.FIRE, 17, 31);
		Object again = Play.field(Play.midlet, "gm");
		// With the nick cleared, the Play menu offers one option: no Continue.
		assertEquals(1, ((String[]) again.getClass().getMethod("getOptionsMenu", int.class).invoke(again, 32)).length);
		Object highscores = Play.field(again, "highscores");
		assertEquals(0, highscores.getClass().getMethod("getCampaignPoints", int.class).invoke(highscores, 0));

		// Five DOWN presses reach Exit; (14,83) is its confirmation, and SOFT_LEFT confirms it.
		Play.press(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitFor(14, 83);
		Play.press(Play.SOFT_LEFT);
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds for the emulator to drop the MIDlet, then checks that the game
		// ended in state 19.
		while (MIDletBridge.getCurrentMIDlet() == Play.midlet && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(19, Play.logic("getGameState"));
		assertNotSame(Play.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
