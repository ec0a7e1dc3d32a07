package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.shop.secret.AbstractSecretItem;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Help's four pages; cheat codes typed on the About page. */
@RunWith(EmulatorRunner.class)
public class HelpCheatTest {

	@Test
	public void helpPagesAndCheatCommandsOnTheAboutPage() throws Exception {
		Play.toMainMenu();
		OptionsTest.keys(Play.DOWN, Play.FIRE);
		Play.waitFor(17, 202);
		int[] pages = {208, 209, 135, 35};
		for (int i = 0; i < pages.length; i++) {
			OptionsTest.keys(i == 0 ? Play.FIRE : Play.DOWN, Play.FIRE);
			Play.waitFor(17, pages[i]);
			if (i < 3) {
				OptionsTest.to(Play.SOFT_RIGHT, 17, 202);
			}
		}
		assertTrue(MainLogic.strings[34], MainLogic.strings[34].indexOf("Version 1.0.0") >= 0);

		type("#055*");
		assertEquals("no cheat before 8776", 10, SecretGems.getTotalGems());
		type("8776#055*");
		assertEquals(55, SecretGems.getTotalGems());
		assertEquals(55, OptionsTest.game().getGData().loadAsInt(16));

		SecretItemsManager items = SecretItemsManager.getInstance();
		type("#2*");
		assertUnlocked(items.getElixirs(), "101010101111");
		type("#20*");
		assertUnlocked(items.getElixirs(), "000000000000");
		type("#3*");
		assertUnlocked(items.getDragons(), "111");
		assertUnlocked(items.getGates(), "111");
		assertUnlocked(items.getCatapults(), "111");
		type("#30*");
		assertUnlocked(items.getCatapults(), "000");
		type("#4*");
		assertUnlocked(items.getDefenceUnits(), "111");
		type("#40*");
		assertUnlocked(items.getDefenceUnits(), "000");
		assertEquals(0, OptionsTest.game().getGData().loadAsInt(28));

		type("#92*");
		int[] levels = GameLogic.worldMap.getCastlesDifficultyLevels();
		assertEquals("100000011111100000000", OptionsTest.game().getGData().loadAsString(7));
		assertEquals(1, levels[7]);
		assertEquals(0, levels[13]);
		type("#931*");
		assertEquals(3, levels[14]);

		Object reward = OptionsTest.field(Cheat.getInstance(), "dailyReward");
		type("#73*");
		assertEquals(2, OptionsTest.field(reward, "lastPlayDayNumberRMS"));
		type("#71*");
		assertEquals(7, OptionsTest.field(reward, "lastPlayDayNumberRMS"));
		type("#5*");
		assertTrue(GameTemplate.enemyWaves.playerWon());
		type("#50*");
		assertEquals(0, GameTemplate.myCastle._castleHp);
		type("#1500*");
		assertEquals(500, OptionsTest.field(Cheat.getInstance(), "moneyAmountToGrant"));
		Play.waitFor(17, 35);
	}

	private static void assertUnlocked(AbstractSecretItem[] items, String expected) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			s.append(items[i].isUnlocked() ? '1' : '0');
		}
		assertEquals(expected, s.toString());
	}

	private static void type(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			OptionsTest.keys(keys.charAt(i));
		}
	}
}
