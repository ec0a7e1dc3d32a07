package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.IData;

import emulator.EmulatorRunner;
import emulator.EmulatorSupport;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Play > New game: the nick Form (menu/Nick), then "Continue" in the Play menu, also after a restart. */
@RunWith(EmulatorRunner.class)
public class NewGameTest {

	@Test
	public void anEmptyNickIsRefusedANickIsKeptAndContinueAppears() throws Exception {
		Play.toMainMenu();
		Play.press(Play.FIRE);
		Play.waitFor(17, 32);
		Play.press(Play.FIRE);
		Form form = form();
		assertEquals("", nickField(form).getString());

		// an empty (or blank) nick: the Form stays, the game waits in the Play menu
		nickField(form).setString("  ");
		command(form, Command.OK);
		assertSame(form, EmulatorSupport.current(Play.midlet));
		Play.waitFor(17, 32);

		// Surrounding spaces are trimmed before the nick is saved to record 57 of RMS_FTD.
		nickField(form).setString(" Hero ");
		command(form, Command.OK);
		Play.waitFor(17, 207);
		assertEquals("Hero", new IData("RMS_FTD").loadAsString(57));
		assertTrue(form != EmulatorSupport.current(Play.midlet));

		// back in the Play menu: Continue first, then New game
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 32);
		// With a saved nick, the Play menu has two options, and the first is named after sub-state
		// 207.
		String[] options = Player.logic().getOptionsMenu(32);
		assertEquals(2, options.length);
		assertEquals(Player.logic().getNameMenu(207), options[0]);

		// a new start keeps the nick: Play > Continue leads to the game modes
		Play.restartToMainMenu();
		Play.press(Play.FIRE);
		Play.waitFor(17, 32);
		Play.press(Play.FIRE);
		Play.waitFor(17, 207);
		// The restarted game's classes come from another loader, so they are reached by reflection
		// and not cast to this test's GameLogic.
		Object logic = Play.field(Play.midlet, "gm");
		assertEquals("Hero", logic.getClass().getMethod("getNickName").invoke(logic));

		// New game over a kept nick asks first, then shows the Form with the nick
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor(17, 32);
		// New game is the second row; over a kept nick a question comes before the Form, and FIRE
		// answers it.
		Play.press(Play.DOWN, Play.FIRE);
		assertTrue(!(EmulatorSupport.current(Play.midlet) instanceof Form));
		Play.press(Play.FIRE);
		assertEquals("Hero", nickField(form()).getString());
	}

	/** Waits until the nick Form is shown (the Form is set current by the game's thread). */
	static Form form() throws Exception {
		// The Form is set current on the game's thread, so this polls for 5 s; after that,
		// whatever is current is cast, and anything other than a Form throws ClassCastException.
		long end = System.currentTimeMillis() + 5000;
		while (!(EmulatorSupport.current(Play.midlet) instanceof Form) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return (Form) EmulatorSupport.current(Play.midlet);
	}

	static TextField nickField(Form form) {
		return (TextField) form.get(0);
	}

	/** The Form's command of that type, as the phone hands a soft key's command to the listener. */
	static void command(Displayable d, int type) throws Exception {
		// getCommands is not public on the emulator's Displayable, so it is reached by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector v = (Vector) commands.invoke(d);
		for (int i = 0; i < v.size(); i++) {
			Command c = (Command) v.elementAt(i);
			if (c.getCommandType() == type) {
				// Every command of the type is fired, in the order the Form holds them.
				EmulatorSupport.displayAccess(Play.midlet).commandAction(c, d);
				EmulatorSupport.flush(Play.midlet);
			}
		}
	}
}
