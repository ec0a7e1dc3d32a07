/*
 * Walks Help from the main menu, opens its four pages in order and returns from the first three.
 * It then types cheat codes on the last page with CampaignPlay.type and checks each effect on
 * records, secret items, castles, the daily reward and the battle state. The cheat steps share
 * state and run in sequence: the gem check expects 10 gems before any code.
 */
package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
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
		Container menu = OptionsTest.game().getMenu();
		OptionsTest.waitRows(menu, 6);
		OptionsTest.select(menu, 1);
		OptionsTest.to(Play.FIRE, 17, 202);
		// These are the substates of the Help pages in menu order. The last stays open because the
		// cheats are typed there.
		int[] pages = {208, 209, 135, 35};
		for (int i = 0; i < pages.length; i++) {
			OptionsTest.waitRows(menu, 4);
			OptionsTest.select(menu, i);
			OptionsTest.to(Play.FIRE, 17, pages[i]);
			if (i < 3) {
				OptionsTest.to(Play.SOFT_RIGHT, 17, 202);
			}
		}
		assertTrue(MainLogic.strings[34], MainLogic.strings[34].indexOf("Version 1.0.0") >= 0);

		// A gem code without the leading 8776 must do nothing. With it, the count becomes 55 both
		// in memory and in record 16.
		CampaignPlay.type("#055*");
		assertEquals("no cheat before 8776", 10, SecretGems.getTotalGems());
		CampaignPlay.type("8776#055*");
		assertEquals(55, SecretGems.getTotalGems());
		assertEquals(55, OptionsTest.game().getGData().loadAsInt(16));

		SecretItemsManager items = SecretItemsManager.getInstance();
		CampaignPlay.type("#2*");
		// One character per elixir, '1' where it is unlocked.
		assertUnlocked(items.getElixirs(), "101010101111");
		CampaignPlay.type("#20*");
		assertUnlocked(items.getElixirs(), "000000000000");
		CampaignPlay.type("#3*");
		assertUnlocked(items.getDragons(), "111");
		assertUnlocked(items.getGates(), "111");
		assertUnlocked(items.getCatapults(), "111");
		CampaignPlay.type("#30*");
		assertUnlocked(items.getCatapults(), "000");
		CampaignPlay.type("#4*");
		assertUnlocked(items.getDefenceUnits(), "111");
		CampaignPlay.type("#40*");
		assertUnlocked(items.getDefenceUnits(), "000");
		// Record 28 reads 0 after the defence units are locked again.
		assertEquals(0, OptionsTest.game().getGData().loadAsInt(28));

		CampaignPlay.type("#92*");
		int[] levels = GameLogic.worldMap.getCastlesDifficultyLevels();
		// Record 7 holds one character per castle, and the difficulty array must agree with it at
		// castles 7 and 13.
		assertEquals("100000011111100000000", OptionsTest.game().getGData().loadAsString(7));
		assertEquals(1, levels[7]);
		assertEquals(0, levels[13]);
		CampaignPlay.type("#931*");
		assertEquals(3, levels[14]);

		// The daily reward checked is the one Cheat holds, read by reflection.
		Object reward = Play.field(Cheat.getInstance(), "dailyReward");
		CampaignPlay.type("#73*");
		assertEquals(2, Play.field(reward, "lastPlayDayNumberRMS"));
		CampaignPlay.type("#71*");
		assertEquals(7, Play.field(reward, "lastPlayDayNumberRMS"));
		CampaignPlay.type("#5*");
		assertTrue(GameTemplate.enemyWaves.playerWon());
		CampaignPlay.type("#50*");
		assertEquals(0, GameTemplate.myCastle._castleHp);
		// #1500 stores 500 as the amount to grant.
		CampaignPlay.type("#1500*");
		assertEquals(500, Play.field(Cheat.getInstance(), "moneyAmountToGrant"));
		Play.waitFor(17, 35);
	}

	/**
	 * Builds a '1'/'0' string in array order, so expected patterns list items by index.
	 */
	private static void assertUnlocked(AbstractSecretItem[] items, String expected) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			s.append(items[i].isUnlocked() ? '1' : '0');
		}
		assertEquals(expected, s.toString());
	}
}
