/*
 * Builds the road tile map from each road's node path. setRoadTables must run first to size the
 * grids and reset the node counts. addRoadNode then fills the paths, and createRoads turns them
 * into direction bit masks and then into tile frame indices. The grids are one tile wider on every
 * side than the level, so roads can start or end just off the map. createRoads finishes by moving
 * some start nodes and building the portals.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;

public final class Roads
{
	// Raw tiles hold connection bits: 1 = y + 1, 2 = x - 1, 4 = y - 1, 8 = x + 1; -1 marks no road
	private int[][] roadTileFrames;
	/**
	 * Scratch grid for the frame pass; createRoads sets it to null, so createRoads can run only
	 * once per setRoadTables.
	 */
	private int[][] tempRoadTileFrames;
	/**
	 * Node 0 is an absolute position in border-padded coordinates. Later nodes are relative steps
	 * along one axis only.
	 */
	private int[][] roadNodesX;
	private int[][] roadNodesY;
	private int[] roadNodeCount;
	private int roadNum = 1;
	/**
	 * Per-road node capacity; addRoadNode stops growing the count at maxNodeCount - 1.
	 */
	private int maxNodeCount = 100;

	public final int getRoadCount()
	{
		return roadNum;
	}

	private void setTempRoadTile(final int x, final int y, final int val)
	{
		if (((x >= 0) && (y >= 0)) && ((x < GameTemplate.levelWidth + 2) && (y < GameTemplate.levelHeight + 2)))
		{
			tempRoadTileFrames[x][y] = val;
		}
	}

	private void setRawRoadTileOr(final int x, final int y, final int val)
	{
		if (((x >= 0) && (y >= 0)) && ((x < GameTemplate.levelWidth + 2) && (y < GameTemplate.levelHeight + 2)))
		{
			if (roadTileFrames[x][y] == -1)
			{
				roadTileFrames[x][y] = val;
			}
			else
			{
				roadTileFrames[x][y] |= val;
			}
		}
	}

	/**
	 * Public coordinates are level tiles; +1 skips the border. Writes are accepted up to one tile
	 * past the level on the far side.
	 */
	public final void setRoadTile(final int x, final int y, final int val)
	{
		if (((x >= 0) && (y >= 0)) && ((x < GameTemplate.levelWidth + 1) && (y < GameTemplate.levelHeight + 1)))
		{
			roadTileFrames[x + 1][y + 1] = val;
		}
	}

	public final int getRoadTile(final int x, final int y)
	{
		// Tiles outside the level, including the border, read as -1 (no road).
		if (((x >= 0) && (y >= 0)) && ((x < GameTemplate.levelWidth) && (y < GameTemplate.levelHeight)))
		{
			return roadTileFrames[x + 1][y + 1];
		}
		return -1;
	}

	private int getRawRoadTile(final int x, final int y)
	{
		if (((x >= 0) && (y >= 0)) && ((x < GameTemplate.levelWidth + 2) && (y < GameTemplate.levelHeight + 2)))
		{
			return roadTileFrames[x][y];
		}
		return -1;
	}

	public final void addRoadNode(final int x, int y, final int road)
	{
		if (road > roadNum)
		{
			return;
		}
		final int num = roadNodeCount[road];
		// For every node after the first, a non-zero x step forces y to 0, so each step moves on
		// one axis only.
		if ((num > 0) && (x != 0))
		{
			if (y != 0)
			{
				y = 0;
			}
		}
		roadNodesX[road][num] = x;
		roadNodesY[road][num] = y;
		// Once the count reaches maxNodeCount - 1, it stops growing and later nodes overwrite the
		// last slot.
		if (num < maxNodeCount - 1)
		{
			roadNodeCount[road]++;
		}

	}

	public final int getRoadNodeCount(final int road)
	{
		return roadNodeCount[road];
	}

	public final int getRoadNodeX(final int road, final int num)
	{
		return roadNodesX[road][num];
	}

	public final int getRoadNodeY(final int road, final int num)
	{
		return roadNodesY[road][num];
	}

	public final void createRoads()
	{
		for (int road = 0; road < roadNum; road++)
		{
			int x = getRoadNodeX(road, 0);
			int y = getRoadNodeY(road, 0);
			for (int node = 1; node < roadNodeCount[road]; node++)
			{
				// Walking a step marks the start tile with its leaving bit and the tiles passed
				// through with both bits on that axis (10 = 2|8, 5 = 1|4). The end tile is left
				// for the next step or the neighbour pass. Example: at (2,3), step +3 sets (2,3)
				// to 8 and (3,3) and (4,3) to 10, ending at x = 5.
				if (getRoadNodeX(road, node) != 0)
				{
					final int nextX = x + getRoadNodeX(road, node);
					if (nextX > x)
					{
						setRawRoadTileOr(x, y, 8);
						x++;
						while (x < nextX)
						{
							setRawRoadTileOr(x, y, 10);
							x++;
						}
					}
					else
					{
						setRawRoadTileOr(x, y, 2);
						x--;
						while (x > nextX)
						{
							setRawRoadTileOr(x, y, 10);
							x--;
						}
					}
				}
				else if (getRoadNodeY(road, node) != 0)
				{
					final int nextY = y + getRoadNodeY(road, node);
					if (nextY > y)
					{
						setRawRoadTileOr(x, y, 1);
						y++;
						while (y < nextY)
						{
							setRawRoadTileOr(x, y, 5);
							y++;
						}
					}
					else
					{
						setRawRoadTileOr(x, y, 4);
						y--;
						while (y > nextY)
						{
							setRawRoadTileOr(x, y, 5);
							y--;
						}
					}
				}
			}
		}

		// Only tiles already holding a road gain a bit from a neighbour that points back at them.
		// This closes the joints between steps.
		for (int x = 1; x < GameTemplate.levelWidth + 1; x++)
		{
			for (int y = 1; y < GameTemplate.levelHeight + 1; y++)
			{
				if (getRawRoadTile(x, y) >= 0)
				{
					int raw = 0;
					if ((getRawRoadTile(x, y + 1) >= 0) && ((getRawRoadTile(x, y + 1) & 4) > 0))
					{
						raw += 1;
					}
					if ((getRawRoadTile(x - 1, y) >= 0) && ((getRawRoadTile(x - 1, y) & 8) > 0))
					{
						raw += 2;
					}
					if ((getRawRoadTile(x, y - 1) >= 0) && ((getRawRoadTile(x, y - 1) & 1) > 0))
					{
						raw += 4;
					}
					if ((getRawRoadTile(x + 1, y) >= 0) && ((getRawRoadTile(x + 1, y) & 2) > 0))
					{
						raw += 8;
					}
					setRawRoadTileOr(x, y, raw);
				}
			}
		}

		for (int x = 1; x < GameTemplate.levelWidth + 1; x++)
		{
			for (int y = 1; y < GameTemplate.levelHeight + 1; y++)
			{
				final int raw = getRawRoadTile(x, y);
				if (raw >= 0)
				{
					// Maps the four-bit connection mask to a frame index: straight vertical masks
					// (1, 4, 5) become 4, straight horizontal (2, 8, 10) become 5, and the
					// crossing 15 or any other value becomes 10.
					switch (raw)
					{
					case 1:
						setTempRoadTile(x, y, 4);
						break;
					case 2:
						setTempRoadTile(x, y, 5);
						break;
					case 3:
						setTempRoadTile(x, y, 0);
						break;
					case 4:
						setTempRoadTile(x, y, 4);
						break;
					case 5:
						setTempRoadTile(x, y, 4);
						break;
					case 6:
						setTempRoadTile(x, y, 2);
						break;
					case 7:
						setTempRoadTile(x, y, 7);
						break;
					case 8:
						setTempRoadTile(x, y, 5);
						break;
					case 9:
						setTempRoadTile(x, y, 1);
						break;
					case 10:
						setTempRoadTile(x, y, 5);
						break;
					case 11:
						setTempRoadTile(x, y, 9);
						break;
					case 12:
						setTempRoadTile(x, y, 3);
						break;
					case 13:
						setTempRoadTile(x, y, 6);
						break;
					case 14:
						setTempRoadTile(x, y, 8);
						break;
					case 15:
						setTempRoadTile(x, y, 10);
						break;
					default:
						setTempRoadTile(x, y, 10);
						break;
					}
				}
			}
		}
		// The whole padded grid is copied, so tiles with no road are -1 again from the scratch
		// grid's initial fill.
		for (int x = 0; x < GameTemplate.levelWidth + 2; x++)
		{
			for (int y = 0; y < GameTemplate.levelHeight + 2; y++)
			{
				roadTileFrames[x][y] = tempRoadTileFrames[x][y];
			}
		}

		tempRoadTileFrames = null;
		for (int road = 0; road < roadNum; road++)
		{
			// A road starting on the right border whose first step goes left by more than one tile
			// starts one tile further in with a step one shorter. Start 11 with step -5 becomes 10
			// with step -4, so the end tile stays the same.
			if (getRoadNodeX(road, 0) == GameTemplate.levelWidth + 1)
			{
				if (getRoadNodeX(road, 1) < -1 && getRoadNodeY(road, 1) == 0)
				{
					roadNodesX[road][0]--;
					roadNodesX[road][1]++;
				}
			}
		}
		// Portals are built after that adjustment, so they use the moved start nodes.
		GameTemplate.portalGroup.initPortals();
	}

	public final void setRoadTables(final int newRoadCount)
	{
		// This resets all road state: both grids are refilled with -1 and the node counts start at
		// 0.
		roadNum = newRoadCount;
		roadTileFrames = null;
		roadTileFrames = new int[GameTemplate.levelWidth + 2][GameTemplate.levelHeight + 2];
		for (int x = 0; x < GameTemplate.levelWidth + 2; x++)
		{
			for (int y = 0; y < GameTemplate.levelHeight + 2; y++)
			{
				roadTileFrames[x][y] = -1;
			}
		}
		tempRoadTileFrames = null;
		tempRoadTileFrames = new int[GameTemplate.levelWidth + 2][GameTemplate.levelHeight + 2];
		for (int x = 0; x < GameTemplate.levelWidth + 2; x++)
		{
			for (int y = 0; y < GameTemplate.levelHeight + 2; y++)
			{
				tempRoadTileFrames[x][y] = -1;
			}
		}

		roadNodesX = null;
		roadNodesY = null;
		roadNodeCount = null;
		roadNodesX = new int[roadNum][maxNodeCount];
		roadNodesY = new int[roadNum][maxNodeCount];
		roadNodeCount = new int[roadNum];
	}
}
