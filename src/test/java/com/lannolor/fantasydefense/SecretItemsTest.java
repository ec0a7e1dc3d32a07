package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Buying with gems: prices, too few gems, owned items, exclusive items, the records and their reload. */
@RunWith(EmulatorRunner.class)
public class SecretItemsTest {

	@Test
	public void buyingChargesOnceSwitchesExclusiveItemsAndIsKeptAcrossARestart() throws Exception {
		Play.toMainMenu();
		GameLogic gl = Player.logic();
		SecretItemsManager items = SecretItemsManager.getInstance();
		// A new player starts with 10 gems, below the 20 the first gate costs.
		assertEquals(10, SecretGems.getTotalGems());

		// too few gems: nothing bought, nothing charged
		SecretCastleDefender[] gates = items.getGates();
		assertFalse(gates[0].buy(0));
		assertFalse(gates[0].isUnlocked());
		assertEquals(10, SecretGems.getTotalGems());

		SecretGems.setGemsAmount(200);
		assertTrue(gates[0].buy(0));
		assertTrue(gates[1].buy(0));
		// The two gates cost 20 and 40, so 200 - 60 = 140.
		assertEquals(200 - 20 - 40, SecretGems.getTotalGems());
		// Only one gate is active at a time. Buying gate 1 leaves gate 0 owned but switched off.
		assertTrue(gates[1].isActive() && gates[0].isUnlocked() && !gates[0].isActive());
		assertEquals(1, gl.getGData().loadAsInt(25));
		assertEquals(3, gl.getGData().loadAsInt(26));
		// an owned one is activated for free, the active one switched off
		assertTrue(gates[0].buy(0));
		assertTrue(gates[0].isActive() && !gates[1].isActive());
		// Buying the active gate again switches it off, so no gate is active and nothing is
		// charged.
		assertTrue(gates[0].buy(0));
		assertEquals(null, items.getActiveGate());
		assertEquals(140, SecretGems.getTotalGems());

		// elixirs: the small one lowers the big one's price; buying the big one drops the small one
		SecretElixir[] elixirs = items.getElixirs();
		assertEquals(14, elixirs[0].getPrice());
		assertTrue(elixirs[1].buy(0));
		// The 6 is 14 less the 8 paid for the small elixir (140 - 132).
		assertEquals(6, elixirs[0].getPrice());
		assertEquals(132, SecretGems.getTotalGems());
		// The small elixir is already owned, so this buy charges nothing.
		assertTrue(elixirs[1].buy(0));
		assertEquals(132, SecretGems.getTotalGems());
		assertTrue(elixirs[0].buy(0));
		assertEquals(126, SecretGems.getTotalGems());
		assertTrue(elixirs[0].isActive() && !elixirs[1].isActive() && !elixirs[1].isUnlocked());
		assertEquals(0, gl.getGData().loadAsInt(32));
		assertEquals(3, items.getInactiveBigElixirsIds().length);
		assertEquals(3, items.getInactiveSmallElixirsIds().length);

		// kept: a new start of the MIDlet loads the same items and gems back
		Play.restart();
		Play.waitFor(14, 81);
		// Loaded through the restarted MIDlet's loader, so these statics are the ones read back
		// from the records.
		Class manager = Play.midlet.getClass().getClassLoader().loadClass(SecretItemsManager.class.getName());
		Object loaded = manager.getMethod("getInstance").invoke(null);
		Object[] gates2 = (Object[]) manager.getMethod("getGates").invoke(loaded);
		Object[] elixirs2 = (Object[]) manager.getMethod("getElixirs").invoke(loaded);
		assertEquals(Boolean.TRUE, unlocked(gates2[1]));
		assertEquals(Boolean.FALSE, active(gates2[1]));
		assertEquals(Boolean.TRUE, active(elixirs2[0]));
		assertEquals(Boolean.FALSE, unlocked(elixirs2[1]));
		assertEquals(Integer.valueOf(126), Play.midlet.getClass().getClassLoader()
				.loadClass(SecretGems.class.getName()).getMethod("getTotalGems").invoke(null));
	}

	private static Object unlocked(Object item) throws Exception {
		return item.getClass().getMethod("isUnlocked").invoke(item);
	}

	private static Object active(Object item) throws Exception {
		return item.getClass().getMethod("isActive").invoke(item);
	}
}
