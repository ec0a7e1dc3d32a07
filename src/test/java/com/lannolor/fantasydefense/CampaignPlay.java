package com.lannolor.fantasydefense;

import com.lannolor.agave.IData;

/** Steps of the campaign tests: a new start that continues the kept game, the records, the running game's statics. */
final class CampaignPlay {

	static final long DAY = 86400000L;

	static IData rms() {
		return new IData("RMS_FTD");
	}

	/** Moves the day of the last reward (record 46) back by days. */
	static void lastRewardDaysAgo(int days) {
		// DAY is a long, so days * DAY is long arithmetic and does not overflow int.
		rms().save(Long.toString(System.currentTimeMillis() - days * DAY), 46);
	}

	/** A new start of the MIDlet on the kept records, then main menu > Play > Continue: the game-mode menu. */
	static void restartAndContinue() throws Exception {
		// Each waitFor holds until the menu is shown, so the next press is not lost.
		Play.restartToMainMenu();
		Play.press(Play.FIRE);
		Play.waitFor(17, 32);
		Play.press(Play.FIRE);
		Play.waitFor(17, 207);
	}

	/** A static field of a game class as the running MIDlet's classes have it (also after a restart). */
	static Object stat(String className, String field) throws Exception {
		java.lang.reflect.Field f = Play.midlet.getClass().getClassLoader()
				.loadClass("com.lannolor.fantasydefense." + className).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	static int money() throws Exception {
		return ((Integer) stat("GameTemplate", "_money")).intValue();
	}

	/** A field of the running game's GameLogic (e.g. dailyReward) or of an object it holds. */
	static Object of(Object o, String field) throws Exception {
		// A null o stands for the running game's GameLogic, the MIDlet's gm field.
		return Play.field(o == null ? Play.field(Play.midlet, "gm") : o, field);
	}

	/** Waits until the field of o has the value, else returns what it has. */
	static Object waitUntil(Object o, String field, Object value) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Gives up after 20 s and returns the current value, so the caller's assert reports what
		// it found.
		while (System.currentTimeMillis() < end && !value.equals(Play.field(o, field))) {
			Thread.sleep(20);
		}
		return Play.field(o, field);
	}

	/** Types keys on the phone's keypad as the cheat codes take them ('#', digits, '*'). */
	static void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			Play.press(keys.charAt(i));
		}
	}

	/** From the main menu: Help > About, where 8776 turns the cheat codes on, and back. */
	static void enableCheats() throws Exception {
		Play.press(Play.DOWN, Play.FIRE);
		Play.waitFor(17, 202);
		Play.press(Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE);
		Play.waitFor(17, 35);
		type("8776");
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 202);
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 31);
		Play.press(Play.UP);
	}

	/** From the main menu: Play > New game, a nick typed and OK: the game-mode menu. */
	static void newNick(String nick) throws Exception {
		Play.press(Play.FIRE);
		Play.waitFor(17, 32);
		Play.press(Play.FIRE);
		// The nick is set on the form's field and OK is fired directly, not typed key by key.
		NewGameTest.nickField(NewGameTest.form()).setString(nick);
		NewGameTest.command(NewGameTest.form(), javax.microedition.lcdui.Command.OK);
		Play.waitFor(17, 207);
	}

	/** From the world map: the selected castle on easy, the reward and tutorial texts read through. */
	static void playEasy() throws Exception {
		Play.press(Play.FIRE);
		Play.waitFor(17, 251);
		Play.press(Play.UP, Play.FIRE);
		Play.waitFor(18, 71);
		// Presses while a text window is open or record 44 is 1. The 20-press limit keeps a window
		// that never closes from hanging the test.
		for (int i = 0; i < 20 && (GameTemplate._showTextWindow || rms().loadAsInt(44) == 1); i++) {
			Play.press(Play.FIRE);
		}
	}

	/**
	 * Main menu > Exit as the game takes it (state 19): its loop ends. A MIDlet's destroyApp leaves the loop running,
	 * and a second test of the class would share the game's statics with it.
	 */
	static void quit() throws Exception {
		if (Play.midlet != null) {
			Object logic = Play.field(Play.midlet, "gm");
			// Called by reflection because after a restart the MIDlet's GameLogic may come from
			// another class loader.
			logic.getClass().getMethod("requestQuit").invoke(logic);
			Play.waitFor(19, -2);
			Thread.sleep(200);
		}
	}
}
