package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;

import emulator.EmulatorRunner;
import emulator.EmulatorSupport;

import javax.microedition.midlet.MIDlet;

/**
 * Plays the game as a player does: the MIDlet started as the phone starts it, keys as the device sends
 * them (MainScreen turns them into the game's codes), the game's state read from MainLogic.
 * A restart loads the game's classes anew, as a new start of the MIDlet on the phone does; the record
 * stores stay.
 */
final class Play {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MIDlet midlet;

	/** Starts the MIDlet on an empty record store (a first run), with the game's classes of this test. */
	static MIDlet start() throws Exception {
		EmulatorSupport.reset();
		return launch(Main.class);
	}

	/** Ends the running MIDlet and starts it again with new classes, on the record stores it left. */
	static MIDlet restart() throws Exception {
		EmulatorSupport.destroyApp(midlet);
		ClassLoader loader = new EmulatorRunner.GameClassLoader(Play.class.getClassLoader().getParent());
		return launch((Class<? extends MIDlet>) loader.loadClass(Main.class.getName()));
	}

	private static MIDlet launch(Class<? extends MIDlet> main) throws Exception {
		EmulatorSupport.setAppProperty("MIDlet-Version", "1.0.0");
		midlet = EmulatorSupport.newMIDlet(main);
		EmulatorSupport.startApp(midlet);
		return midlet;
	}

	/** A static int method of MainLogic, as the running MIDlet's classes have it. */
	static int logic(String method) throws Exception {
		return ((Integer) midlet.getClass().getClassLoader().loadClass("com.lannolor.agave.MainLogic")
				.getMethod(method).invoke(null)).intValue();
	}

	static boolean in(int state, int subState) throws Exception {
		return logic("getGameState") == state && (subState == -2 || logic("getGameSubState") == subState);
	}

	/** Waits until the game is in state/subState (subState -2: any), else fails. */
	static void waitFor(int state, int subState) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !in(state, subState)) {
			Thread.sleep(20);
		}
		assertEquals("game state", state + "/" + subState, logic("getGameState") + "/"
				+ (subState == -2 ? -2 : logic("getGameSubState")));
	}

	static void press(int... keyCodes) throws InterruptedException {
		for (int i = 0; i < keyCodes.length; i++) {
			EmulatorSupport.key(midlet, keyCodes[i]);
			Thread.sleep(60);
		}
	}

	/** A first start to the main menu: language (English), no sound, logo, splash, the portal's Play. */
	static void toMainMenu() throws Exception {
		start();
		waitFor(13, -2);
		press(FIRE);
		waitFor(14, 81);
		press(SOFT_RIGHT);
		waitFor(16, -2);
		press(FIRE);
		waitFor(26, -2);
		press(FIRE);
		waitFor(17, 31);
	}
}
