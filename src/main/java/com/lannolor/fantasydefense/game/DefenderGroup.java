/*
 * Keeps the placed defenders in a static list and uses the road tile grid in GameTemplate as an
 * occupancy map, where -1 marks a free tile and -2 a tile holding a defender. Placing a defender
 * charges its price(1) from GameTemplate._money and marks its tile. Removing one refunds sellPrice
 * and frees the tile again. think, draw and drawShadows walk the list each frame, and draw queues
 * visible defenders to UnitPipeline instead of painting them. The static used flags record which
 * defender types, 20 to 25, have been placed since the last clear.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DefenderGroup
{
	/**
	 * Static, so every DefenderGroup instance shares one list; clear() empties it and resets the
	 * used flags.
	 */
	private static Vector	defenders = new Vector();
	/**
	 * Scratch reference that every method overwrites; it holds nothing meaningful between calls.
	 */
	private Defender		defender;
	
	public static void clear()
	{
		defenders.removeAllElements();
		usedKnight = false;
		usedArcher = false;
		usedSorcerer = false;
		usedPaladin = false;
		usedElf = false;
		usedWarlock = false;
	}
	
	public final boolean addDefender(int x, int y, int type, boolean withElixirs)
	{
		// Any value other than -1 rejects placement, including -2 for defenders and -3 written by
		// ObjectsGroup for scenery.
		if(GameTemplate.roads.getRoadTile(x, y) != -1)
		{
			return false;
		}
		
		// The defender is built before the price check only so price(1) can be read; if it is
		// unaffordable it is dropped and neither the grid nor the money changes.
		defender = new Defender(x, y, type, withElixirs);
		
		if(defender.price(1) <= GameTemplate._money)
		{
			GameTemplate._money -= defender.price(1);
			GameTemplate.roads.setRoadTile(x, y, -2);
			defenders.addElement(defender);
			
			
			// Types outside 20 to 25 are still placed and charged; they just set no flag.
			switch(type)
			{
				case 20:
					usedKnight = true;
					break ;
				
				case 21:
					usedArcher = true;
					break ;
				
				case 22:
					usedSorcerer = true;
					break ;
				
				case 23:
					usedPaladin = true;
					break ;
				
				case 24:
					usedElf = true;
					break ;
				
				case 25:
					usedWarlock = true;
					break ;
			}
			
			return true;
		}

		return false;
	}
	
	public final boolean canAffordDefender(int x, int y, int type)
	{
		// Only the price is checked, not whether the tile is free; x and y only feed the Defender
		// constructor.
		defender = new Defender(x, y, type, true);
		if(defender.price(1) <= GameTemplate._money)
		{
			defender = null;
			return true;
		}
		
		defender = null;
		return false;
	}
	
	public final Defender getNewDefender(int x, int y, int type)
	{
		// The returned defender is neither charged nor added to the list or the grid.
		defender = new Defender(x, y, type, true);
		
		return defender;
	}
	
	public static boolean fieldIsEmpty(int x, int y)
	{
		if(GameTemplate.roads.getRoadTile(x, y) != -1)
		{
			return false;
		}
		
		return true;
	}
	
	public final boolean removeDefender(int x, int y)
	{
		// if there is a defender on the field
		if(GameTemplate.roads.getRoadTile(x, y) == -2)
		{
			// Linear search by tile coordinates; the -2 check above skips the scan on tiles known
			// to hold no defender.
			for(int index=0; index < defenders.size(); index++)
			{
				defender = (Defender) (defenders.elementAt(index));

				if((defender._tileX == x) && (defender._tileY == y))
				{
					// Money is refunded before removal, and the method returns at once, so
					// removing at the current index cannot skip an element.
					GameTemplate._money += defender.sellPrice();
					defenders.removeElementAt(index);
					GameTemplate.roads.setRoadTile(x, y, -1);
					
					return true;
				}
			}
		}

		return false;
	}
	
	public final Defender getDefender(int tileX, int tileY)
	{
		if(GameTemplate.roads.getRoadTile(tileX, tileY) == -2)
		{
			Enumeration enumeration = defenders.elements();
			
			while(enumeration.hasMoreElements())
			{
				defender = (Defender) enumeration.nextElement();
				if(defender._tileX == tileX && defender._tileY == tileY)
				{
					return defender;
				}
			}
		}
		
		return null;
	}

	public final int getDefenderRange(int tileX, int tileY)
	{
		// Both range getters return 0 when no defender stands on the tile.
		defender = getDefender(tileX, tileY);
		if(defender != null)
		{
			return defender._range;
		}
		
		return 0;
	}
	
	public final int getDefenderSpecialRange(int tileX, int tileY)
	{
		defender = getDefender(tileX, tileY);
		if(defender != null)
		{
			return defender._rangeSpecial;
		}
		
		return 0;
	}
	
	public final void think()
	{
		Enumeration enumeration = defenders.elements();
		
		while(enumeration.hasMoreElements())
		{
			defender = (Defender) enumeration.nextElement();
			defender.think();
		}
	}
	
	public final void draw()
	{
		Enumeration enumeration = defenders.elements();
		
		while(enumeration.hasMoreElements())
		{
			defender = (Defender) enumeration.nextElement();
			if(defender.visible() == true)
			{
				UnitPipeline.addUnit(defender);
			}
		}
	}
	
	public final void drawShadows(Graphics g)
	{
		Enumeration enumeration = defenders.elements();
		while(enumeration.hasMoreElements())
		{
			defender = (Defender) enumeration.nextElement();
			if(defender.shadowVisible())
			{
				defender.drawShadow(g);
			}
		}
	}
	
	/**
	 * Set by addDefender and cleared only by clear(), so they persist across removals.
	 */
	public static boolean usedKnight;
	public static boolean usedArcher;
	public static boolean usedSorcerer;
	public static boolean usedPaladin;
	public static boolean usedElf;
	public static boolean usedWarlock;
	
}
