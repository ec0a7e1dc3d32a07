/*
 * Generates endless random waves for game mode 1. addInitialWaves queues 20 waves, and think()
 * adds 4 more whenever fewer than 5 remain unplayed. The health bonus grows each wave, and the
 * per-wave growth itself rises by one after every group of four.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;

public final class Survival
{

	/**
	 * Cost per enemy for each of the 9 types, used to turn a wave's budget into an enemy count.
	 */
	private static int enemyStrengths[] = new int[] { 12, 10, 20, 20, 15, 25, 50, 100, 150 };
	private static int waveHealthIncrease = 0;
	private static int waveHealthAdd = 1;

	private int enemyRand = 0;
	private int time = 0;
	private int interval = 0;

	private void addWave(final int startMoney, final int healthAdd)
	{
		// Scales the bonus by difficulty; healthAdd 10 at difficulty 100 gives 110 * 130 / 100 -
		// 100 = 43.
		final int healthMult = (healthAdd + 100) * (GameTemplate.difficultyMultiplyer + 30) / 100 - 100;
		int count;
		enemyRand = Math.abs(GameLogic.rand.nextInt()) % 9;
		while (true)
		{
			count = startMoney / enemyStrengths[enemyRand];
			// The type is re-rolled until the budget buys at least one enemy. Only types 7 and 8
			// may exceed 10 enemies; budget 60 with type 0 buys 5.
			if (count <= 0 || (count > 10 && (enemyRand != 8) && (enemyRand != 7)))
			{
				enemyRand = Math.abs(GameLogic.rand.nextInt()) % 9;
			}
			else
			{
				break;
			}
		}

		// The new wave starts 32 ticks after the previous last wave's time.
		time = EnemyWaves.getWaveTime(EnemyWaves._waveCount - 1);
		if ((enemyRand == 8) || (enemyRand == 7))
		{
			interval = 128;
		}
		else if ((enemyRand == 3) || (enemyRand == 2))
		{
			interval = 64;
		}
		else
		{
			if (enemyRand == 0)
			{
				interval = 48;
			}
			else
			{
				interval = 32;
			}
		}

		GameTemplate.enemyWaves.addWave(Math.abs(GameLogic.rand.nextInt()) % 3, enemyRand, count, time + 32, interval, healthMult);
	}

	public final void addInitialWaves()
	{
		GameTemplate.enemyWaves.clear();
		waveHealthIncrease = 0;
		waveHealthAdd = 1;
		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				// The budget grows by 5 for each wave already queued.
				addWave(50 + EnemyWaves._waveCount * 5, waveHealthIncrease);
				waveHealthIncrease += waveHealthAdd;
			}
			waveHealthAdd++;
		}
	}

	public final void think()
	{
		if (GameTemplate.getGameMode() != 1)
		{
			return;
		}
		// New waves are added only when fewer than 5 remain after the current one.
		if (EnemyWaves._waveCount - EnemyWaves._currentWave - 1 >= 5)
		{
			return;
		}
		for (int j = 0; j < 4; j++)
		{
			addWave(50 + EnemyWaves._waveCount * 5, waveHealthIncrease);
			waveHealthIncrease += waveHealthAdd;
		}
		waveHealthAdd++;
	}
}
