package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import emulator.EmulatorRunner;
import emulator.EmulatorSupport;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.microedition.midlet.MIDlet;

import wrapperserver.WrapperServer;

/**
 * Plays the game as a player does: the MIDlet started as the phone starts it, keys as the device sends
 * them (MainScreen turns them into the game's codes), the game's state read from MainLogic.
 * A restart loads the game's classes anew, as a new start of the MIDlet on the phone does; the record
 * stores stay.
 */
final class Play {

	/**
	 * Key codes as the device sends them; MainScreen turns them into the game's codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MIDlet midlet;

	/** The wrapper server's address the starts give the MIDlet (JAD property Wrapper-URL); null: none. */
	static String wrapperUrl;

	/** Starts the MIDlet on an empty record store (a first run), with the game's classes of this test. */
	static MIDlet start() throws Exception {
		// Empties the record stores, as on a first run.
		EmulatorSupport.reset();
		return launch(Main.class);
	}

	/** Ends the running MIDlet and starts it again with new classes, on the record stores it left. */
	static MIDlet restart() throws Exception {
		EmulatorSupport.destroyApp(midlet);
		// The loader's parent is the parent of this class's loader, so the game classes load anew
		// with fresh statics, and their objects are not of this test's types.
		ClassLoader loader = new EmulatorRunner.GameClassLoader(Play.class.getClassLoader().getParent());
		return launch((Class<? extends MIDlet>) loader.loadClass(Main.class.getName()));
	}

	private static MIDlet launch(Class<? extends MIDlet> main) throws Exception {
		// The About page shows this version.
		EmulatorSupport.setAppProperty("MIDlet-Version", "1.0.0");
		// wrapperUrl stays set after its server stops, so later starts in the same run still get
		// the address.
		if (wrapperUrl != null) {
			EmulatorSupport.setAppProperty("Wrapper-URL", wrapperUrl);
		}
		midlet = EmulatorSupport.newMIDlet(main);
		EmulatorSupport.startApp(midlet);
		return midlet;
	}

	/** Starts the wrapper server stand-in on a free port of the loopback; the following starts are given its address. */
	static HttpServer serveWrapper() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		wrapperUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The constructor of WrapperServer is not public.
		Constructor<WrapperServer> c = WrapperServer.class.getDeclaredConstructor(String.class);
		c.setAccessible(true);
		server.createContext("/", (HttpHandler) c.newInstance(wrapperUrl));
		server.start();
		return server;
	}

	/** Waits in the portal (26) until its icon menu shows: the server's answer to the configuration request came or failed. */
	static void waitForPortalMenu() throws Exception {
		waitFor(26, -2);
		Object logic = field(midlet, "gm");
		long end = System.currentTimeMillis() + 20000;
		// wMenuType 0 means the icon menu is shown.
		while (System.currentTimeMillis() < end && ((Integer) field(logic, "wMenuType")).intValue() != 0) {
			Thread.sleep(20);
		}
		assertEquals("portal menu", 0, ((Integer) field(logic, "wMenuType")).intValue());
	}

	/** A field of o, or a static one of o when o is a Class (declared there or in a superclass), by reflection: reads the objects of a restarted MIDlet too. */
	static Object field(Object o, String name) throws Exception {
		// Walks up the superclasses until the field is found; if Object is passed without finding
		// it, NoSuchFieldException is thrown. A static field is read with a null target.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** A static int method of MainLogic, as the running MIDlet's classes have it. */
	static int logic(String method) throws Exception {
		// Loaded through the running MIDlet's loader, so after a restart this reads the new
		// MainLogic, not this test's.
		return ((Integer) midlet.getClass().getClassLoader().loadClass("com.lannolor.agave.MainLogic")
				.getMethod(method).invoke(null)).intValue();
	}

	static boolean in(int state, int subState) throws Exception {
		// Sub-state -2 matches any sub-state.
		return logic("getGameState") == state && (subState == -2 || logic("getGameSubState") == subState);
	}

	/** Waits until the game is in state/subState (subState -2: any), else fails. */
	static void waitFor(int state, int subState) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !in(state, subState)) {
			Thread.sleep(20);
		}
		// State and sub-state are compared as one string, so a failure shows both.
		assertEquals("game state", state + "/" + subState, logic("getGameState") + "/"
				+ (subState == -2 ? -2 : logic("getGameSubState")));
	}

	/** Presses the keys one by one, each between two turns of the game's loop (keys take effect in the loop; one during a state's load is lost). */
	static void press(int... keyCodes) throws Exception {
		for (int i = 0; i < keyCodes.length; i++) {
			turns();
			EmulatorSupport.key(midlet, keyCodes[i]);
		}
		// The last key is also given a full turn before returning.
		turns();
	}

	/** Waits until the game's loop has ended its current turn and run one more. */
	static void turns() throws Exception {
		Class<?> logic = midlet.getClass().getClassLoader().loadClass("com.lannolor.agave.MainLogic");
		// The loop may be part way through a turn, so waiting for two increments ensures one whole
		// turn: from counter 10, until 12. This waits at most 5 s and does not fail.
		long turn = logic.getField("counter").getLong(null) + 2;
		long end = System.currentTimeMillis() + 5000;
		while (logic.getField("counter").getLong(null) < turn && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
	}

	/** A first start to the main menu: language (English), no sound, logo, splash, the portal's Play. */
	static void toMainMenu() throws Exception {
		start();
		waitFor(13, -2);
		press(FIRE);
		pastStartScreens();
	}

	/** A new start of the MIDlet on the kept records, to the main menu. */
	static void restartToMainMenu() throws Exception {
		restart();
		pastStartScreens();
	}

	/** From the sound question (answered no) past the logo, the splash and the portal's Play to the main menu. */
	private static void pastStartScreens() throws Exception {
		waitFor(14, 81);
		// SOFT_RIGHT answers no to the sound question.
		press(SOFT_RIGHT);
		waitFor(16, -2);
		press(FIRE);
		waitForPortalMenu();
		press(FIRE);
		waitFor(17, 31);
	}
}
