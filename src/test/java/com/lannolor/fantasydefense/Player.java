package com.lannolor.fantasydefense;

import emulator.EmulatorSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Steps of a new player past the main menu, for the survival, shop and achievement tests. */
final class Player {

	/** The running game's GameLogic (the test's own classes after Play.start()). */
	static GameLogic logic() throws Exception {
		return (GameLogic) Play.field(Play.midlet, "gm");
	}

	/** The gem packs the wrapper's configuration offers (its server is not reached in tests), as state 26 takes them. */
	static void offerGemPacks() throws Exception {
		java.lang.reflect.Constructor c = com.lannolor.wrapper.VirtualGood.class.getDeclaredConstructor(
				new Class[] { String.class, String.class, String.class });
		c.setAccessible(true);
		Field f = GameLogic.class.getDeclaredField("currVirtualGoods");
		f.setAccessible(true);
		f.set(logic(), new com.lannolor.wrapper.VirtualGood[] { (com.lannolor.wrapper.VirtualGood) c.newInstance(
				new Object[] { "1", "2", "25" }), (com.lannolor.wrapper.VirtualGood) c.newInstance(new Object[] { "0", "1", "10" }) });
		com.lannolor.fantasydefense.shop.secret.SecretItemsManager.getInstance().updateGemsQuantity();
	}

	/** First start, main menu > Play > New game, a nick typed into the Form and OK: the game-mode menu. */
	static void toGameModeMenu() throws Exception {
		Play.toMainMenu();
		Play.press(Play.FIRE);
		Play.waitFor(17, 32);
		Play.press(Play.FIRE);
		long end = System.currentTimeMillis() + 5000;
		while (!(EmulatorSupport.current(Play.midlet) instanceof Form) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Form form = (Form) EmulatorSupport.current(Play.midlet);
		((TextField) form.get(0)).setString("Tester");
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector v = (Vector) commands.invoke(form);
		for (int i = 0; i < v.size(); i++) {
			Command c = (Command) v.elementAt(i);
			if (c.getCommandType() == Command.OK) {
				((CommandListener) listener.invoke(form)).commandAction(c, form);
			}
		}
		Play.waitFor(17, 207);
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
