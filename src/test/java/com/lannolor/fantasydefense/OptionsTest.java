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
		return (GameLogic) field(Play.midlet, "gm");
	}

	static Object field(Object target, String name) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target instanceof Class ? null : target);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/** From the main menu (or a menu below it) to the options menu, the cursor on row. */
	private static Container options(int row) throws Exception {
		Container menu = game().getMenu();
		if (!Play.in(17, 44)) {
			waitRows(menu, 6);
			select(menu, 2);
			to(Play.FIRE, 17, 44);
		}
		waitRows(menu, 3);
		select(menu, row);
		return menu;
	}

	/** Presses the keys one by one, each between two turns of the game's loop (a key during a state's load is lost; keys take effect in the loop). */
	static void keys(int... keyCodes) throws Exception {
		for (int i = 0; i < keyCodes.length; i++) {
			turns();
			Play.press(keyCodes[i]);
		}
		turns();
	}

	/** A key that leaves for state/subState; pressed again if the game did not take it (a key is now and then lost while the harness runs under load). */
	static void to(int key, int state, int subState) throws Exception {
		for (int i = 0; i < 3 && !Play.in(state, subState); i++) {
			keys(key);
			long end = System.currentTimeMillis() + 3000;
			while (!Play.in(state, subState) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		}
		Play.waitFor(state, subState);
	}

	private static void turns() throws Exception {
		Class<?> logic = Play.midlet.getClass().getClassLoader().loadClass("com.lannolor.agave.MainLogic");
		long turn = logic.getField("counter").getLong(null) + 2;
		long end = System.currentTimeMillis() + 5000;
		while (logic.getField("counter").getLong(null) < turn && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
	}

	/** Waits until the menu shown has its rows (a state's menu loads after the state is set). */
	static void waitRows(Container menu, int rows) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (menu.getRows().length != rows && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(rows, menu.getRows().length);
	}

	static void select(Container menu, int row) throws Exception {
		while (menu.getSelectedIndex() != row) {
			keys(Play.DOWN);
		}
	}

	@Test
	public void everyLanguageReloadsItsStringsAndFontAndTheChoiceSurvivesARestart() throws Exception {
		Play.toMainMenu();
		GameLogic.version = "9.8.7";
		String[] codes = {"en", "de", "fr", "es", "it", "ar", "ru", "pl", "pt"};
		int count = MainLogic.strings.length;
		for (int n = 1; n <= codes.length; n++) {
			int i = n % codes.length; // the list opens on the current language: one step down each time
			Container menu = options(2);
			to(Play.FIRE, 17, 47);
			waitRows(menu, codes.length);
			while (menu.getSelectedIndex() != i) {
				keys(Play.DOWN);
			}
			to(Play.FIRE, 17, 44);
			String code = (String) ((java.util.Hashtable) field(game(), "languageMap"))
					.get(Integer.valueOf(MainLogic.getCurrLang()));
			assertEquals(codes[i], code);
			assertEquals(code, count, MainLogic.strings.length);
			assertTrue(code, MainLogic.strings[34].indexOf("9.8.7") >= 0 && MainLogic.strings[34].indexOf("[Ver]") < 0);
			FontWrapper font = game().getFontWrapper();
			assertEquals(code, "ar ru pl".indexOf(code) < 0 ? 2 : 1, ((Integer) field(font, "_mode")).intValue());
			assertEquals(code, "de fr es it pt".indexOf(code) >= 0, field(font, "_gDFont") != null);
			assertEquals(MainLogic.getCurrLang(), game().getGData().loadAsInt(0));
			Graphics g = Image.createImage(176, 220).getGraphics();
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
		assertEquals(7, Play.logic("getCurrLang"));
	}

	@Test
	public void soundIsAskedAtStartAndSwitchedInGameAndInTheOptions() throws Exception {
		Player.toGameModeMenu();                      // "no" to the sound question
		ISound player = (ISound) field(GameLogic.class, "_player");
		assertFalse(player.isEnabled());
		Player.toSurvival();
		for (int i = 0; i < 20 && ((Tutorial) field(game(), "tutorial")).isGameTutorial(); i++) {
			keys(Play.FIRE);                          // the game tutorial read through
		}
		to(Play.SOFT_LEFT, 18, 72);
		Container menu = game().getMenu();
		waitRows(menu, 4);
		select(menu, 2);
		keys(Play.FIRE);
		assertTrue(player.isEnabled());
		assertEquals(((Integer) field(game(), "currAudio")).intValue(), player.getCurrAudio());
		assertEquals(MainLogic.strings[3] + " " + MainLogic.strings[16], menu.getRowAt(2).getCellAt(0).toString());
		keys(Play.FIRE);
		assertFalse(player.isEnabled());
		assertEquals(-1, player.getCurrAudio());
		select(menu, 3);
		to(Play.FIRE, 17, 31);

		options(1);
		assertEquals((MainLogic.strings[3] + " " + MainLogic.strings[17]).toUpperCase(), menu.getRowAt(1).getCellAt(0).toString());
		keys(Play.FIRE);
		assertTrue(player.isEnabled());
		assertEquals(0, player.getCurrAudio());
		assertEquals((MainLogic.strings[3] + " " + MainLogic.strings[16]).toUpperCase(), menu.getRowAt(1).getCellAt(0).toString());
		keys(Play.FIRE);
		assertFalse(player.isEnabled());

		Play.restart();                               // asked again at every start: "yes"
		Play.waitFor(14, 81);
		keys(Play.FIRE);
		Play.waitFor(16, -2);
		Object again = field(Play.midlet.getClass().getClassLoader().loadClass(GameLogic.class.getName()), "_player");
		assertEquals(Boolean.TRUE, again.getClass().getMethod("isEnabled").invoke(again));
	}

	@Test
	public void resetClearsNickAndHighscoresAndExitEndsTheMidlet() throws Exception {
		Play.toMainMenu();
		GameLogic game = game();
		Nick nick = (Nick) field(game, "nick");
		nick.setNickString("Robin");
		nick.saveNickToRMS();
		((Highscores) field(game, "highscores")).saveCampaignPointsToRMS(0, 99999);
		assertTrue(game.getGData().loadAsString(15).startsWith("99999;"));
		String scored = game.getGData().loadAsString(10);
		options(0);
		to(Play.FIRE, 14, 82);
		to(Play.SOFT_RIGHT, 17, 44);
		assertEquals("Robin", game.getGData().loadAsString(57));
		to(Play.FIRE, 14, 82);
		to(Play.SOFT_LEFT, 17, 44);
		assertEquals(null, game.getGData().loadAsString(57)); // "" reads back as an empty record
		assertFalse(scored.equals(game.getGData().loadAsString(10)));
		assertEquals("9;9;9;9;", game.getGData().loadAsString(14));
		assertTrue(game.getGData().loadAsString(15).startsWith("0;0;"));

		Play.restart();
		Play.waitFor(14, 81);
		keys(Play.SOFT_RIGHT);
		Play.waitFor(16, -2);
		to(Play.FIRE, 26, -2);
		to(Play.FIRE, 17, 31);
		Object again = field(Play.midlet, "gm");
		assertEquals(1, ((String[]) again.getClass().getMethod("getOptionsMenu", int.class).invoke(again, 32)).length);
		Object highscores = field(again, "highscores");
		assertEquals(0, highscores.getClass().getMethod("getCampaignPoints", int.class).invoke(highscores, 0));

		keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitFor(14, 83);
		keys(Play.SOFT_LEFT);
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() == Play.midlet && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(19, Play.logic("getGameState"));
		assertNotSame(Play.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
