/*
 * Creates one portal per road at the road's first node and queues the visible ones for
 * depth-sorted drawing. Roads.createRoads calls initPortals after the road nodes are final. draw()
 * only adds portals to UnitPipeline, which does the painting.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;

import java.util.Enumeration;
import java.util.Vector;

public final class PortalGroup
{
	/**
	 * This list is static, so it is shared across instances and emptied only by clear().
	 */
	private static Vector portals = new Vector();
	private Portal portal;

	public static void clear()
	{
		portals.removeAllElements();
	}

	public final void initPortals()
	{
		for (int i = 0; i < GameTemplate.roads.getRoadCount(); i++)
		{
			// Node coordinates live in the road grid, which has a one-tile border, so subtracting
			// 1 gives level tiles. A start row at or beyond levelHeight is on the bottom border
			// and is flagged as such.
			if (GameTemplate.roads.getRoadNodeY(i, 0) - 1 < GameTemplate.levelHeight)
			{
				addPortal(GameTemplate.roads.getRoadNodeX(i, 0) - 1, GameTemplate.roads.getRoadNodeY(i, 0) - 1, false);
			}
			else
			{
				addPortal(GameTemplate.roads.getRoadNodeX(i, 0) - 1, GameTemplate.roads.getRoadNodeY(i, 0) - 1, true);
			}
		}
	}

	private void addPortal(final int tileX, final int tileY, final boolean bottom)
	{
		portal = new Portal(tileX, tileY, bottom);
		portals.addElement(portal);
	}

	public final void draw()
	{
		final Enumeration enumeration = portals.elements();
		while (enumeration.hasMoreElements())
		{
			portal = (Portal) enumeration.nextElement();
			boolean onScreen = true;
			// The vertical tests add 13 to match the sprite offset used in Portal.draw.
			if (portal._x + GameTemplate.viewX + (portal._width >> 1) + 20 < 0)
			{
				onScreen = false;
			}
			else if (portal._y + GameTemplate.viewY + 13 < 0)
			{
				onScreen = false;
			}
			else if (portal._x + GameTemplate.viewX - (portal._width >> 1) + 20 > GameLogic.width)
			{
				onScreen = false;
			}
			else if (portal._y + GameTemplate.viewY - portal._height + 13 > GameLogic.height)
			{
				onScreen = false;
			}
			if (onScreen)
			{
				UnitPipeline.addUnit(portal);
			}
		}
	}
}
