/*
 * A lazily created singleton builds fixed catalogues of secret shop items (campaigns, gems,
 * defence units, twelve elixirs and three tiers each of dragons, catapults and gates) and links
 * them into exclusive groups. The constructor also gathers every item into one array, so saving
 * defaults and loading stored state are passed to each item in a single loop. The query methods
 * read the items' active or unlocked flags to report which elixirs can still be offered, which
 * dragon or gate tier is active and whether whole groups are bought, and elixir prices are
 * recomputed from those same flags. setGameLogic must be called before updateGemsQuantity, because
 * the gem refresh reads goods through the static game logic.
 */
package com.lannolor.fantasydefense.shop.secret;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.game.Defender;
import com.lannolor.wrapper.VirtualGood;

public final class SecretItemsManager
{
	private static SecretItemsManager itemsManager;
	/**
	 * Static and null until setGameLogic runs; read by updateGemsQuantity and the static
	 * getVirtualGood.
	 */
	private static GameLogic gameLogic;

	/**
	 * The constructor runs only on the first call, so the catalogues are built once and every
	 * later caller shares the same item objects and their flags.
	 */
	public static SecretItemsManager getInstance()
	{
		if (itemsManager == null)
		{
			itemsManager = new SecretItemsManager();
		}
		return itemsManager;
	}
	private SecretCampaign[] campaigns;
	private SecretGems[] gems;
	private SecretDefenceUnit[] defenceUnits;
	private SecretElixir[] elixirs;
	private SecretCastleDefender[] dragons;
	private SecretCastleDefender[] catapults;
	private SecretCastleDefender[] gates;

	/**
	 * The order of this array sets the order in which saveDefaultToRMS and loadFromRMS reach the
	 * items.
	 */
	private AbstractSecretItem[] allSecretItems;

	private SecretItemsManager()
	{

		this.campaigns = new SecretCampaign[2];
		this.campaigns[0] = new SecretCampaign(25, 0, 24);
		this.campaigns[1] = new SecretCampaign(50, 1, 25);

		this.gems = new SecretGems[1];
		this.gems[0] = new SecretGems(0, 1);

		this.defenceUnits = new SecretDefenceUnit[3];

		// a temporary defender is used only to read the unit stats of each type
		Defender defender = new Defender(0, 0, 0, false);
		// The level is set once here and kept for the next two types, so all three units are read
		// at level 1; each setUnitStats call has to follow its type change so the fields read next
		// belong to that type.
		defender._type = 24;
		defender._level = 1;
		defender.setUnitStats(false);
		this.defenceUnits[0] = new SecretDefenceUnit(0, defender._damageGround, defender._damageAir,
				defender._range, defender._startAttackDelay, 2, 21);
		defender._type = 23;
		defender.setUnitStats(false);
		this.defenceUnits[1] = new SecretDefenceUnit(1, defender._damageGround, defender._damageAir,
				defender._range, defender._startAttackDelay, 3, 22);
		defender._type = 25;
		defender.setUnitStats(false);
		this.defenceUnits[2] = new SecretDefenceUnit(2, defender._damageGround, defender._damageAir,
				defender._range, defender._startAttackDelay, 0, 23);

		this.elixirs = new SecretElixir[12];

		this.elixirs[0] = new SecretElixir(14, 0, 2, 30, 0);

		this.elixirs[1] = new SecretElixir(8, 1, 2, 15, 1);
		this.elixirs[2] = new SecretElixir(16, 2, 3, 20, 2);
		this.elixirs[3] = new SecretElixir(6, 3, 3, 12, 3);
		this.elixirs[4] = new SecretElixir(14, 4, new int[] { 0, 1 }, 10, 4);
		this.elixirs[5] = new SecretElixir(8, 5, new int[] { 0, 1 }, 5, 5);
		this.elixirs[6] = new SecretElixir(14, 6, 3, 20, 6);
		this.elixirs[7] = new SecretElixir(6, 7, 3, 12, 7);
		this.elixirs[8] = new SecretElixir(12, 8, 4, 2, 8);
		this.elixirs[9] = new SecretElixir(16, 9, 5, -1, 9);
		this.elixirs[10] = new SecretElixir(14, 10, 6, -1, 10);
		this.elixirs[11] = new SecretElixir(16, 11, 7, -1, 11);

		// The first four calls link each big elixir to its small partner and the next four link
		// back the other way, pairing 0 with 1, 2 with 3, 4 with 5 and 6 with 7;
		// checkSmallElixirInactiveness reads the back links through getExclusiveElixir, and
		// elixirs 8 to 11 get no partner.
		this.elixirs[0].setExclusiveElixir(this.elixirs[1]);
		this.elixirs[2].setExclusiveElixir(this.elixirs[3]);
		this.elixirs[4].setExclusiveElixir(this.elixirs[5]);
		this.elixirs[6].setExclusiveElixir(this.elixirs[7]);
		this.elixirs[1].setExclusiveElixir(this.elixirs[0]);
		this.elixirs[3].setExclusiveElixir(this.elixirs[2]);
		this.elixirs[5].setExclusiveElixir(this.elixirs[4]);
		this.elixirs[7].setExclusiveElixir(this.elixirs[6]);

		this.dragons = new SecretCastleDefender[3];
		this.dragons[0] = new SecretCastleDefender(40, 0, 0, 10, -1, 12);
		this.dragons[1] = new SecretCastleDefender(80, 0, 1, 20, 0, 13);
		this.dragons[2] = new SecretCastleDefender(160, 0, 2, 30, 2, 14);
		// Each tier lists the other two, so the three dragon tiers form one exclusive group;
		// catapults and gates are linked the same way below.
		this.dragons[0].setExclusiveCastleDefenders(new SecretCastleDefender[] { this.dragons[1], this.dragons[2] });
		this.dragons[1].setExclusiveCastleDefenders(new SecretCastleDefender[] { this.dragons[0], this.dragons[2] });
		this.dragons[2].setExclusiveCastleDefenders(new SecretCastleDefender[] { this.dragons[0], this.dragons[1] });

		this.catapults = new SecretCastleDefender[3];
		this.catapults[0] = new SecretCastleDefender(35, 2, 0, 10, -1, 18);
		this.catapults[1] = new SecretCastleDefender(70, 2, 1, 20, 2, 19);
		this.catapults[2] = new SecretCastleDefender(140, 2, 2, 30, 0, 20);
		this.catapults[0].setExclusiveCastleDefenders(new SecretCastleDefender[] {
				this.catapults[1],
				this.catapults[2] });
		this.catapults[1].setExclusiveCastleDefenders(new SecretCastleDefender[] {
				this.catapults[0],
				this.catapults[2] });
		this.catapults[2].setExclusiveCastleDefenders(new SecretCastleDefender[] {
				this.catapults[0],
				this.catapults[1] });

		this.gates = new SecretCastleDefender[3];
		this.gates[0] = new SecretCastleDefender(20, 1, 0, 10, -1, 15);
		this.gates[1] = new SecretCastleDefender(40, 1, 1, 25, -1, 16);
		this.gates[2] = new SecretCastleDefender(80, 1, 2, 50, -1, 17);
		this.gates[0].setExclusiveCastleDefenders(new SecretCastleDefender[] {
				this.gates[1],
				this.gates[2] });
		this.gates[1].setExclusiveCastleDefenders(new SecretCastleDefender[] {
				this.gates[0],
				this.gates[2] });
		this.gates[2].setExclusiveCastleDefenders(new SecretCastleDefender[] {
				this.gates[0],
				this.gates[1] });

		allSecretItems =
				new AbstractSecretItem[] {
						gems[0],
						campaigns[0],
						campaigns[1],
						dragons[0],
						dragons[1],
						dragons[2],
						catapults[0],
						catapults[1],
						catapults[2],
						gates[0],
						gates[1],
						gates[2],
						defenceUnits[0],
						defenceUnits[1],
						defenceUnits[2],
						elixirs[0],
						elixirs[1],
						elixirs[2],
						elixirs[3],
						elixirs[4],
						elixirs[5],
						elixirs[6],
						elixirs[7],
						elixirs[8],
						elixirs[9],
						elixirs[10],
						elixirs[11] };
	}

	/**
	 * Replaces the gem array with one entry per current virtual good, built from its quantity and
	 * its id parsed as an int, so a non-numeric id throws NumberFormatException; the new array is
	 * then handed to the shop's gem view.
	 */
	public final void updateGemsQuantity()
	{
		gems = new SecretGems[gameLogic.getCurrVirtualGoods().length];
		for (int i = 0; i < gems.length; i++)
		{
			gems[i] = new SecretGems(getVirtualGood(i).getQuantity(),
					Integer.parseInt(getVirtualGood(i).getId()));
		}
		gameLogic.getShopManager().getShopGems().updateGems(gems);

	}

	/**
	 * Indexes the game logic's current goods array on each call, so gemsType must lie below its
	 * length.
	 */
	private static VirtualGood getVirtualGood(int gemsType)
	{
		return gameLogic.getCurrVirtualGoods()[gemsType];
	}

	public final void saveDefaultToRMS()
	{
		for (int i = 0; i < allSecretItems.length; i++)
		{
			allSecretItems[i].saveDefaultToRMS();
		}
	}

	public final void loadFromRMS()
	{
		for (int i = 0; i < allSecretItems.length; i++)
		{
			allSecretItems[i].loadFromRMS();
		}
	}

	public final SecretCampaign[] getCampaigns()
	{
		return campaigns;
	}

	public final SecretCastleDefender[] getCatapults()
	{
		return catapults;
	}

	public final SecretDefenceUnit[] getDefenceUnits()
	{
		return defenceUnits;
	}

	public final SecretCastleDefender[] getDragons()
	{
		return dragons;
	}

	/**
	 * Returns a 1-based tier number, or 0 when no dragon is active; the middle tier is checked
	 * first, so with tiers 1 and 3 both active the result is 3, and with tiers 1 and 2 active it
	 * is 2.
	 */
	public final int getActiveDragon()
	{
		if (dragons[1].isActive())
		{
			return 2;
		}
		else if (dragons[2].isActive())
		{
			return 3;
		}
		else if (dragons[0].isActive())
		{
			return 1;
		}
		return 0;
	}

	public final SecretElixir[] getElixirs()
	{
		return elixirs;
	}

	/**
	 * Offers small elixirs 1, 7, 3 and 5 in that order, leaving out any that is active or whose
	 * big partner is active; with only elixir 0 active, the result is {7, 3, 5}.
	 */
	public final int[] getInactiveSmallElixirsIds()
	{
		int[] secretElixirsIds = createSecretElixirsIdsArray();

		int inactiveElixirsCounter = 0;

		inactiveElixirsCounter = checkSmallElixirInactiveness(secretElixirsIds, 1, inactiveElixirsCounter);
		inactiveElixirsCounter = checkSmallElixirInactiveness(secretElixirsIds, 7, inactiveElixirsCounter);
		inactiveElixirsCounter = checkSmallElixirInactiveness(secretElixirsIds, 3, inactiveElixirsCounter);
		inactiveElixirsCounter = checkSmallElixirInactiveness(secretElixirsIds, 5, inactiveElixirsCounter);

		return createSecretElixirsIdsArrayResult(secretElixirsIds, inactiveElixirsCounter);
	}

	/**
	 * Four slots fit the four candidates; the -1 fill never reaches callers because only the
	 * counted prefix is copied out.
	 */
	private static int[] createSecretElixirsIdsArray()
	{
		final int[] secretElixirsIds = new int[4];
		for (int i = 0; i < secretElixirsIds.length; i++)
		{
			secretElixirsIds[i] = -1;
		}
		return secretElixirsIds;
	}

	/**
	 * The counter is passed in and returned so the four calls chain, each writing to the next free
	 * slot; the index given must have a partner set.
	 */
	private int checkSmallElixirInactiveness(final int[] secretElixirsIds, final int smallElixirId,
			int inactiveElixirsCounter)
	{
		if ((!elixirs[smallElixirId].isActive())
				&& (!elixirs[smallElixirId].getExclusiveElixir().isActive()))
		{
			secretElixirsIds[inactiveElixirsCounter] = smallElixirId;
			inactiveElixirsCounter++;
		}
		return inactiveElixirsCounter;
	}

	/**
	 * Trims to the counted length, so with no inactive elixirs the result is an empty array.
	 */
	private static int[] createSecretElixirsIdsArrayResult(final int[] secretElixirsIds,
			final int inactiveElixirsCounter)
	{
		final int[] secretElixirsIdsResult = new int[inactiveElixirsCounter];
		System.arraycopy(secretElixirsIds, 0, secretElixirsIdsResult, 0, inactiveElixirsCounter);
		return secretElixirsIdsResult;
	}

	/**
	 * Big elixirs 0, 6, 2 and 4 are checked on their own flag only, unlike small ones; with elixir
	 * 6 active, the result is {0, 2, 4}.
	 */
	public final int[] getInactiveBigElixirsIds()
	{
		int[] secretElixirsIds = createSecretElixirsIdsArray();

		int inactiveElixirsCounter = 0;

		inactiveElixirsCounter = checkBigElixirInactiveness(secretElixirsIds, 0, inactiveElixirsCounter);
		inactiveElixirsCounter = checkBigElixirInactiveness(secretElixirsIds, 6, inactiveElixirsCounter);
		inactiveElixirsCounter = checkBigElixirInactiveness(secretElixirsIds, 2, inactiveElixirsCounter);
		inactiveElixirsCounter = checkBigElixirInactiveness(secretElixirsIds, 4, inactiveElixirsCounter);

		return createSecretElixirsIdsArrayResult(secretElixirsIds, inactiveElixirsCounter);
	}

	private int checkBigElixirInactiveness(final int[] secretElixirsIds, final int bigElixirId,
			int inactiveElixirsCounter)
	{
		if (!elixirs[bigElixirId].isActive())
		{
			secretElixirsIds[inactiveElixirsCounter] = bigElixirId;
			inactiveElixirsCounter++;
		}
		return inactiveElixirsCounter;
	}

	/**
	 * Writes every elixir's defaults and then reads them back, so the in-memory flags match the
	 * stored defaults before prices are recomputed from them.
	 */
	public final void resetElixirs()
	{
		for (int i = 0; i < elixirs.length; i++)
		{
			elixirs[i].saveDefaultToRMS();
		}
		for (int i = 0; i < elixirs.length; i++)
		{
			elixirs[i].loadFromRMS();
		}
		updateElixirPrices();
	}

	/**
	 * Each big elixir costs less while its small partner is active; for example, elixir 0 drops
	 * from 14 to 6 when elixir 1 is active, and elixir 2 drops from 16 to 10 when elixir 3 is
	 * active.
	 */
	public final void updateElixirPrices()
	{
		if (elixirs[1].isActive())
		{
			elixirs[0].setPrice(6);
		}
		else
		{
			elixirs[0].setPrice(14);
		}
		if (elixirs[7].isActive())
		{
			elixirs[6].setPrice(8);
		}
		else
		{
			elixirs[6].setPrice(14);
		}
		if (elixirs[3].isActive())
		{
			elixirs[2].setPrice(10);
		}
		else
		{
			elixirs[2].setPrice(16);
		}
		if (elixirs[5].isActive())
		{
			elixirs[4].setPrice(6);
		}
		else
		{
			elixirs[4].setPrice(14);
		}
	}

	public final SecretCastleDefender[] getGates()
	{
		return gates;
	}

	/**
	 * Returns the first active gate in tier order, or null when none is active, so callers must
	 * handle null.
	 */
	public final SecretCastleDefender getActiveGate()
	{
		if (gates[0].isActive())
		{
			return gates[0];
		}
		else if (gates[1].isActive())
		{
			return gates[1];
		}
		else if (gates[2].isActive())
		{
			return gates[2];
		}
		return null;
	}

	public final SecretGems[] getGems()
	{
		return gems;
	}

	/**
	 * One loop over the dragon count also indexes catapults and gates, which holds because all
	 * three arrays have three entries.
	 */
	public final void resetSecretItemsParams()
	{
		for (int i = 0; i < dragons.length; i++)
		{
			dragons[i].uninstallItem();
			catapults[i].uninstallItem();
			gates[i].uninstallItem();
		}
		// Flags are cleared in memory and then stored as defaults; no reload is needed because
		// memory already matches.
		for (int i = 0; i < elixirs.length; i++)
		{
			elixirs[i].setUnlocked(false);
			elixirs[i].setActive(false);
			elixirs[i].saveDefaultToRMS();
		}
		// With every elixir now inactive, the big ones return to 14, 14, 16 and 14.
		updateElixirPrices();
	}

	/**
	 * Only the four big elixirs and elixirs 8 to 11 are checked, and on their active flag; the
	 * small ones are not required.
	 */
	public final boolean isAllElixirsBought()
	{
		if (elixirs[0].isActive() && elixirs[6].isActive() && elixirs[2].isActive() && elixirs[4].isActive()
				&& elixirs[9].isActive() && elixirs[8].isActive() && elixirs[10].isActive() && elixirs[11].isActive())
		{
			return true;
		}
		return false;
	}

	public final boolean isAllCastleUpgradesBought()
	{
		if (isAllSecretItemsBought(dragons) && isAllSecretItemsBought(gates) && isAllSecretItemsBought(catapults))
		{
			return true;
		}
		return false;
	}

	public final boolean isAllDefenceUnitsBought()
	{
		return isAllSecretItemsBought(defenceUnits);
	}

	/**
	 * Checks the unlocked flag and stops at the first locked item; an empty array gives true.
	 */
	private static boolean isAllSecretItemsBought(final AbstractSecretItem[] items)
	{
		boolean result = true;
		for (int i = 0; i < items.length; i++)
		{
			if (!items[i].isUnlocked())
			{
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Stored statically, so it is shared with the singleton and with the static getVirtualGood.
	 */
	public static void setGameLogic(GameLogic gameLogic)
	{
		SecretItemsManager.gameLogic = gameLogic;
	}
}
