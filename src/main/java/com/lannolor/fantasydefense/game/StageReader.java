/*
 * Loads a level from a binary resource and fills the shared game state in a fixed order. The order
 * is header (size, money, theme), roads, waves, then placed objects. Each section reads in its own
 * try, so an IOException is printed and reading moves on to the next section. The static fields
 * are scratch variables, so only one load can run at a time.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StageReader
{
	private static byte tmpx, tmpy, tmpz, count, nodeCount, node;
	private static short tmps1, tmps2;
	private static int objectAdd, i;

	public static void loadStage(final String path, final int theme)
	{
		final InputStream inp = path.getClass().getResourceAsStream(path);
		// A missing resource fails at once instead of reaching the reads.
		if (inp == null)
		{
			throw new IllegalArgumentException("Could not create stream from path: " + path);
		}
		final DataInputStream in = new DataInputStream(inp);
		readStage(in, theme);
		try
		{
			in.close();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}

	private static void readStage(final DataInputStream s, final int selectedTheme)
	{
		try
		{
			GameTemplate.levelWidth = s.readByte();
			GameTemplate.levelHeight = s.readByte();

			GameTemplate._money = s.readShort();

			GameTemplate._theme = s.readByte();

			if (selectedTheme != -1)
			{
				// When a theme is forced, object types shift by 20 per theme step; stored theme 1
				// with selected theme 3 adds 40 to every object type.
				objectAdd = (selectedTheme - GameTemplate._theme) * 20;
				GameTemplate._theme = selectedTheme;
			}
			else
			{
				objectAdd = 0;
			}

			// Theme graphics load before the roads are built.
			GameTemplate.loadThemeGfx(GameTemplate._theme);

		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		// Load roads
		try
		{
			count = s.readByte();
			// The road tables must be sized before any node is added.
			GameTemplate.roads.setRoadTables(count);
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			for (i = 0; i < GameTemplate.roads.getRoadCount(); i++)
			{
				tmpx = s.readByte();
				tmpy = s.readByte();
				GameTemplate.roads.addRoadNode(tmpx, tmpy, i);
				nodeCount = s.readByte();
				for (node = 0; node < nodeCount; node++)
				{
					tmpx = s.readByte();
					tmpy = s.readByte();
					if (node == nodeCount - 1)
					{
						// The last node of each road has its y value reduced by one before it is
						// stored.
						GameTemplate.roads.addRoadNode(tmpx, tmpy - 1, i);
					}
					else
					{
						GameTemplate.roads.addRoadNode(tmpx, tmpy, i);
					}
				}
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		// Roads are built, and portals created, only after all nodes are read.
		GameTemplate.roads.createRoads();

		// Load waves
		try
		{
			count = s.readByte();
			for (i = 0; i < count; i++)
			{
				tmpx = s.readByte();
				tmpy = s.readByte();
				tmpz = s.readByte(); // Count
				tmps1 = s.readShort(); // Time
				tmps2 = s.readShort(); // Interval
				// Time and interval are stored in units of 16 ticks, hence the shift by 4. Enemy
				// health rises by the difficulty multiplier above 100.
				GameTemplate.enemyWaves.addWave(tmpx, tmpy, tmpz, (tmps1 << 4), (tmps2 << 4), GameTemplate.difficultyMultiplyer - 100);
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		// Load objects
		try
		{
			// The object count is a short, so it can exceed the byte range used by the other
			// counts.
			tmps1 = s.readShort();
			for (i = 0; i < tmps1; i++)
			{
				tmpx = s.readByte();
				tmpy = s.readByte();
				tmpz = s.readByte();
				GameTemplate.objectsGroup.addObject(tmpx + objectAdd, tmpy, tmpz);
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}
}
