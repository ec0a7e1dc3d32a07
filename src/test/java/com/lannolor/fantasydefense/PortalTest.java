/*
 * Checks the wrapper configuration a first start fetches and that a later start without the server
 * keeps it. A local HTTP server answering with WrapperServer runs only while the first start walks
 * to the main menu, passing the portal state 26, where the configuration request is answered. The
 * goods, gems, tariffs and currency are then read from GameLogic. The restart loads the game's
 * classes anew from a new class loader, so the second half reaches the restarted objects only by
 * reflection, never by cast to this test's types.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;

import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.VirtualGood;
import com.lannolor.wrapper.WrapperController;
import com.sun.net.httpserver.HttpServer;

import emulator.EmulatorRunner;

import java.lang.reflect.Array;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class PortalTest {

	private static final int[] QUANTITIES = {10, 25, 60, 150};

	@Test
	public void playTakesTheServersGoodsAndAStartWithoutTheServerKeepsThem() throws Exception {
		HttpServer server = Play.serveWrapper();
		try {
			Play.toMainMenu();
		} finally {
			// Stopping in finally frees the port even if the walk fails, and leaves the restart
			// below with no server to answer.
			server.stop(0);
		}
		GameLogic logic = (GameLogic) Play.field(Play.midlet, "gm");
		VirtualGood[] goods = logic.getCurrVirtualGoods();
		assertEquals(4, goods.length);
		for (int i = 0; i < goods.length; i++) {
			// QUANTITIES lists the packs in the order the game keeps them, so the index is
			// compared as well as the value.
			assertEquals(QUANTITIES[i], goods[i].getQuantity());
		}
		assertEquals(4, SecretItemsManager.getInstance().getGems().length);
		WrapperController wc = logic.getWrapperController();
		assertEquals("1.99", wc.getTariffForVirtualGood(goods[1].getId()));
		assertEquals("0.49", wc.getTariffForScore());
		assertEquals("EUR", wc.getCurrency());

		// a new start, the server gone: the configuration kept in "wraprms"
		Play.restartToMainMenu();
		Object game = Play.field(Play.midlet, "gm");
		// The restarted objects' classes come from another loader, so casting them to VirtualGood
		// or GameLogic here would throw ClassCastException.
		Object kept = call(game, "getCurrVirtualGoods");
		assertEquals(4, Array.getLength(kept));
		for (int i = 0; i < QUANTITIES.length; i++) {
			assertEquals(QUANTITIES[i], ((Integer) call(Array.get(kept, i), "getQuantity")).intValue());
		}
		Object controller = call(game, "getWrapperController");
		assertEquals("1.99", call(controller, "getTariffForVirtualGood", call(Array.get(kept, 1), "getId")));
		assertEquals("EUR", call(controller, "getCurrency"));
	}

	/** A public method of an object of the restarted MIDlet's classes */
	private static Object call(Object o, String method, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// Parameter types are taken from the arguments' runtime classes, so a boxed argument
			// is looked up as its wrapper class and a method taking a primitive is not found.
			types[i] = args[i].getClass();
		}
		return o.getClass().getMethod(method, types).invoke(o, args);
	}
}
