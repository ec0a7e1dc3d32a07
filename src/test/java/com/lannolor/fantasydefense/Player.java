package com.lannolor.fantasydefense;

import java.lang.reflect.Field;

/** Steps of a new player past the main menu, for the survival, shop and achievement tests. */
final class Player {

	/** The running game's GameLogic (the test's own classes after Play.start()). */
	static GameLogic logic() throws Exception {
		return (GameLogic) Play.field(Play.midlet, "gm");
	}

	/** The gem packs the wrapper's configuration offers (its server is not reached in tests), as state 26 takes them. */
	static void offerGemPacks() throws Exception {
		// VirtualGood's constructor is not public, so it is opened by reflection; the three
		// strings go in as the configuration gives them.
		java.lang.reflect.Constructor c = com.lannolor.wrapper.VirtualGood.class.getDeclaredConstructor(
				new Class[] { String.class, String.class, String.class });
		c.setAccessible(true);
		Field f = GameLogic.class.getDeclaredField("currVirtualGoods");
		f.setAccessible(true);
		f.set(logic(), new com.lannolor.wrapper.VirtualGood[] { (com.lannolor.wrapper.VirtualGood) c.newInstance(
				new Object[] { "1", "2", "25" }), (com.lannolor.wrapper.VirtualGood) c.newInstance(new Object[] { "0", "1", "10" }) });
		// Runs after the goods are set, so the gem list is built from these two.
		com.lannolor.fantasydefense.shop.secret.SecretItemsManager.getInstance().updateGemsQuantity();
	}

	/** First start, main menu > Play > New game, a nick typed into the Form and OK: the game-mode menu. */
	static void toGameModeMenu() throws Exception {
		Play.toMainMenu();
		CampaignPlay.newNick("Tester");
	}

	/** From the game-mode menu to the world map, the day's reward taken on the way (its two steps). */
	static void toWorldMap() throws Exception {
		Play.press(Play.FIRE);
		Play.waitFor(17, 255);
		Play.press(Play.FIRE, Play.FIRE);
		Play.waitFor(17, 204);
	}

	/** From the game-mode menu: Survival, easy, the first map; the game tutorial read through. */
	static void toSurvival() throws Exception {
		// At most three presses. It stops as soon as entry 1 is selected, and it cannot loop
		// forever if that entry is never reached.
		for (int i = 0; i < 3 && logic().getMenu().getSelectedIndex() != 1; i++) {
			Play.press(Play.DOWN);
		}
		Play.press(Play.FIRE);
		Play.waitFor(17, 251);
		Play.press(Play.FIRE);
		Play.waitFor(17, 205);
		Play.press(Play.FIRE);
		Play.waitFor(18, 71);
	}
}
