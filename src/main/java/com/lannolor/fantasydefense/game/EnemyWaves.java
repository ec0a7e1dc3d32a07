/*
 * Schedules enemy waves against the game iteration counter from GameTemplate.getIter and keeps
 * live enemies in a static list. addWave appends a Wave whose start is set from the previous
 * wave's start. think spawns enemies for each wave whose time window covers the current iteration,
 * raises _currentWave to the highest active wave, then runs every enemy and removes those whose
 * think returns false, crediting reward and kill statistics. drawLandUnits and drawAirUnits queue
 * ground and air enemies to UnitPipeline separately, and drawLandUnits also rebuilds
 * GameTemplate's markers from every enemy. playerWon reports victory after forceWin, or once the
 * last wave has fully spawned, no enemy has health left and the castle still has hit points.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EnemyWaves
{
	public static Vector enemies = new Vector();
	private static Vector waves = new Vector();
	private Enemy enemy;
	private Wave wave;
	/**
	 * _waveCount is raised once per addWave and reset by clear, so it tracks waves.size().
	 */
	public static int _currentWave, _waveCount;
	/**
	 * Counts every spawned enemy; within these files it is only incremented and reset.
	 */
	private static int _enemiesAdded;
	
	public final void clear()
	{
		enemies.removeAllElements();
		waves.removeAllElements();
		_currentWave=0;
		_enemiesAdded=0;
		_waveCount=0;
		forcedWin = false;
	}
	
	public final void addWave(int road, int type, int enemyCount, int timeFromLastWave, int enemyInterval, int healthIncrease)
	{
		waves.addElement(new Wave(road, type, enemyCount, timeFromLastWave, enemyInterval, healthIncrease));
		// The first wave is given start 0; each later one is passed the previous wave's _start, so
		// waves must be added in play order.
		if(waves.size() <= 1)
		{
			wave = (Wave) waves.lastElement();
			wave.setStart(0);
		}
		else
		{
			int start = ((Wave)(waves.elementAt(waves.size()-2)))._start; // Start time of the previous wave
			wave = (Wave) waves.lastElement();
			wave.setStart(start); // Last wave's start = start time of the previous wave
		}
		_waveCount++;
	}
	
	public static int getWaveType(int whichWave)
	{
		if((whichWave < waves.size()) && (whichWave >= 0))
		{
			return ((Wave) waves.elementAt(whichWave))._type;
		}
		
		return 0;
	}
	
	public static int getWaveTime(int whichWave)
	{
		if(whichWave < waves.size() && whichWave >= 0)
		{
			// Total spawn duration of a wave, e.g. 10 enemies at an interval of 30 give 300
			// iterations; an index out of range gives 0.
			return (((Wave) waves.elementAt(whichWave))._enemyCount * ((Wave) waves.elementAt(whichWave))._enemyInterval);
		}
		
		return 0;
	}
	
	private static Wave getCurrentWave()
	{
			// No bounds check, so callers must keep _currentWave below waves.size(), as
			// hasAllEnemiesSpawnedInCurrWave does.
			return (Wave)waves.elementAt(_currentWave);
	}
	
	public static boolean hasAllEnemiesSpawnedInCurrWave()
	{
		if(_currentWave < waves.size())
		{
			if(getCurrentWave()._enemiesSpawned == getCurrentWave()._enemyCount)
			{
				return true;
			}
			else return false;
		}
		else return false;
	}
	
	public final void think()
	{
		Enumeration enumeration = waves.elements();
		
		boolean waveActive = false;
		int waveCounter=0;
		while(enumeration.hasMoreElements())
		{
			wave = (Wave) enumeration.nextElement();
			
			waveActive=false;
			// The active window is (start, start + interval * count]; with start 100, interval 20
			// and count 5 the wave is active on iterations 101 to 200.
			if(GameTemplate.getIter() > wave._start && GameTemplate.getIter() <= wave._start + wave._enemyInterval * wave._enemyCount)
			{
				// At most one enemy per wave is spawned per call, once the iteration reaches start
				// + interval * spawned; in the example above spawns happen at 101, 120, 140, 160
				// and 180.
				if(GameTemplate.getIter() >= wave._start + wave._enemyInterval * wave._enemiesSpawned && wave._enemiesSpawned < wave._enemyCount)
				{
					
					enemies.addElement(new Enemy(wave._road, wave._type, wave._healthIncrease));
					_enemiesAdded++;
					
					wave._enemiesSpawned++;
				}
				waveActive = true;
			}
			
			if(waveActive == true)
			{
				// _currentWave only ever grows, so when waves overlap it becomes the highest index
				// active in this tick.
				if(_currentWave < waveCounter)
				_currentWave = waveCounter;
			}
			
			waveCounter++;
			
		}
		
		int enemyCounter = 0;
		// An index loop is used instead of an Enumeration because enemies are removed while
		// iterating.
		while(enemyCounter < enemies.size())
		{
			enemy = (Enemy) (enemies.elementAt(enemyCounter));
			// Any enemy whose think returns false is counted as killed: its reward is paid and it
			// is removed.
			if(!enemy.think())
			{
				GameTemplate._money += enemy.getReward();
				// Achievement statistics are not updated in game mode 1.
				if (GameTemplate.getGameMode() != 1) {
					GameLogic.achivementStats.killedEnemies++;
					// Types 2 and 3 both count as elementals; any other type adds only to
					// killedEnemies.
					switch (enemy._type) {
					case 0:
						GameLogic.achivementStats.killedOrks++;
						break;
					case 1:
						GameLogic.achivementStats.killedSkeletons++;
						break;
					case 2:
						GameLogic.achivementStats.killedElementals++;
						break;
					case 3:
						GameLogic.achivementStats.killedElementals++;
						break;
					case 4:
						GameLogic.achivementStats.killedWiches++;
						break;
					case 5:
						GameLogic.achivementStats.killedGhosts++;
						break;
					case 6:
						GameLogic.achivementStats.killedDrakes++;
						break;
					}
				}
				enemies.removeElementAt(enemyCounter);
				GameTemplate.enemiesKilled++;
				// Cancels the increment below, so the element shifted into this index is examined
				// next.
				enemyCounter--;
			}
			enemyCounter++;

			
		}
	}
	
	public final void drawLandUnits()
	{
		Enumeration enumeration = enemies.elements();
		
		// Markers are reset on every call, then each enemy is re-added whether visible or not.
		GameTemplate.resetMarkers();
		while(enumeration.hasMoreElements())
		{
			enemy = (Enemy) (enumeration.nextElement());
			enemy.addToMarker();
			if(enemy.visible())
			{
				if(!enemy.isAir())
				{
					UnitPipeline.addUnit(enemy);
				}
			}
		}
	}
	
	public final void drawAirUnits()
	{
		Enumeration enumeration = enemies.elements();
		
		while(enumeration.hasMoreElements())
		{
			enemy = (Enemy) (enumeration.nextElement());
			if(enemy.visible())
			{
				if(enemy.isAir())
				{
					UnitPipeline.addUnit(enemy);
				}
			}
		}
	}

	public final void drawShadows(Graphics graphics)
	{
		Enumeration enumeration = enemies.elements();
		while(enumeration.hasMoreElements())
		{
			enemy = (Enemy) (enumeration.nextElement());
			if(enemy.shadowVisible())
			{
				enemy.drawShadow(graphics);
			}
		}
	}
	
	private boolean forcedWin = false;
	
	public final void forceWin()
	{
		// clear() resets forcedWin, so the flag must be set after it.
		clear();
		forcedWin = true;
	}
	
	public final boolean playerWon()
	{
		if(forcedWin)
			return true;
		
		// only the last wave is left
		if(_waveCount-_currentWave-1 == 0)
		{
			// Reached only when _currentWave is the last index; with no waves at all the
			// difference above is -1, so only forceWin can produce a win.
			if(((Wave)waves.lastElement())._enemiesSpawned < ((Wave)waves.lastElement())._enemyCount)
			{
				return false;
			}
			else
			{
				int aliveCounter = 0;
				Enumeration enumeration = enemies.elements();
				while(enumeration.hasMoreElements())
				{
					enemy = (Enemy) enumeration.nextElement();
					// Enemies still in the list with zero health do not block the win.
					if(enemy._health > 0)
					{
						aliveCounter++;
					}
				}
				
				// no more living
				if(aliveCounter == 0)
				{
					// and the castle has some hitpoint left
					if(GameTemplate.myCastle._castleHp > 0)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
}
