/*
 * Holds one enemy wave's settings and spawn progress. setStart turns its delay into an absolute
 * start time from the previous wave's time.
 */
package com.lannolor.fantasydefense.game;

public final class Wave
{
	int _road;
	int _type;
	int _enemyCount;
	int _enemiesSpawned;
	/**
	 * Delay after the previous wave; it is used only by setStart.
	 */
	private int _timeFromLastWave;
	int _enemyInterval;
	int _start;
	int _healthIncrease;

	public Wave(final int road, final int type, final int enemyCount, final int timeFromLastWave, final int enemyInterval, final int healthIncrease)
	{
		_road = road;
		_type = type;
		_enemyCount = enemyCount;
		_timeFromLastWave = timeFromLastWave;
		_enemyInterval = enemyInterval;
		_healthIncrease = healthIncrease;
	}

	public final void setStart(final int lastWaveTime)
	{
		_start = lastWaveTime + _timeFromLastWave;
	}
}
