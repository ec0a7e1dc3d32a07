package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.game.Defender;
import com.lannolor.fantasydefense.game.DefenderGroup;
import com.lannolor.fantasydefense.game.Enemy;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import emulator.EmulatorRunner;
import emulator.EmulatorSupport;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules under a level, on castle 1's map with the game interrupted (system state 2: the game holds still and
 * draws only its pause screen): the waves' timing, enemies hitting the castle, winning and losing, the castle's
 * dragon and gate, the prices of building, upgrading and selling, an attack-speed elixir on upgraded units.
 */
@RunWith(EmulatorRunner.class)
public class CampaignRulesTest {

	@After
	public void quit() throws Exception {
		CampaignPlay.quit();
	}

	@Test
	public void wavesEnemiesTheCastleWinLoseAndPrices() throws Exception {
		Player.toGameModeMenu();
		Player.toWorldMap();
		Play.press(Play.FIRE, Play.FIRE);
		SecretGems.setGemsAmount(40);
		assertTrue(SecretItemsManager.getInstance().getDragons()[0].buy(1)); // the wyvern
		SecretGems.setGemsAmount(16);
		assertTrue(SecretItemsManager.getInstance().getElixirs()[2].buy(0)); // attack speed +20%
		CampaignPlay.playEasy();
		// pauseApp brings the game to system state 2, where it holds still, so the test drives the
		// waves and the castle without the loop racing it.
		EmulatorSupport.access(Play.midlet).pauseApp();
		long end = System.currentTimeMillis() + 5000;
		while (MainLogic.getSystemState() != 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Play.turns(); // the loop's turn under way ends
		assertEquals(2, MainLogic.getSystemState());
		assertTrue(GameTemplate._pause);

		// two orcs from tick 16, 16 ticks apart, a skeleton 32 ticks after the first wave's start
		EnemyWaves waves = GameTemplate.enemyWaves;
		waves.clear();
		waves.addWave(0, 0, 2, 16, 16, 0);
		waves.addWave(0, 1, 1, 32, 16, 0);
		int[] spawned = new int[50];
		for (int i = 0; i < 50; i++) {
			tick(i, waves);
			spawned[i] = EnemyWaves.enemies.size();
		}
		// The first orc is counted one tick after 16. The second is counted at 32 = 16 + 16, and
		// the skeleton one tick after 48 = 16 + 32.
		assertEquals(0, spawned[16]);
		assertEquals(1, spawned[17]);
		assertEquals(1, spawned[31]);
		assertEquals(2, spawned[32]);
		assertEquals(2, spawned[48]);
		assertEquals(3, spawned[49]);
		// Both waves have started, so the index is 1; nothing has been killed, so the game is not
		// won.
		assertEquals(1, EnemyWaves._currentWave);
		assertFalse(waves.playerWon());

		// at the gate each living enemy takes a point a tick off the castle; a gate adds to its hit points
		GameTemplate.myCastle.init(0, 25);
		assertEquals(1250, GameTemplate.myCastle._castleHp);
		int i = 50;
		// Ticks until the first enemy reaches the gate. The cap at tick 5000 makes a stuck road
		// fail the assert instead of looping forever.
		while (GameTemplate.myCastle._castleHp == 1250 && i < 5000) {
			tick(i++, waves);
		}
		int hp = GameTemplate.myCastle._castleHp;
		assertTrue(hp < 1250);
		tick(i++, waves);
		assertTrue(GameTemplate.myCastle._castleHp < hp);
		// Enemies at the gate stay on their road: the node they head for is below the road's node
		// count.
		for (int k = 0; k < EnemyWaves.enemies.size(); k++) { // at the gate, not past the road's last node
			Object enemy = EnemyWaves.enemies.elementAt(k);
			int road = ((Integer) Play.field(enemy, "_road")).intValue();
			assertTrue(((Integer) Play.field(enemy, "_destRoadNode")).intValue() < GameTemplate.roads.getRoadNodeCount(road));
		}

		// the wyvern bought for the castle hits the enemies at its gate
		GameTemplate.myCastle.init(1, 0);
		int health = health();
		for (int k = 0; k < 40; k++) {
			GameTemplate.myCastle.think();
			tick(i++, waves);
		}
		assertTrue(health() < health - 40);

		// a direct hit while the dragon's hit is pending: both land, once
		Enemy target = (Enemy) EnemyWaves.enemies.elementAt(0);
		target._health = 1000;
		// A 50-point dragon hit due in 5 ticks and a direct 10 now. After 6 think calls each has
		// landed exactly once: 1000 - 60 = 940.
		target.receiveTimedHitDragon(50, 5);
		target.receiveHit(10);
		for (int k = 0; k < 6; k++) {
			target.think();
		}
		assertEquals(1000 - 60, target._health);

		// all of the last wave killed: won, their rewards paid (5 an orc, 3 a skeleton); not with the castle at 0
		GameTemplate._money = 0;
		// Setting health to 0 is not enough. The waves' own ticks remove the dead and pay for
		// them, and 20 ticks give them time.
		for (int k = 0; k < EnemyWaves.enemies.size(); k++) {
			((Enemy) EnemyWaves.enemies.elementAt(k))._health = 0;
		}
		for (int k = 0; k < 20; k++) {
			tick(i++, waves);
		}
		assertEquals(0, EnemyWaves.enemies.size());
		// Two orcs at 5 and one skeleton at 3 make 13.
		assertEquals(5 + 5 + 3, GameTemplate._money);
		assertTrue(waves.playerWon());
		// A castle at 0 hit points overrides the win.
		GameTemplate.myCastle._castleHp = 0;
		assertFalse(waves.playerWon());

		// a knight: 40 to build (not on the road, not without the money), 20 and 40 to upgrade to 3, half back
		DefenderGroup group = new DefenderGroup();
		int x = -1, y = -1, roadX = -1, roadY = -1;
		// Scans from the bottom row up, skipping row 0. x, y is the first free tile (-1) found;
		// roadX, roadY is the last road tile (>= 0) seen.
		for (int ty = GameTemplate.levelHeight - 1; ty > 0; ty--) {
			for (int tx = 0; tx < GameTemplate.levelWidth; tx++) {
				int tile = GameTemplate.roads.getRoadTile(tx, ty);
				if (tile == -1 && x < 0) {
					x = tx;
					y = ty;
				} else if (tile >= 0) {
					roadX = tx;
					roadY = ty;
				}
			}
		}
		GameTemplate._money = 100;
		// Refused on a road even with enough money.
		assertFalse(group.addDefender(roadX, roadY, 20, true));
		GameTemplate._money = 39;
		// 39 is one short of the knight's 40.
		assertFalse(group.addDefender(x, y, 20, true));
		GameTemplate._money = 100;
		assertTrue(group.addDefender(x, y, 20, true));
		assertEquals(60, GameTemplate._money);
		// A built tile reads -2, so a second build on it is refused. Selling sets it back to -1.
		assertEquals(-2, GameTemplate.roads.getRoadTile(x, y));
		assertFalse(group.addDefender(x, y, 20, true));
		Defender knight = group.getDefender(x, y);
		// Level 2 costs 20 (60 to 40), level 3 costs 40, and level 3 is the last.
		assertTrue(knight.upgradeUnit());
		assertEquals(40, GameTemplate._money);
		GameTemplate._money = 39;
		assertFalse(knight.upgradeUnit());
		GameTemplate._money = 40;
		assertTrue(knight.upgradeUnit());
		assertEquals(0, GameTemplate._money);
		GameTemplate._money = 100;
		assertFalse(knight.upgradeUnit());
		assertEquals(3, knight._level);
		// The sell price is half of all paid: (40 + 20 + 40) / 2 = 50, so 100 becomes 150.
		assertEquals(50, knight.sellPrice());
		assertTrue(group.removeDefender(x, y));
		assertEquals(150, GameTemplate._money);
		assertEquals(-1, GameTemplate.roads.getRoadTile(x, y));
		assertNull(group.getDefender(x, y));

		// under the attack-speed elixir an archer and an elf at level 2 attack as often as at level 1 (12 ticks less 20%)
		int[] types = { 21, 24 };
		for (int k = 0; k < types.length; k++) {
			GameTemplate._money = 1000;
			assertTrue(group.addDefender(x, y, types[k], true));
			Defender unit = group.getDefender(x, y);
			// 12 * 80 / 100 = 9 in integer division (9.6 rounded down).
			assertEquals(12 * 80 / 100, unit._startAttackDelay);
			assertTrue(unit.upgradeUnit());
			assertEquals("type " + types[k], 12 * 80 / 100, unit._startAttackDelay);
			assertTrue(group.removeDefender(x, y));
		}
	}

	/** One tick of the waves as GameTemplate.think runs them. */
	private static void tick(int iter, EnemyWaves waves) throws Exception {
		// The waves read the tick from GameTemplate's private _iter. It is set before each think
		// because the held game does not advance it.
		Field f = GameTemplate.class.getDeclaredField("_iter");
		f.setAccessible(true);
		f.setInt(null, iter);
		waves.think();
	}

	private static int health() {
		int sum = 0;
		for (int k = 0; k < EnemyWaves.enemies.size(); k++) {
			sum += ((Enemy) EnemyWaves.enemies.elementAt(k))._health;
		}
		return sum;
	}
}
