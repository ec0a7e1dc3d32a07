/*
 * Places static map objects from level data and marks the tiles they block in the road grid with
 * -3. Types 41, 61 and 81 are not stored as objects; they set the castle tile instead.
 * drawFloorObjects paints visible floor objects directly, and draw queues every other visible
 * object to UnitPipeline.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ObjectsGroup
{
	private static Vector objects = new Vector();
	private ObjectDrawn object;

	public static void clear()
	{
		objects.removeAllElements();
	}

	public final boolean addObject(int type, int x, int y)
	{
		// Castle markers skip the occupancy check and always succeed.
		if(!(type == 41 || type == 61 || type == 81))
		{
			// Only the anchor tile is checked; the extra tiles marked below are overwritten with
			// -3 without a check.
			if(GameTemplate.roads.getRoadTile(x, y) != -1)
			{
				return false;
			}
			
			object = new ObjectDrawn(x, y, type);
			
			// floor objects don't block the tile
			if(!(type == 37 || type == 38 || type == 39 || type == 40 ||
				 type == 77 || type == 78 || type == 79 || type == 80 ||
				 type == 57 || type == 58 || type == 59 || type == 60))
			{
				GameTemplate.roads.setRoadTile(x, y, -3);
			}
			
			// These types are two tiles wide, so the tile to the right is blocked too.
			if(type == 33 || type == 31 || type == 73 || type == 71 || type == 51 || type == 53)
			{
				GameTemplate.roads.setRoadTile(x + 1, y, -3);
			}
			if(type == 30 || type == 70)
			{
				// Types 30 and 70 block a 3 by 2 area: columns x to x + 2 in rows y - 1 and y.
				for(int xInd = 0; xInd < 3; xInd++)
					for(int yInd = -1; yInd <= 0; yInd++)
						GameTemplate.roads.setRoadTile(x+xInd, y+yInd, -3);
			}
			if(type == 50)
			{
				// Type 50 blocks three tiles along row y only.
				for(int xInd = 0; xInd < 3; xInd++)
					GameTemplate.roads.setRoadTile(x+xInd, y, -3);
			}
			
			objects.addElement(object);
		}
		else
		{
			GameTemplate.myCastle._castleTileX = x;
			// The castle tile is one row below the marker's tile.
			GameTemplate.myCastle._castleTileY = y + 1;
		}

		return true;
	}

	public final void drawFloorObjects(Graphics graphics)
	{
		Enumeration enumeration = objects.elements();

		while(enumeration.hasMoreElements())
		{
			object = (ObjectDrawn) enumeration.nextElement();

			if(object.visible() == true)
			{
				if(object.isFloor())
				{
					object.draw(graphics);
				}
			}
		}
	}

	public final void draw()
	{
		Enumeration enumeration = objects.elements();
		
		while(enumeration.hasMoreElements())
		{
			object = (ObjectDrawn) enumeration.nextElement();
			if(object.visible() == true)
			{
				if(!(object.isFloor()))
				{
					UnitPipeline.addUnit(object);
				}
			}
		}
	}
}
