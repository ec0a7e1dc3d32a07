/*
 * Keeps lifetime kill counters and a normal-difficulty completion flag, stores them in numbered
 * slots through gameLogic.getGData(), and checks achievement conditions against these counters and
 * other global game state. When testAchivments finds a condition met for an achievement not yet
 * unlocked, it unlocks it in the shared Achievements instance and queues it with addAchivement.
 * draw then shows the head of that queue as a banner for 48 calls, builds its wrapped text once,
 * and caches that text in the static text array until the entry leaves the queue.
 * resetAchievementsToDraw empties the queue and takes the entries that were never shown out of
 * achivementsOnLevel. The counters are public fields, so they are incremented outside this class;
 * loadRms must run before testAchivments for the thresholds to apply to saved totals.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class AchivementStats {
	/**
	 * testAchivments compares each per-type counter against 100 and killedEnemies against 666; the
	 * counters persist in slots 50 to 56.
	 */
	public int		killedOrks;
	public int		killedSkeletons;
	public int		killedElementals;
	public int		killedWiches;
	public int		killedGhosts;
	public int		killedDrakes;
	public int		killedEnemies;
	/**
	 * Stays 0 until the normal-completion check in testAchivments passes, then becomes 1 and is
	 * saved at once to slot 61; it has no matching Achievements id and is never queued for
	 * display.
	 */
	public int		finishedOnNormal;
	
	/**
	 * Raised by one for each queued achievement and lowered in resetAchievementsToDraw by the
	 * number still queued; entries that finish showing in draw are removed without lowering it, so
	 * after a reset it equals the number fully displayed.
	 */
	public int		achivementsOnLevel;
	
	private GameLogic		gameLogic;
	private Achievements	achievements;
	/**
	 * FIFO queue of Achiv entries; only element 0 is drawn and counted down, so several unlocks in
	 * one call are shown one after another.
	 */
	private Vector			achivementsDrawn = new Vector();
	/**
	 * Scratch flag shared by the three completion checks: each sets it to true first and clears it
	 * on any failed condition.
	 */
	private boolean			unlocked;
	/**
	 * Recomputed from zero each time achievement 23 is checked, so no stale count carries over
	 * between calls.
	 */
	private int				elixirCount;
	/**
	 * Collects every gained id as an Integer, in order; resetAchievementsToDraw does not empty it.
	 */
	private Vector achievementsGained = new Vector();
	
    /**
     * One queued banner; draw decrements time once per call while the entry heads the queue, so
     * the starting value of 48 means 48 draw calls on screen.
     */
    private final class Achiv {
        int num;
        int time; //for how long to draw this achivement to scren
        
        Achiv(int num) {
            this.num = num;
            time = 48;
        }
    }

	/**
	 * Unlock state lives in the Achievements singleton, which this object reads and writes;
	 * gameLogic supplies storage and the shop counter.
	 */
	public AchivementStats(GameLogic gl) {
		gameLogic = gl;
		achievements = Achievements.getInstance();
	}

	/**
	 * Load all achivement stats from RMS
	 */
	public final void loadRms() {
		// Slot numbers must match those in saveRms one to one, since both methods use 50 to 56 and
		// 61 for the same fields.
		killedOrks = gameLogic.getGData().loadAsInt(50);
		killedSkeletons = gameLogic.getGData().loadAsInt(51);
		killedElementals = gameLogic.getGData().loadAsInt(52);
		
		killedWiches = gameLogic.getGData().loadAsInt(53);
		killedGhosts = gameLogic.getGData().loadAsInt(54);
		killedDrakes = gameLogic.getGData().loadAsInt(55);
		
		killedEnemies = gameLogic.getGData().loadAsInt(56);
		
		finishedOnNormal = gameLogic.getGData().loadAsInt(61);
	}
	
	/*
	 * Save achivement stats to RMS
	 */
	public final void saveRms() {
		gameLogic.getGData().save(killedOrks, 50);
		gameLogic.getGData().save(killedSkeletons, 51);
		gameLogic.getGData().save(killedElementals, 52);
		gameLogic.getGData().save(killedWiches, 53);
		gameLogic.getGData().save(killedGhosts, 54);
		gameLogic.getGData().save(killedDrakes, 55);
		gameLogic.getGData().save(killedEnemies, 56);
		gameLogic.getGData().save(finishedOnNormal, 61);
	}
	
	/**
	 * Checks achievement conditions and unlocks the achievements whose conditions are met.
	 */
	public final void testAchivments() {
		// Every unlock is guarded by isUnlockedAchievement, so repeated calls queue each
		// achievement at most once; the kill, shop, secret-item and elixir checks run whether or
		// not the player won.
		if ((killedOrks >= 100) && (!achievements.isUnlockedAchievement(5))) {
            achievements.unlockAchievement(5);
            addAchivement(5);
		}
	
		if ((killedSkeletons >= 100) && (!achievements.isUnlockedAchievement(6))) {
            achievements.unlockAchievement(6);
            addAchivement(6);
        }
		
		if ((killedElementals >= 100) && (!achievements.isUnlockedAchievement(7))) {
            achievements.unlockAchievement(7);
            addAchivement(7);
        }
		
		if ((killedWiches >= 100) && (!achievements.isUnlockedAchievement(8))) {
            achievements.unlockAchievement(8);
            addAchivement(8);
        }
		
		if ((killedGhosts >= 100) && (!achievements.isUnlockedAchievement(9))) {
            achievements.unlockAchievement(9);
            addAchivement(9);
        }
		
		if ((killedDrakes >= 100) && (!achievements.isUnlockedAchievement(10))) {
            achievements.unlockAchievement(10);
            addAchivement(10);
        }
		
		if ((killedEnemies >= 666) && (!achievements.isUnlockedAchievement(11))) {
            achievements.unlockAchievement(11);
            addAchivement(11);
        }
		
		// The shop counter is read on every call; the unlock test comes second, so five or more
		// visits unlock 21 once.
		if (gameLogic.getShopManager().getShopVisitCounter() >= 5) {
            if (!achievements.isUnlockedAchievement(21)) {
                achievements.unlockAchievement(21);
                addAchivement(21);
            }
        }
		
		// Achievement 22 needs elixirs enabled globally and at least one active elixir;
		// Defender.secretElixir is filled from SecretItemsManager when null, and the check for 23
		// below reuses the same array.
		if (!achievements.isUnlockedAchievement(22)) {
            if (GameTemplate._elixirsActive) {
                if (Defender.secretElixir == null)
                    Defender.secretElixir = SecretItemsManager.getInstance().getElixirs();
                // The break stops after the first active elixir, so 22 is unlocked and queued only
                // once in this call.
                for (int i = 0; i < Defender.secretElixir.length; i++) {
                    if (Defender.secretElixir[i].isActive()) {
                        achievements.unlockAchievement(22);
                        addAchivement(22);
                        break;
                    }
                }
            }
        }
		
		// Index 2 of each gate, catapult and dragon array drives 13, 14 and 15 separately, and 16
		// needs all three; because 16 is checked after them in the same call, unlocking the last
		// of the three queues two achievements at once, for example 15 and 16.
		if (SecretItemsManager.getInstance().getGates()[2].isUnlocked()) {
            if (!achievements.isUnlockedAchievement(13)) {
                achievements.unlockAchievement(13);
                addAchivement(13);
            }
        }
        
        if (SecretItemsManager.getInstance().getCatapults()[2].isUnlocked()) {
            if (!achievements.isUnlockedAchievement(14)) {
                achievements.unlockAchievement(14);
                addAchivement(14);
            }
        }
        
        if (SecretItemsManager.getInstance().getDragons()[2].isUnlocked()) {
            if (!achievements.isUnlockedAchievement(15)) {
                achievements.unlockAchievement(15);
                addAchivement(15);
            }
        }

		if (!achievements.isUnlockedAchievement(16)) {
            if ((SecretItemsManager.getInstance().getGates()[2].isUnlocked())
                && (SecretItemsManager.getInstance().getCatapults()[2].isUnlocked())
                && (SecretItemsManager.getInstance().getDragons()[2].isUnlocked())) {
                achievements.unlockAchievement(16);
                addAchivement(16);
            }
        }

		// Achievement 20 needs defence units 0, 1 and 2 all unlocked.
		if (!achievements.isUnlockedAchievement(20)) {
		    if ((SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
		        && (SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
		        && (SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked())) {
		        achievements.unlockAchievement(20);
		        addAchivement(20);
		    }
		}

        if (!achievements.isUnlockedAchievement(23)) {
            if (GameTemplate._elixirsActive) {
                if (Defender.secretElixir == null)
                    Defender.secretElixir = SecretItemsManager.getInstance().getElixirs();
                elixirCount = 0;
                // Counts active entries among the first 11 elixirs; with 4 active nothing happens,
                // with 5 or more achievement 23 is unlocked.
                for (int i = 0; i < 11; i++) {
                    if (Defender.secretElixir[i].isActive())
                        elixirCount++;
                }
                if (elixirCount >= 5) {
                    achievements.unlockAchievement(23);
                    addAchivement(23);
                }
            }
        }
        
        // Each threshold is one below the wave count named in its comment, and several can pass in
        // one call: _currentWave 19 with neither held queues 24 and then 25.
        if (GameTemplate._mode == 1) { //wave conditions are checked only in this mode
            if (!achievements.isUnlockedAchievement(24) && (EnemyWaves._currentWave >= 9)) {
                achievements.unlockAchievement(24); //survive 10 waves
                addAchivement(24);
            }
            
            if (!achievements.isUnlockedAchievement(25) && (EnemyWaves._currentWave >= 19)) {
                achievements.unlockAchievement(25); //survive 20 waves
                addAchivement(25);
            }
            
            if (!achievements.isUnlockedAchievement(26) && (EnemyWaves._currentWave >= 29)) {
                achievements.unlockAchievement(26); //survive 30 waves
                addAchivement(26);
            }
            
            if (!achievements.isUnlockedAchievement(27) && (EnemyWaves._currentWave >= 39)) {
                achievements.unlockAchievement(27); //survive 40 waves
                addAchivement(27);
            }
            
            if (!achievements.isUnlockedAchievement(28) && (EnemyWaves._currentWave >= 49)) {
                achievements.unlockAchievement(28); //survive 50 waves
                addAchivement(28);
            }
        }
		
		// Everything below runs only after a won level.
		if (GameTemplate.playerWon) {
		    // Achievement 17: level 8 won without using an elf.
		    if (!DefenderGroup.usedElf && GameTemplate.getLevel() == 8 && !achievements.isUnlockedAchievement(17)) {
                achievements.unlockAchievement(17);
                addAchivement(17);
            }
		    
		    // Achievements 18 and 19 each need at least one type from their own group used and
		    // none from the others; a win that used none of these six types earns neither.
		    if ((DefenderGroup.usedSorcerer || DefenderGroup.usedWarlock) && !DefenderGroup.usedArcher 
		            && !DefenderGroup.usedElf && !DefenderGroup.usedKnight && !DefenderGroup.usedPaladin
		            && !achievements.isUnlockedAchievement(18)) {
		        achievements.unlockAchievement(18);
		        addAchivement(18);
		    }
		    
		    if ((DefenderGroup.usedKnight || DefenderGroup.usedPaladin) && !DefenderGroup.usedArcher 
                    && !DefenderGroup.usedElf && !DefenderGroup.usedSorcerer && !DefenderGroup.usedWarlock
                    && !achievements.isUnlockedAchievement(19)) {
                achievements.unlockAchievement(19);
                addAchivement(19);
            }
		    
		    // The equality test means any castle damage left at the end blocks achievement 12,
		    // which needs level 11 or higher.
		    if (GameTemplate.myCastle._castleHp == GameTemplate.myCastle._castleHpFull && GameTemplate.getLevel() >= 11 && !achievements.isUnlockedAchievement(12)) {
                achievements.unlockAchievement(12);
                addAchivement(12);
		    }
			
			//check if we have enough for epic call
			if (GameTemplate.getLevel() == 6 && !achievements.isUnlockedAchievement(0)) {
			    achievements.unlockAchievement(0);
			    addAchivement(0);
			}
			
			if (GameTemplate.getLevel() == 13 && !achievements.isUnlockedAchievement(1)) {
                achievements.unlockAchievement(1);
                addAchivement(1);
            }
			
			if (GameTemplate.getLevel() == 20 && !achievements.isUnlockedAchievement(2)) {
                achievements.unlockAchievement(2);
                addAchivement(2);
            }
			
			// Counts castle entries equal to 0 and remembers the 1-based index of the last one;
			// for example [1,1,0,1] on current level 3 gives remaining 1 and remainingLevel 3, so
			// 3 unlocks and setFinishGame(361) is called unless the player lost.
			if (!achievements.isUnlockedAchievement(3)) { unlocked = true;
				int remaining = 0;
				int remainingLevel = -1;
				for (int i = 0; i < GameLogic.worldMap.getCastlesDifficultyLevels().length; i++) {
					if (GameLogic.worldMap.getCastlesDifficultyLevels()[i] == 0) {
						remaining++;
						remainingLevel = i+1;
					}
				}
				if (remaining != 1 || remainingLevel != GameLogic.worldMap.getCurrLevelNumber() || GameTemplate.playerLost)
					unlocked = false;
				
				if (unlocked) {
					achievements.unlockAchievement(3);
                    addAchivement(3);
                    GameTemplate.setFinishGame(361);
                }
			}
			
			//finished game on normal
			if (finishedOnNormal == 0) { unlocked = true;
	            int remaining = 0;
	            int remainingLevel = -1;
	            for (int i = 0; i < GameLogic.worldMap.getCastlesDifficultyLevels().length; i++) {
	                if (GameLogic.worldMap.getCastlesDifficultyLevels()[i] == 0 || GameLogic.worldMap.getCastlesDifficultyLevels()[i] == 3) {
	                    remaining++;
	                    remainingLevel = i+1;
	                }
	            }
	            if (remaining != 1 || remainingLevel != GameLogic.worldMap.getCurrLevelNumber() || GameTemplate.playerLost || GameTemplate._difficulty == 0) //difficulty 0 gives no normal achievement
	            	unlocked = false;
	            
	            if (unlocked) { //not added to achievement stats
	            	GameTemplate.setFinishGame(362);
	            	finishedOnNormal = 1;
	            	saveRms();
	            }
	        }
			
			// Achievement 4 needs difficulty 2, no loss, and every entry other than the current
			// level's equal to 1; for example [1,1,0] on level 3 passes, while [1,3,0] fails at
			// index 1 and the loop breaks.
			if (!achievements.isUnlockedAchievement(4)) { unlocked = true;
				if (GameTemplate.playerLost || GameTemplate.getDifficulty() != 2)
					unlocked = false;
				
				for (int i = 0; i < GameLogic.worldMap.getCastlesDifficultyLevels().length; i++) {
					if (i + 1 != GameLogic.worldMap.getCurrLevelNumber()) { if (GameLogic.worldMap.getCastlesDifficultyLevels()[i] != 1) {
						unlocked = false;
						break;
					}}
				}
				
				if (unlocked) {
					achievements.unlockAchievement(4);
                    addAchivement(4);
                    GameTemplate.setFinishGame(360);
                }
			}
		}
	}
	
	/**
	 * Each gained id goes to the display queue, the level counter and the gained list at once, so
	 * these stay in step until a reset.
	 */
	private void addAchivement(int i) {
        achivementsDrawn.addElement(new Achiv(i));
        achivementsOnLevel++;
        achievementsGained.addElement(new Integer(i));
	}
	
	/*
	 * Reset all achievements that are to be drawn.
	 */
	public final void resetAchievementsToDraw() {
		// Only entries still in the queue are subtracted, so fully displayed ones stay counted;
		// clearing text makes the next banner build its own text.
		achivementsOnLevel -= achivementsDrawn.size();
		achivementsDrawn.removeAllElements();
		
		text = null;
	}
	
	/*
	 * Get time left for first achievement in queue to be drawn.
	 */
	public final int getTimeLeft() {
		// Returns -1 for an empty queue so that draw's positive-time test skips drawing.
		if (achivementsDrawn.size() > 0)
			return ((Achiv)achivementsDrawn.elementAt(0)).time;
		return -1;
	}
	
	/**
	 * Static cache of the wrapped lines for the head entry, shared by all instances; draw fills it
	 * when it is null and clears it when the head is removed.
	 */
	private static String[]	text = null;
	private static int 		shiftX;
	
	/**
	 * Draw achivment text + cover.
	 */
	public final void draw(Graphics g) {
		// All positions are relative to the screen center, moved right by shiftX, which is a
		// quarter of the icon width.
		if (getTimeLeft() > 0) {
			shiftX = GameTemplate.achivment.getWidth() / 4;
			
			//draw shadow
			GameTemplate.achivshadow.setPosition(shiftX + GameLogic.width/2 - GameTemplate.achivtxt1.getWidth()/2, GameLogic.height/2 + GameTemplate.achivtxt2.getHeight()/2 + GameTemplate.achivtxt1.getHeight()/2);
			GameTemplate.achivshadow.paint(g);
			
			//fill background
			g.setColor(GameLogic.GAME_ACHIV_BG_COLOR);
			// Fills the band between the two achivtxt2 end caps, so its width is the achivtxt1
			// width minus two cap widths.
			g.fillRect(shiftX + GameLogic.width/2 - GameTemplate.achivtxt1.getWidth()/2 + GameTemplate.achivtxt2.getWidth(), GameLogic.height/2 - GameTemplate.achivtxt2.getHeight()/2, GameTemplate.achivtxt1.getWidth() - 2*GameTemplate.achivtxt2.getWidth(), GameTemplate.achivtxt2.getHeight());
			
			//draw text parts :-)
			GameTemplate.achivtxt1.setTransform(Sprite.TRANS_ROT180);
			GameTemplate.achivtxt1.setPosition(shiftX + GameLogic.width/2 - GameTemplate.achivtxt1.getWidth()/2, GameLogic.height/2 - GameTemplate.achivtxt2.getHeight()/2 - GameTemplate.achivtxt1.getHeight());
			GameTemplate.achivtxt1.paint(g);
			
			GameTemplate.achivtxt1.setTransform(Sprite.TRANS_NONE);
			GameTemplate.achivtxt1.setPosition(shiftX + GameLogic.width/2 - GameTemplate.achivtxt1.getWidth()/2, GameLogic.height/2 + GameTemplate.achivtxt2.getHeight()/2);
			GameTemplate.achivtxt1.paint(g);
			
			GameTemplate.achivtxt2.setTransform(Sprite.TRANS_NONE);
			GameTemplate.achivtxt2.setPosition(shiftX + GameLogic.width/2 + GameTemplate.achivtxt1.getWidth()/2 - GameTemplate.achivtxt2.getWidth(), GameLogic.height/2 - GameTemplate.achivtxt2.getHeight()/2);
			GameTemplate.achivtxt2.paint(g);
			
			GameTemplate.achivtxt2.setTransform(Sprite.TRANS_ROT180);
			GameTemplate.achivtxt2.setPosition(shiftX + GameLogic.width/2 - GameTemplate.achivtxt1.getWidth()/2, GameLogic.height/2 - GameTemplate.achivtxt2.getHeight()/2);
			GameTemplate.achivtxt2.paint(g);
			
			//draw bubble shadow
			GameTemplate.achivshadow2.setPosition(shiftX + GameLogic.width/2 - GameTemplate.achivtxt1.getWidth()/2 - GameTemplate.achivshadow2.getWidth()/2 - 5, GameLogic.height/2 - GameTemplate.achivshadow2.getHeight()/2);
			GameTemplate.achivshadow2.paint(g);
			
			//draw achivment
			GameTemplate.achivment.setPosition(shiftX + GameLogic.width/2 - GameTemplate.achivtxt1.getWidth()/2 - GameTemplate.achivment.getWidth()/2 + GameTemplate.achivment.getWidth()/23 - 4, GameLogic.height/2 - GameTemplate.achivment.getHeight()/2);
			GameTemplate.achivment.paint(g);
			
			//draw text
			g.setColor(GameLogic.GAME_BROWN_TEXT_COLOR);
			
			// Text is built once per head entry: ids 0 to 22 map to string 210 plus twice the id
			// (22 gives 254), 24 to 28 map to 256 to 264, 23 maps to 266, and an empty queue gives
			// num -1, which falls to default and leaves an empty string.
			if (text == null) {
    			int num = -1;
    			if (achivementsDrawn.size() > 0)
    			    num = (((Achiv)achivementsDrawn.elementAt(0)).num);
    			String strText = "";
    			switch (num) {
    	    		case 0: 
    	    		    strText = MainLogic.strings[210];
    	    		    break;
    	    		case 1: 
    	    		    strText = MainLogic.strings[212];
    	    		    break;
    	    		case 2: 
    	    			strText = MainLogic.strings[214];
    	    			break;
    	    		case 3: 
    	    			strText = MainLogic.strings[216];
    	    			break;
    	    		case 4: 
    	    			strText = MainLogic.strings[218];
    	    			break;
    	    		case 5: 
    	    			strText = MainLogic.strings[220];
    	    			break;
    	    		case 6: 
    	    			strText = MainLogic.strings[222];
    	    			break;
    	    		case 7: 
    	    			strText = MainLogic.strings[224];
    	    			break;
    	    		case 8: 
    	    			strText = MainLogic.strings[226];
    	    			break;
    	    		case 9: 
    	    			strText = MainLogic.strings[228];
    	    			break;
    	    		case 10: 
    	    			strText = MainLogic.strings[230];
    	    			break;
    	    		case 11: 
    	    			strText = MainLogic.strings[232];
    	    			break;
    	    		
    	    		case 12: 
    	    			strText = MainLogic.strings[234];
    	    			break;
    	    		case 13: 
    	    			strText = MainLogic.strings[236];
    	    			break;
                    case 14: 
                        strText = MainLogic.strings[238];
                        break;
                    case 15: 
                        strText = MainLogic.strings[240];
                        break;
                    case 16: 
                        strText = MainLogic.strings[242];
                        break;
    	    		case 17: 
    	    			strText = MainLogic.strings[244];
    	    			break;
    	    		case 18: 
    	    			strText = MainLogic.strings[246];
    	    			break;
    	    		case 19: 
    	    			strText = MainLogic.strings[248];
    	    			break;
    	    		case 20: 
    	    			strText = MainLogic.strings[250];
    	    			break;
    	    		case 21: 
    	    			strText = MainLogic.strings[252];
    	    			break;
    	    		case 22: 
    	    			strText = MainLogic.strings[254];
    	    			break;
                    case 23: 
                        strText = MainLogic.strings[266];
                        break;
                    case 24: 
                        strText = MainLogic.strings[256];
                        break;
                    case 25: 
                        strText = MainLogic.strings[258];
                        break;
                    case 26: 
                        strText = MainLogic.strings[260];
                        break;
                    case 27: 
                        strText = MainLogic.strings[262];
                        break;
                    case 28: 
                        strText = MainLogic.strings[264];
                        break;
    	    		default:
    	    			break;
    			}
    			// The wrap width is the gap from the icon's right edge to the banner's right edge,
    			// scaled by 15/16, measured with the font the Graphics holds at this point.
    			this.text = Container.wrapText(strText, (GameTemplate.achivtxt1.getX() + GameTemplate.achivtxt1.getWidth() - GameTemplate.achivment.getX() - GameTemplate.achivment.getWidth())*15/16, g.getFont());
			}
			
			g.setFont(GameLogic.getSystemFont());
			// Lines are centered on the midpoint between the icon's right edge and the banner's
			// right edge; one line is centered vertically, while several start one font height
			// above center, so two lines straddle it.
			for (int i=0; i < text.length; i++) {
			    if (text.length == 1) //single line is centered vertically
			        g.drawString(text[i], (GameTemplate.achivtxt1.getX() + GameTemplate.achivtxt1.getWidth() + GameTemplate.achivment.getX() + GameTemplate.achivment.getWidth())/2, GameLogic.height/2 - GameLogic._sFontHeight / 2, Graphics.HCENTER | Graphics.TOP);
			    else
			        g.drawString(text[i], (GameTemplate.achivtxt1.getX() + GameTemplate.achivtxt1.getWidth() + GameTemplate.achivment.getX() + GameTemplate.achivment.getWidth())/2, GameLogic.height/2 - GameLogic._sFontHeight + GameLogic._sFontHeight * i, Graphics.HCENTER | Graphics.TOP);
			}
			
			
			//update achivments to draw
			if (achivementsDrawn.size() > 0) { 
				((Achiv)achivementsDrawn.elementAt(0)).time--;
				// Time is decremented after painting; when it reaches 0 the head is removed and
				// text is cleared, so the next call builds the text for the next queued
				// achievement.
				if (getTimeLeft() <= 0) {
					achivementsDrawn.removeElementAt(0);
					text = null; //reset text
				}
			}
		}
	}
}
