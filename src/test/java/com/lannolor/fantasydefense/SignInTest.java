package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;

import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.wrapper.WrapperController;
import com.sun.net.httpserver.HttpServer;

import emulator.EmulatorSupport;
import emulator.EmulatorRunner;


import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The portal's Profile: the user form, signed in on the server, the nick taken over by the game. */
@RunWith(EmulatorRunner.class)
public class SignInTest {

	@Test
	public void aWrongPasswordIsRefusedAndASignInGivesTheGameItsNick() throws Exception {
		HttpServer server = Play.serveWrapper();
		try {
			Play.start();
			Play.waitFor(13, -2);
			Play.press(Play.FIRE);
			Play.waitFor(14, 81);
			Play.press(Play.SOFT_RIGHT);
			Play.waitFor(16, -2);
			Play.press(Play.FIRE);
			Play.waitForPortalMenu();
			GameLogic logic = (GameLogic) Play.field(Play.midlet, "gm");
			WrapperController wc = logic.getWrapperController();

			signIn("knight", "wrong");
			assertEquals("Wrongloginorpassword.", popup(logic));
			// A refused sign-in leaves the nick empty.
			assertEquals("", wc.getNick());

			// Closes the popup before the next try.
			Play.press(Play.FIRE);
			signIn("knight", "castle");
			assertEquals("SignedinasSirLancelot", popup(logic));
			assertEquals("SirLancelot", wc.getNick());

			// Play: the main menu's load takes the nick over
			Play.press(Play.FIRE, Play.FIRE);
			Play.waitFor(17, 31);
			assertEquals("SirLancelot", ((Nick) Play.field(logic, "nick")).getNickString());
		} finally {
			server.stop(0);
		}
	}

	/** Profile (the fifth icon): the form filled in, remember me ticked, OK. */
	private static void signIn(String login, String password) throws Exception {
		Play.press(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
		Form form = (Form) EmulatorSupport.current(Play.midlet);
		((TextField) form.get(0)).setString(login);
		((TextField) form.get(1)).setString(password);
		((ChoiceGroup) form.get(3)).setSelectedIndex(0, true);
		NewGameTest.command(form, Command.OK);
	}

	/** Waits for the portal's popup (the server answered) and returns its text. */
	private static String popup(GameLogic logic) throws Exception {
		// Waits at most 10 seconds. After that the popup is read anyway, so the comparison fails
		// instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!((Boolean) Play.field(logic, "showPopup")).booleanValue() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// the wrapped lines, joined without their breaks
		return ((com.lannolor.agave.menu.Container) Play.field(logic, "popupWindow")).getRowAt(0).getCells()[0].toString().replace(" ", "");
	}
}
