/*
 * Runs one level of the defense game: it holds the shared world objects, the theme and interface
 * sprites, and every per-level flag as static state. A caller runs init to load a stage. It then
 * calls think each tick to scroll the view, advance the world and score the finished level, draw
 * to paint the map with its overlays or the summary screen, and handleKey for input. Input and
 * drawing coordinate only through static flags such as _pause, _placeUnit, the two menu flags,
 * _showSummary and _textWindowState, which picks what updateText prepares and drawTextWindow
 * paints. Purchases and score submission go out through the wrapper controller, and onSmsSent
 * receives their outcome.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.IData;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.game.Castle;
import com.lannolor.fantasydefense.game.Defender;
import com.lannolor.fantasydefense.game.DefenderGroup;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.game.ObjectsGroup;
import com.lannolor.fantasydefense.game.ParticleGroup;
import com.lannolor.fantasydefense.game.PortalGroup;
import com.lannolor.fantasydefense.game.Roads;
import com.lannolor.fantasydefense.game.StageReader;
import com.lannolor.fantasydefense.game.Survival;
import com.lannolor.fantasydefense.game.UnitPipeline;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.VirtualGood;
import com.lannolor.wrapper.WrapperController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All world state is static, so only one level runs at a time and clear resets it between levels;
 * instance fields hold the text containers, helper objects and menu selections.
 */
public final class GameTemplate implements IGame {
	
	/**
	 * The world groups are created once when the class loads and reused for every level; clear
	 * empties most of them through their static clear methods instead of replacing them.
	 */
	public static Roads roads = new Roads();
    private static DefenderGroup defenderGroup = new DefenderGroup();
    public static EnemyWaves enemyWaves = new EnemyWaves();
    public static ObjectsGroup objectsGroup = new ObjectsGroup();
    public static PortalGroup portalGroup = new PortalGroup();
    private static ParticleGroup particleGroup = new ParticleGroup();
    private static UnitPipeline unitPipeline = new UnitPipeline();
    private static Survival survival = new Survival();
    public static Castle myCastle = new Castle();
    /**
     * floorTile, roadTile, castle, castleFlag, shadow and objects are swapped per theme by
     * loadThemeGfx and nulled by disposeThemeGfx; wmShop is loaded lazily by updateText.
     */
    public static Sprite floorTile;
    public static Sprite cursorTile;
	public static Sprite roadTile;

	public static Sprite upgradeLevelIcon;

	public static Sprite knight;
	public static Sprite archer;
    public static Sprite sorcerer;
    public static Sprite paladin;
    public static Sprite elf;
    public static Sprite warlock;
    public static Sprite padlock;
    public static Sprite gate;

	public static Sprite orc;
	public static Sprite skeleton;
	public static Sprite witch;
	public static Sprite demon;
	public static Sprite iceElemental;
	public static Sprite fireElemental;
	public static Sprite deathKnight;
	public static Sprite ghost;
	public static Sprite drake;

	public static Sprite shadow;
	public static Sprite bubblesAnim;
    public static Sprite lvlstars;
    public static Sprite poison;
    public static Sprite fire;
    public static Sprite ice;

    public static Sprite aura;
    public static Sprite fxDeathMoney;

    public static Sprite pasekUI;
    public static Sprite marker;
    public static Sprite iconsUI;
    public static Sprite summaryIcons;
    public static Sprite icoCrystal;
    public static Sprite icoCastle;
    public static Image resistline;
    public static Sprite separator;
    public static Sprite waveBoss;
    public static Sprite waveHeads;
    public static Sprite castleResist;
    public static Sprite potions;


    public static Sprite paperup;
    public static Sprite paperedge;
	public static Sprite specialityWindow;
	public static Sprite specialities;
	public static Sprite wzorek;

    public static Image statsLine;
    public static Sprite statsLineBg;
    public static Sprite priceWindow;
	public static Sprite textWindow;
    public static Sprite unitChooser;
	public static Sprite statsIcons;
 	public static Sprite upgradeSelection;
    public static Sprite arrow;
    public static Sprite achivment;
    public static Sprite achivtxt1;
    public static Sprite achivtxt2;
    public static Sprite achivshadow;
    public static Sprite achivshadow2;

    public static Sprite wmShop;
    public static Sprite castle;
	public static Sprite castleFlag;
	public static Sprite wyvern;
	public static Sprite dragon;
	public static Sprite hydra;
	public static Sprite wyvernfx;
	public static Sprite dragonfx1;
	public static Sprite hydrafx;
	public static Sprite catapult;
	public static Sprite catapultfx;
	public static Sprite ballista;
	public static Sprite ballistafx;
	public static Sprite cannon;
	public static Sprite cannonfx;
	public static Sprite portal;
	/**
	 * Eleven per-theme decoration sprites; loadThemeGfx fills indexes 0 to 10 and disposeThemeGfx
	 * clears the same 11 slots.
	 */
	public static Sprite objects[] = new Sprite[11];


    /**
     * Created once in init and shared by the summary layout in draw, updateText and
     * drawTextWindow; clear disposes its sprites, so init reloads them after calling clear.
     */
    private static FramedPaper framedPaper;

    /**
     * Both containers are built lazily in init; updateText repositions and refills them for the
     * current _textWindowState before drawTextWindow paints them.
     */
    private Container text;
    private Container header;

    /**
     * Counts ticks of active play; think uses it to run the achievement test once every 16 ticks.
     */
    private static int _iter;
    /**
     * Play time in milliseconds, advanced by 62 per active tick; the summary prints it as minutes
     * and seconds, and the campaign score rewards finishing under 300 seconds.
     */
    private static int _time;
    /**
     * Set only by endSummary and exposed through isLevelFinished, so the caller knows when to
     * leave the level.
     */
    private static boolean _finished;


    /**
     * Campaign level index starting at 0; in survival mode init compares it with 15, 16 and 17 to
     * pick the tileset.
     */
    private static int _level;
    /**
     * 0 runs a campaign level and 1 a survival game; scoring, gem rewards, map loading, summary
     * text and the survival wave driver all branch on it.
     */
    public static int _mode;
    /**
     * Compared with 0, 1 and 2; it sets difficultyMultiplyer and decides which gem tables a
     * campaign win pays from.
     */
    public static int _difficulty;
    /**
     * Cycled 1, 2, 3 by init in survival mode, so successive survival games on one instance rotate
     * through three maps; it starts at 0, so the first game uses map 1.
     */
    private int _survivalLevel;
    /**
     * Gem pack index picked by updateText; the purchase branch of handleKey and onSmsSent read the
     * same index, so updateText must have run for the offer first.
     */
    private int _currVgIndex;
    /**
     * When true, think freezes the world; the menus and the tutorial set it so the map stands
     * still while the player chooses.
     */
    public static boolean _pause = false;
    public static boolean _showUnitSelectionMenu = false;
    public static boolean _showUnitUpgradeMenu = false;
    public static boolean _showSummary = false;
    /**
     * True while a chosen defender follows the cursor waiting for a free spot; the next confirm
     * key calls addDefender with the cursor tile.
     */
    public static boolean _placeUnit = false;

    /**
     * Set by init while the tutorial runs; it keeps the camera scrolling during pause and hides
     * achievement pop-ups.
     */
    private static boolean _showTutorial = false;

    /**
     * Copied from the new defender when placement starts, so drawFloorTiles can draw its range
     * circles before the unit exists on the map.
     */
    private static int _placeUnitRange;
    private static int _placeUnitRangeSpecial;
    /**
     * Recomputed at the start of every draw; when true the bottom status bar, the wave preview and
     * achievement pop-ups are painted.
     */
    public static boolean _showUiBar = false;
    /**
     * Set when the player accepts the shop screen (state 298) as the summary ends; init clears it.
     */
    public static boolean _goToShop = false;
    /**
     * When true, drawing and key handling go to the text window described by _textWindowState.
     */
    public static boolean _showTextWindow = false;

    /**
     * Holds the restart choice made before the shop screen appeared, so endSummary can apply it on
     * its second pass.
     */
    private static boolean _gameRestart = false;
    /**
     * Selects the string, layout and key behavior of the text window; 0 means none, and 296 makes
     * handleKey ignore every key.
     */
    public static int _textWindowState;
    /**
     * Counts campaign losses; once it reaches 3, the confirm key on a loss summary shows the shop
     * screen and resets the count to 0.
     */
    private static int _showShopCounter = 0;
    /**
     * Set whenever a key goes to the tutorial, so the first summary after the tutorial passes
     * through the shop screen in endSummary.
     */
    private static boolean _showShopFirst;
    
    /**
     * Passed to addDefender and used to light the potion icons; campaign levels turn it on in
     * init, while survival asks first through state 339.
     */
    public static boolean _elixirsActive = false;

    private IData _data;
	private GameLogic gameLogic;

    public static int _money ;
    /**
     * Amount from the latest grantMoneyAsReward; init zeroes it and, in campaign mode, opens state
     * 356 if it is positive by the end of init.
     */
    private static int _moneyReward ;

    /**
     * Used in the campaign score to scale money: with theme 15, 16 or 17 the money term is divided
     * by 3, 2 or 1.
     */
    public static int _theme ;
    /**
     * Screen offset of the map origin; think eases it toward the selected tile and every map
     * drawing step adds it.
     */
    public static int viewX;
    public static int viewY;
    /**
     * Cursor tile; handleKey moves and clamps it, and think scrolls the view toward it.
     */
    private static int selectedTileX;
    private static int selectedTileY;
    public static int levelWidth ;
    public static int levelHeight;

    /**
     * Frames left to show the cursor's second frame after a failed placement or selection;
     * drawFloorTiles counts it down, and any cursor key clears it.
     */
    private static int badCursorCountdown = 0;
    /**
     * Repeat-throttle counter for cursor keys, managed only by keySlowdown.
     */
    private static int keySlowdown;

    /**
     * Visible tile range, recomputed for every row by drawFloorTiles and used only there.
     */
    private int drawVerticalStart, drawVerticalEnd;
    private int drawHorizontalStart, drawHorizontalEnd;

    /**
     * Counts shown on the four screen-edge markers in the status bar; a marker is drawn only when
     * its count is above 0, and resetMarkers zeroes all four.
     */
    public static int markerTop, markerBottom, markerLeft, markerRight;


    /**
     * Must be set through setTutorial before init, handleKey or draw, because each of them calls
     * it directly.
     */
    private Tutorial tutorial;
    private DailyReward dailyReward;

    /**
     * Defender type code: 20 plus the carousel slot 0 to 5, so 20 to 25.
     */
    private int unitType = 20;
    /**
     * Defender under the cursor or the one being placed; draw paints it blinking while _placeUnit
     * is true.
     */
    private Defender defender;
    /**
     * Scratch defender rebuilt by clear; the menus set its type and level and call setUnitStats to
     * read stats and prices without touching a real unit.
     */
    private static Defender defenderStats;
    /**
     * State that the summary's confirm key opens when it is 360, 361 or 362; init resets it to 0.
     */
    private static int _showFinishGame;

    /**
     * Layout gap in pixels: 6 during play, set to 10 while the summary is drawn and set back to 6
     * before each return from that branch.
     */
    private static int MARGIN = 6;
    /**
     * Vertical layout anchor shared by the two menu drawers, drawUnitPrice and updateText; each
     * menu recomputes it first, and drawUnitPrice reads whatever value the menu left.
     */
    private static int OFFSET_Y;
    
    /**
     * Carousel slot 0 to 5; slots 3, 4 and 5 are the lockable units and map to defence items 1, 0
     * and 2.
     */
    private int unitSelectionX = 0;
    /**
     * 0 selects the upgrade button and 1 the sell button in the upgrade menu.
     */
    private int upgradeSelectionX = 0;

	private static boolean forceUpdateText = false;

    /**
     * Summary table anchors recomputed on every summary draw.
     */
    private int xDrawn = 0, ySpace = 0;
    
    /**
     * Counters shown on the summary and used in the score; clear zeroes them.
     */
    public static int enemiesKilled;
    private static int unitsCreated;
    private static int points;
    /**
     * Percent applied to the final score: init sets 100, 120 or 150 by difficulty.
     */
    public static int difficultyMultiplyer = 100;

    /**
     * Gems granted by the last finished level, printed on the summary.
     */
    private static int gems;
    /**
     * Gem rewards by tier of seven levels, indexed by _level / 7: levels 0 to 6 use entry 0, 7 to
     * 13 entry 1 and 14 to 20 entry 2, so _level must stay below 21.
     */
    private static int[] gemlevelsWinEasy = {4,5,7};
    private static int[] gemlevelsWinNormal = {5,7,10};
    private static int[] gemlevelsWinHard = {6,9,13};
    private static int[] gemlevelsWinSecondTime = {1,2,3};
    private static int[] gemlevelsLose = {0,0,0};
    private static int gemsReward;

    /**
     * Offsets from a marker's corner to its number, taken from the marker sprite size on every
     * frame.
     */
    private int markerNumberOffsetX;
    private int markerNumberOffsetY;


	/**
	 * Set once by think when the level is decided; they block new menus in handleKey and select
	 * the summary title.
	 */
	public static boolean playerWon, playerLost;
	/**
	 * Restart request set by endSummary and read outside this class after the summary closes.
	 */
	public static boolean doRestart;
	/**
	 * Ticks since the level was decided with no achievement time left; the summary opens when it
	 * reaches 16 times endCountdownTime, which is 16 ticks.
	 */
	private static int endCountdown, endCountdownTime = 1;
	
    /**
     * Cycles 0 to 7; the placed defender is drawn for 0 to 3, so it shows four frames and hides
     * four.
     */
    private int blink = 0;

    /**
     * Theme last passed to loadThemeGfx; disposeThemeGfx drops the theme sprite references when a
     * different theme is requested or the theme is 0.
     */
    private static int loadedTheme = 0;

	/**
	 * Keeps the data store used by save and the game logic that supplies the wrapper controller,
	 * virtual goods, highscores and fonts.
	 */
	public GameTemplate(IData data, GameLogic mainLogic) {
        this.gameLogic = mainLogic;
		_data = data;
	}

	/**
	 * Handles the result of a message sent through the wrapper controller: 1 opens state 289 and
	 * anything else state 290. Outside the summary, a success also buys the gem pack at
	 * _currVgIndex (only indexes 0 to 3 buy) and then tries to unlock the unit at unitSelectionX,
	 * so the new gems can pay for it at once. updateText runs before the purchase, so it picks the
	 * same pack as when the offer was shown as long as the gem total has not changed.
	 */
	public final void onSmsSent(final int result) {
		if (result == 1) {
			_showTextWindow = true;
			_textWindowState = 289;
			updateText();
			
			// Inside the summary the message only reports the outcome; no pack is bought and no
			// unit is unlocked.
			if (!_showSummary) {
				switch (_currVgIndex) {
	    		case 0:
	    			SecretItemsManager.getInstance().getGems()[0].buy(2);
    				break;
        		case 1:
        			SecretItemsManager.getInstance().getGems()[1].buy(2);
        			break;
        		case 2:
        			SecretItemsManager.getInstance().getGems()[2].buy(2);
        			break;
        		case 3:
        			SecretItemsManager.getInstance().getGems()[3].buy(2);
        			break;
	    		}
				unlockUnit(unitSelectionX);
				return;
			}
			
		} else {
			_showTextWindow = true;
			_textWindowState = 290;
			updateText();
		}
	}
    
	public final void setTutorial(final Tutorial tutorial) {
		this.tutorial = tutorial;
	}
	
	public final void setDailyReward(final DailyReward dailyReward) {
		this.dailyReward = dailyReward;
	}

	/**
	 * Throttles a cursor key and returns true when the move must be skipped. State 0 sets the
	 * counter to 5 and lets the move through; state 1 zeroes it and blocks. For state 2 events
	 * after that, the first five are blocked (5 counts down to 0), the sixth moves and resets the
	 * counter to 2, and from then on every third event moves.
	 */
	private static boolean keySlowdown(final int _state) {

	    // Any cursor key clears the failed-action cursor frame at once.
	    badCursorCountdown = 0;
	    
	    boolean stopKeys = false;

	    if (_state == 2) {
            	if (keySlowdown > 0) {
                	keySlowdown--;
                	stopKeys = true;
            	} else {
                	keySlowdown = 2;
            	}
	    } else if (_state == 1) {
	    	keySlowdown = 0;
            stopKeys = true;
        } else if (_state == 0) {
        	keySlowdown = 5;
        }
	    
	    return stopKeys;
	}
	
	/**
	 * Buys a locked unit for slots 3, 4 and 5, which map to defence items 1, 0 and 2. It returns
	 * true only when that item was still locked and buy(2) succeeded; any other slot, an already
	 * unlocked item or a failed buy gives false.
	 */
	private static boolean unlockUnit(final int _unitSelectionX) {
		if (_unitSelectionX == 3 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked()
				&& SecretItemsManager.getInstance().getDefenceUnits()[1].buy(2)) {
			return true;
			
		} else if (_unitSelectionX == 4 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked()
				&& SecretItemsManager.getInstance().getDefenceUnits()[0].buy(2)) {
			return true;
			
		} else if (_unitSelectionX == 5 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked()
				&& SecretItemsManager.getInstance().getDefenceUnits()[2].buy(2)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Closes the summary, or routes it through the shop screen once. When _showShopFirst is set
	 * and state 298 is not yet showing, the first call shows state 298, keeps the requested
	 * restart in _gameRestart and asks draw to rebuild the text. The next call, made while 298 is
	 * shown, finishes the level with that restart choice.
	 */
	private static void endSummary(final boolean _doRestart) {
		// Finishing sets _finished for isLevelFinished; a restart remembered in _gameRestart wins
		// over the argument, so a request made before the shop screen is kept.
		if (!_showShopFirst || _textWindowState == 298) {
			_showSummary = false;
			_finished = true;
			
			doRestart = _doRestart;
			if (_gameRestart) {
				doRestart = true;
			}
			
			_showTextWindow = false;
			
		} else {
			// show the shop screen once before leaving the summary
			_showShopFirst = false;
			_showShopCounter = 0;
			_showTextWindow = true;
            _textWindowState = 298;
            // endSummary is static and cannot call the instance method updateText, so draw
            // rebuilds the text on its next frame through this flag.
            forceUpdateText = true;
            _gameRestart = _doRestart;
		}
	}
    
	/**
	 * Stores the finish state that the summary's confirm key opens instead of 297 when it is 360,
	 * 361 or 362.
	 */
	public static void setFinishGame(final int state) {
		_showFinishGame = state;
	}

	/**
	 * Handles one key event. Keys with state 0 drive menus and windows, while cursor movement also
	 * takes other states through keySlowdown. Key 90 closes windows, leaves menus or cancels
	 * placement; keys 91 and 89 confirm; keys 86 and 88 change the menu selection; and 85 to 88
	 * move the cursor when no menu holds the game paused.
	 */
	public final void handleKey(final int keyCode, final int state) {
		
		// While the tutorial runs, keys with state 0 go to the tutorial and nothing else reacts;
		// the condition holds unless the text window and the summary are both showing.
		if (tutorial.isGameTutorial()
				&& (!_showTextWindow || !_showSummary)) {
			
			_showShopFirst = true;
			
			if (state == 0) {
				tutorial.keyPressed(keyCode);
			}
			return;
		}

		if (_textWindowState == 296) {
            return;  // waiting for the sms result
        }

		// Everything up to the menu navigation reacts only to state 0 events.
		if (state == 0) {
			if (keyCode == 90) {
				if (_showSummary) {
					// State 356 ignores this key; only a confirm key closes it.
					if (_textWindowState == 356) {
						return;
					}
					// Goes back from state 367 to the 297 screen.
					if (_textWindowState == 367) {
						_textWindowState = 297;
						updateText();
						return;
					}
					// Declining the 339 prompt starts the survival game with elixirs turned off.
					if (_textWindowState == 339) {
						_showTextWindow = false;
						_showSummary = false;
						_elixirsActive = false;
						_textWindowState = 0;
						return;
					}
					// Survival summary: the first press opens the shop screen (298) and records in
					// _gameRestart whether it came straight from the score table, meaning a
					// restart; the next press ends the summary with that choice.
					if (_mode == 1) {
						if (_textWindowState != 298) {
							if (!_showTextWindow) {
								_gameRestart = true;
							} else {
								_gameRestart = false;
							}
							_showTextWindow = true;
							_textWindowState = 298;
							updateText();
							return;
						}
						endSummary(_gameRestart);
						return;
					}
					// Campaign summary: it ends unless a payment result or a finish window is
					// showing, and a restart is requested only when no text window was open.
					if (_textWindowState != 290 && _textWindowState != 289 && _textWindowState != 361
							&& _textWindowState != 362 && _textWindowState != 360) {
						endSummary(!_showTextWindow);
					}

				} else if (_showTextWindow) {
					// Payment result windows (289, 290) stay open on this key; other windows
					// close.
					if (_textWindowState != 290 && _textWindowState != 289) {
						_showTextWindow = false;
					}
				} else if (!_showUnitSelectionMenu && !_showUnitUpgradeMenu) {
					if (_placeUnit) {
						_placeUnit = false;
						_showUnitSelectionMenu = true;
					}
				} else {
					// Closes whichever menu is open and resumes the game.
					_pause = false;
					_showUnitSelectionMenu = false;
					_showUnitUpgradeMenu = false;
				}

			} else if (keyCode == 91 || keyCode == 89) {
				if (_showSummary) {
					// After a campaign loss the confirm key ends the summary without a restart,
					// except that from the third loss on it first shows the shop screen.
					if (playerLost && _mode == 0 && _textWindowState != 298) {
						if (_showShopCounter >= 3) {
							_showShopCounter = 0;
							_showTextWindow = true;
							_textWindowState = 298;
							updateText();
							return;
						}
						endSummary(false);
						return;

					} else if (!_showTextWindow) {
						// From the score table, the first confirm opens a finish window set by
						// setFinishGame, loading the guide sprites it needs, or else state 297.
						if (_showFinishGame == 361 || _showFinishGame == 362 || _showFinishGame == 360) {
							tutorial.initGuideManSprites();
							_showTextWindow = true;
							_textWindowState = _showFinishGame;
							updateText();
							return;
						}
						_showTextWindow = true;
						_textWindowState = 297;
						updateText();
						return;
					}
				}

				if (_showTextWindow) {
					switch (_textWindowState) {
					// Confirming the unlock offer buys the unit when enough gems are held and
					// falls through to close the window; otherwise state 276 opens.
					case 275:
						if (!unlockUnit(unitSelectionX)) {
							_textWindowState = 276;
							updateText();
							return;
						}
						// unlocked: close the window
					case 334:
					case 335:
						_showTextWindow = false;
						break;
					// Moves on to the purchase confirmation, state 366.
					case 276:
						_textWindowState = 366;
						updateText();
						return;
					case 289:
					case 290:
						// A payment result in the summary ends it without a restart; during play
						// it just closes the window.
						if (_showSummary) {
							endSummary(false);
							return;
						}
						_showTextWindow = false;
						return;
					// Moves from 297 to the score submission confirmation, state 367.
					case 297:
						_textWindowState = 367;
						updateText();
						return;
					case 298:
						// Accepting the shop screen ends the summary and sets _goToShop for the
						// caller.
						_goToShop = true;
						endSummary(false);
						return;
					case 339:
						_showTextWindow = false;
						_showSummary = false;
						// Accepting the 339 prompt starts the survival game with elixirs active.
						_elixirsActive = true;
						_textWindowState = 0;
						return;
					case 356:
						_showTextWindow = false;
						_showSummary = false;
						_textWindowState = 0;
						// The guide sprites are released only outside the tutorial; both paths
						// close the window and return.
						if (!tutorial.isGameTutorial()) {
							tutorial.disposeGuideManSprites();
							return;
						}
						break;
					case 360:
					case 361:
					case 362:
						// The finish windows lead to state 297 and release the guide sprites.
						_showTextWindow = true;
						_textWindowState = 297;
						updateText();
						tutorial.disposeGuideManSprites();
						return;
					case 366: {
						// State 296 blocks all keys until onSmsSent reports the result; the
						// purchase is requested for the pack picked by updateText, and indexes 0
						// to 3 are logged.
						_textWindowState = 296;
						updateText();
						VirtualGood[] currVirtualGoods = gameLogic.getCurrVirtualGoods();
						if (currVirtualGoods != null && currVirtualGoods.length > 0) {
							int vgIndex = Integer.parseInt(gameLogic.getCurrVirtualGoods()[_currVgIndex].getId());
							gameLogic.getWrapperController().sendVirtualGoodSms(currVirtualGoods[vgIndex].getId(),
									gameLogic.getWrapperController().getNick());
							switch (_currVgIndex) {
							case 0:
							case 1:
							case 2:
							case 3:
								WrapperController.logChosenPayment(2, vgIndex);
								break;
							}
						}
						return;
					}
					case 367:
						// Submits the score with 1 for campaign and 2 for survival mode, then
						// waits in state 296 for the result.
						_textWindowState = 296;
						updateText();
						if (_mode == 0) {
							gameLogic.getWrapperController().sendScoreSms(GameTemplate.points, 1, gameLogic.getWrapperController().getNick());
							return;
						}
						gameLogic.getWrapperController().sendScoreSms(GameTemplate.points, 2, gameLogic.getWrapperController().getNick());
						return;
					}
					return;
				}
				
				// Placement confirm: addDefender at the cursor either places the unit, unpausing
				// and counting it for the summary, or fails and shows the failed-action cursor for
				// 5 frames.
				if (_placeUnit) {
					unitType = 20 + unitSelectionX;
					if (defenderGroup.addDefender(selectedTileX, selectedTileY, unitType, _elixirsActive)) {
						_placeUnit = false;
						_pause = false;
						unitsCreated++;
					} else {
					    badCursorCountdown = 5;
					}

				} else if (DefenderGroup.fieldIsEmpty(selectedTileX, selectedTileY) || _showUnitSelectionMenu) {
					// new defender to build
					if (_showUnitSelectionMenu) {
						// A preview defender of the selected type is made first; the range values
						// copied from it are used for drawing while placing.
						unitType = 20 + unitSelectionX;
						defender = defenderGroup.getNewDefender(selectedTileX, selectedTileY, unitType);
						// Cost is checked before the lock, so an unaffordable locked unit shows
						// state 334 and not the unlock offer.
						if (!defenderGroup.canAffordDefender(selectedTileX, selectedTileY, unitType)) {
                            _showTextWindow = true;
                            _textWindowState = 334;

                            updateText();

                        } else {
							// Types 23, 24 and 25 are slots 3, 4 and 5 and need their defence
							// items unlocked; a locked one opens the unlock offer, state 275.
							if ((unitType == 23 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
									|| (unitType == 24 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
									|| (unitType == 25 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked())) {
								_showTextWindow = true;
								_textWindowState = 275;
								
								updateText();
								
							} else {
								// Closes the carousel and starts placement; _pause stays set until
								// addDefender succeeds.
								_showUnitSelectionMenu = false;
								_placeUnit = true;
								_placeUnitRange = defender._range;
								_placeUnitRangeSpecial = defender._rangeSpecial;
							}
						}

					} else if (!playerWon && !playerLost) {
						// Opens the carousel on slot 1 and pauses; not allowed once the level is
						// decided.
						unitSelectionX = 1;
						_pause = true;
						_showUnitSelectionMenu = true;
					}
				} else {
					// defender exists, check selected upgrade option
					defender = defenderGroup.getDefender(selectedTileX, selectedTileY);
					// The tile is neither empty nor holding a defender, so the failed-action
					// cursor is shown.
					if (defender == null) {
					    badCursorCountdown = 5;

					} else if (!playerWon && !playerLost) {
						if (!_showUnitSelectionMenu && !_showUnitUpgradeMenu) {
							// The first confirm opens the upgrade menu with upgrade preselected.
							_showUnitUpgradeMenu = true;
							_pause = true;
							upgradeSelectionX = 0;
						} else if (_showUnitUpgradeMenu) {
							if (upgradeSelectionX == 0) {

								// upgradeUnit returning false opens 335 at level 3 or above, or
								// 334 otherwise.
								if (defender.upgradeUnit()) {
									// upgrade
									_showUnitUpgradeMenu = false;
									_pause = false;
								} else {
									_showTextWindow = true;
									if (defender._level >= 3) {
										// already level 3
										_textWindowState = 335;
									} else {
										// not enough money
										_textWindowState = 334;
									}
									updateText();
								}

							} else {
								// sold
								defenderGroup.removeDefender(selectedTileX, selectedTileY);
								_showUnitUpgradeMenu = false;
								_pause = false;
							}
						}
					}
				}
			}
		}

		// Carousel navigation wraps around the six slots: 86 from slot 5 goes to 0, and 88 from 0
		// goes to 5.
		if (_pause && _showUnitSelectionMenu && !_showTextWindow && state == 0) {
			switch (keyCode) {
			case 86:
				unitSelectionX++;
				if (unitSelectionX > 5) {
					unitSelectionX = 0;
				}
                break;
            case 88:
				unitSelectionX--;
				if (unitSelectionX < 0) {
					unitSelectionX = 5;
				}
                break;
			}
		}

		// The upgrade menu has two buttons, and the selection is clamped to 0 and 1 without
		// wrapping.
		if (_pause && _showUnitUpgradeMenu && state == 0) {
			switch (keyCode) {
			case 86:
				upgradeSelectionX++;
				if (upgradeSelectionX > 1) {
					upgradeSelectionX = 1;
				}
				break;
			case 88:
				upgradeSelectionX--;
				if (upgradeSelectionX < 0) {
					upgradeSelectionX = 0;
				}
				break;
			}
		}
		
		if (_showTextWindow && state == 0) {
			// The open text window also gets every state 0 key.
			text.keyPressed(keyCode);
		}

		// Menus pause the game, so keys 86 and 88 only move the menu selection; the cursor moves
		// during pause only while a unit is being placed.
		if (_pause && !_placeUnit) {
			return;
		}

		// move cursor
		switch (keyCode) {
		// The cursor may not go above the castle row, and stays within columns 0 to levelWidth - 1
		// and rows up to levelHeight - 1.
		case 85:
		    if (!keySlowdown(state)) {
                selectedTileY--;
                if (selectedTileY < myCastle._castleTileY) {
                    selectedTileY = myCastle._castleTileY;
                }
            }
			break;
		case 86:
		    if (!keySlowdown(state)) {
                selectedTileX++;
                if (selectedTileX >= levelWidth) {
                    selectedTileX = levelWidth - 1;
                }
            }
			break;
		case 87:
		    if (!keySlowdown(state)) {
                selectedTileY++;
                if (selectedTileY >= levelHeight) {
                    selectedTileY = levelHeight - 1;
                }
            }
			break;
		case 88:
		    if (!keySlowdown(state)) {
                selectedTileX--;
                if (selectedTileX < 0) {
                    selectedTileX = 0;
                }
            }
			break;
		}
		
		if (_placeUnit) {
			// The defender being placed follows the cursor so draw can show it at the target tile.
			defender.setPosition(selectedTileX, selectedTileY);
		}
	}

	/**
	 * Draws the visible floor and road tiles, the cursor, and range circles for the unit under the
	 * cursor or the one being placed. Tile (i, j) sits at screen x = i * 28 - j * 13 + viewX and y
	 * = j * 26 + viewY, the same projection think and the range circles use.
	 */
	private void drawFloorTiles(final Graphics g) {

		// Visible rows: with viewY = -52 and a 320 pixel screen, rows run from 52 / 26 = 2 up to
		// (52 + 320) / 26 + 1 = 15, clamped to levelHeight.
		drawVerticalStart = -viewY / 26;
		if (drawVerticalStart < 0) {
			drawVerticalStart = 0;
		}
		drawVerticalEnd = (-viewY + GameLogic.height) / 26 + 1;
		if (drawVerticalEnd > levelHeight) {
			drawVerticalEnd = levelHeight;
		}

		// tiles are 28x26, each row shifted left by 13 pixels
		for (int j = drawVerticalStart; j < drawVerticalEnd; j++) {

			// Each row's column range includes its 13 pixel shift: for row 4 with viewX = -100 and
			// width 240, columns run from 152 / 28 - 1 = 4 up to 392 / 28 + 1 = 15, clamped to
			// levelWidth.
			drawHorizontalStart = (-viewX + j * 13) / 28 - 1;
			if (drawHorizontalStart < 0) {
				drawHorizontalStart = 0;
			}
			drawHorizontalEnd = (-viewX + j * 13 + GameLogic.width) / 28 + 1;
			if (drawHorizontalEnd > levelWidth) {
				drawHorizontalEnd = levelWidth;
			}

			for (int i = drawHorizontalStart; i < drawHorizontalEnd; i++) {

				floorTile.setPosition(i * 28 - j * 13 + viewX, j * 26 + viewY);
				// Alternates the two floor frames in a checkerboard.
				floorTile.setFrame((i + j) % 2);
				floorTile.paint(g);

				// A negative road value means no road overlay; otherwise the value is the road
				// frame.
				if (roads.getRoadTile(i, j) >= 0) {
					roadTile.setPosition(i * 28 - j * 13 + viewX, j * 26 + viewY);
					roadTile.setFrame(roads.getRoadTile(i, j));
					roadTile.paint(g);
				}
			}
		}

        cursorTile.setPosition(selectedTileX * 28 - selectedTileY * 13 + viewX,
        		selectedTileY * 26 + viewY);
        if (badCursorCountdown <= 0) {
        	cursorTile.setFrame(0);
        } else {
            cursorTile.setFrame(1);
            badCursorCountdown--;
        }
		cursorTile.paint(g);
		
		// Range circles show when the cursor tile has road value -2 or while a unit is being
		// placed; the placed unit uses the copied ranges, otherwise the values come from
		// defenderGroup for that tile.
		if (roads.getRoadTile(selectedTileX, selectedTileY) == -2 || _placeUnit) {
			int rangeToDraw;
			int rangeSpecialToDraw;

			if (!_placeUnit) {
				rangeToDraw = defenderGroup.getDefenderRange(selectedTileX, selectedTileY);
				rangeSpecialToDraw = defenderGroup.getDefenderSpecialRange(selectedTileX, selectedTileY);
			} else {
				rangeToDraw = _placeUnitRange;
				rangeSpecialToDraw = _placeUnitRangeSpecial;
			}

			if (rangeToDraw > 0) {
				g.setColor(GameLogic.GAME_RANGE_COLOR);
				// The circle is squashed by 26/28 to match the tile ratio: range 56 gives a 112 by
				// 104 pixel ellipse centred on the tile.
				g.drawArc(selectedTileX * 28 + 14 + 6 - selectedTileY * 13 + viewX - rangeToDraw,
						selectedTileY * 26 + 13 + viewY - rangeToDraw * 26 / 28, rangeToDraw << 1,
						(rangeToDraw << 1) * 26 / 28, 0, 360);
			}
			
			if (rangeSpecialToDraw > 0) {
				// The special range uses a fixed color instead of the game range color.
				g.setColor(0xFF0000FF);
				g.drawArc(selectedTileX * 28 + 14 + 6 - selectedTileY * 13 + viewX - rangeSpecialToDraw,
						selectedTileY * 26 + 13 + viewY - rangeSpecialToDraw * 26 / 28, rangeSpecialToDraw << 1,
						(rangeSpecialToDraw << 1) * 26 / 28, 0, 360);
			}
		}
	}

	/**
	 * Draws four stat bars (ground damage, air damage, range, attack speed), their icons and the
	 * speciality badge inside the given box, using defenderStats. In upgrade mode the caller has
	 * already copied the real unit's type and level into defenderStats; in selection mode this
	 * method sets them from the carousel at level 1.
	 */
	private void drawUnitStats(final Graphics g, final int _x, final int _y, final int _width, final int _height, final boolean _showUpgrade) {
		// Five row slots share the height after the margins: height 100 with MARGIN 6 gives (100 -
		// 12) / 5 = 17 pixels per row.
		int rowSpacing = (_height - (MARGIN << 1)) / 5;
		for (int i = 0; i <= 3; i++) {
			statsLineBg.setPosition(_x + MARGIN * 5 - (statsLineBg.getWidth() - statsLine.getWidth()) / 2,
					_y + MARGIN / 2 + (rowSpacing) * i - (statsLineBg.getHeight() - statsLine.getHeight() / 2) / 2);
        	statsLineBg.paint(g);
		}
		
		// preview of the next level's stats
		if (_showUpgrade && defenderStats._level < 3) {
			// Raises the level for a moment to read next-level stats, draws them as yellow bars
			// from the bottom half of statsLine, and restores the level before the current-level
			// bars are computed.
			defenderStats._level++;
			defenderStats.setUnitStats(false);

			g.setColor(0xFFFFFF00);
			// Each stat is scaled to a cap and clamped at 100 percent: ground damage 30 gives 30 *
			// 100 / 50 = 60 percent of the bar width.
			int percent = (defenderStats._damageGround * 100) / 50;
			if (percent > 100) {
				percent = 100;
			}
			g.drawRegion(statsLine, (statsLine.getWidth() * (100 - percent)) / 100, statsLine.getHeight() / 2, (statsLine.getWidth() * percent) / 100, statsLine.getHeight() / 2,
					0, _x + MARGIN * 5, _y + MARGIN / 2 + 0, 0);

			percent = (defenderStats._damageAir * 100) / 50;
			if (percent > 100) {
				percent = 100;
			}

			g.drawRegion(statsLine, (statsLine.getWidth() * (100 - percent)) / 100, statsLine.getHeight() / 2, (statsLine.getWidth() * percent) / 100, statsLine.getHeight() / 2,
					0, _x + MARGIN * 5, _y + MARGIN / 2 + rowSpacing, 0);

			percent = (defenderStats._range * 100) / 84;
			if (percent > 100) {
				percent = 100;
			}
			g.drawRegion(statsLine, (statsLine.getWidth() * (100 - percent)) / 100, statsLine.getHeight() / 2, (statsLine.getWidth() * percent) / 100, statsLine.getHeight() / 2,
					0, _x + MARGIN * 5, _y + MARGIN / 2 + 2 * rowSpacing, 0);

			// Attack speed is inverted from the start delay: delay 9 gives (36 - 9) * 100 / 36 =
			// 75 percent, and delay 0 a full bar.
			percent = ((36 - defenderStats._startAttackDelay) * 100) / 36;
			if (percent > 100) {
				percent = 100;
			}
			g.drawRegion(statsLine, (statsLine.getWidth() * (100 - percent)) / 100, statsLine.getHeight() / 2, (statsLine.getWidth() * percent) / 100, statsLine.getHeight() / 2,
					0, _x + MARGIN * 5, _y + MARGIN / 2 + 3 * rowSpacing, 0);

			defenderStats._level--;
        }
 
		// In selection mode the stats come from the carousel type at level 1.
		if (!_showUpgrade) {
			unitType = 20 + unitSelectionX;
			defenderStats._type = unitType;
			defenderStats._level = 1;
		}
		
		// Runs after the preview has restored the level, so these stats belong to the current
		// level.
		defenderStats.setUnitStats(false);

        g.setColor(0xFF00FF00);

		// Green bars come from the top half of statsLine and are drawn after the yellow ones, so
		// they cover them and the next-level gain shows only beyond the current bar.
		int percent = (defenderStats._damageGround * 100) / 50;
		if (percent > 100) {
			percent = 100;
		}
		g.drawRegion(statsLine, 0, 0, (statsLine.getWidth() * percent) / 100, statsLine.getHeight() / 2,
				0, _x + MARGIN * 5, _y + MARGIN / 2 + 0, 0);
		
		percent = (defenderStats._damageAir * 100) / 50;
		if (percent > 100) {
			percent = 100;
		}
		g.drawRegion(statsLine, 0, 0, (statsLine.getWidth() * percent) / 100, statsLine.getHeight() / 2,
				0, _x + MARGIN * 5, _y + MARGIN / 2 + rowSpacing, 0);

		percent = (defenderStats._range * 100) / 84;
		if (percent > 100) {
			percent = 100;
		}
		g.drawRegion(statsLine, 0, 0, (statsLine.getWidth() * percent) / 100, statsLine.getHeight() / 2,
				0, _x + MARGIN * 5, _y + MARGIN / 2 + 2 * rowSpacing, 0);
		
		percent = ((36 - defenderStats._startAttackDelay) * 100) / 36;
		if (percent > 100) {
			percent = 100;
		}
		g.drawRegion(statsLine, 0, 0, (statsLine.getWidth() * percent) / 100, statsLine.getHeight() / 2,
				0, _x + MARGIN * 5, _y + MARGIN / 2 + 3 * rowSpacing, 0);
		
		for (int i = 0; i < 4; i++) {
			statsIcons.setFrame(i);
			statsIcons.setPosition(_x + MARGIN * 2, _y + rowSpacing * i);
			statsIcons.paint(g);
		}
		
		specialityWindow.setPosition(_x + _width - specialityWindow.getWidth(), _y);
		specialityWindow.paint(g);
		
		specialities.setPosition(specialityWindow.getX() + ((specialityWindow.getWidth() - specialities.getWidth()) / 2) + 1,
				specialityWindow.getY() + ((specialityWindow.getHeight() - specialities.getHeight()) / 2) + 1);
		
		// Only types 22 to 25 get a speciality icon, each with its own frame and small pixel
		// nudge; types 20 and 21 leave the window empty.
		switch (defenderStats._type) {
		case 22:
			specialities.setFrame(1);
			specialities.paint(g);
			break;
		case 23:
			specialities.setFrame(3);
			specialities.paint(g);
			break;
		case 24:
			specialities.setPosition(specialities.getX(), specialities.getY() - 1);
			specialities.setFrame(2);
			specialities.paint(g);
			break;
		case 25:
			specialities.setPosition(specialities.getX() + 1, specialities.getY());
			specialities.setFrame(0);
			specialities.paint(g);
			break;
		}
		
		wzorek.setPosition(_x + _width - (specialityWindow.getWidth() + wzorek.getWidth()) / 2, _y + specialityWindow.getHeight() * 33 / 32);
		wzorek.paint(g);
	}

    /**
     * Draws the price line under the unit name in the current menu, positioned from OFFSET_Y as
     * the calling menu left it. Upgrade mode shows the sell price, the next-level price or the
     * max-level text; selection mode shows the unit name and either its gem unlock price or its
     * coin price.
     */
    private void drawUnitPrice(final Graphics g, final boolean _showUpgrade) {
		g.setColor(GameLogic.GAME_BROWN_TEXT_COLOR);
		g.setFont(GameLogic.getSystemFont());
        if (_showUpgrade) {
			iconsUI.setPosition(GameLogic.halfWidth + textWindow.getWidth() / 4 - iconsUI.getWidth(), OFFSET_Y + knight.getHeight()
					+ MARGIN + (textWindow.getHeight() - iconsUI.getHeight()) / 2);
			iconsUI.setFrame(2);
	        if (upgradeSelectionX == 1) {
				// sell
	        	g.drawString(MainLogic.strings[179], GameLogic.halfWidth - textWindow.getWidth() * 7 / 18, OFFSET_Y + knight.getHeight() + MARGIN
	        			+ (textWindow.getHeight() - GameLogic._sFontHeight) / 2, Graphics.TOP | Graphics.LEFT);
	        	GameLogic._gNumbers.drawNumber(g, defenderStats.sellPrice(), GameLogic.halfWidth + textWindow.getWidth() / 3,
	        			OFFSET_Y + knight.getHeight() + MARGIN + textWindow.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	        	iconsUI.paint(g);
	        	
	        } else if (defenderStats._level < 3) {
				// upgrade
	        	g.drawString(MainLogic.strings[178], GameLogic.halfWidth - textWindow.getWidth() * 7 / 18, OFFSET_Y + knight.getHeight() + MARGIN
	        			+ (textWindow.getHeight() - GameLogic._sFontHeight) / 2, Graphics.TOP | Graphics.LEFT);
	        	GameLogic._gNumbers.drawNumber(g, defenderStats.price(defenderStats._level + 1), GameLogic.halfWidth + textWindow.getWidth() / 3,
	        			OFFSET_Y + knight.getHeight() + MARGIN + textWindow.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	        	iconsUI.paint(g);
	        	
			} else {
				// max level
	        	g.drawString(MainLogic.strings[340], GameLogic.halfWidth - textWindow.getWidth() * 7 / 18, OFFSET_Y + knight.getHeight() + MARGIN
	        			+ (textWindow.getHeight() - GameLogic._sFontHeight) / 2, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// Unit names are consecutive strings from index 166 by type: type 23 reads index 169.
			g.drawString(MainLogic.strings[166 + defenderStats._type - 20], GameLogic.halfWidth - textWindow.getWidth() * 7 / 18,
					OFFSET_Y + MARGIN + (textWindow.getHeight() - GameLogic._sFontHeight) / 2, Graphics.TOP | Graphics.LEFT);

			// Locked slots 3, 4 and 5 show the gem price of defence items 1, 0 and 2 with the
			// crystal icon instead of a coin price.
			if ((unitSelectionX == 3 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
					|| (unitSelectionX == 4 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
					|| (unitSelectionX == 5 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked())) {
	        	icoCrystal.setPosition(GameLogic.halfWidth + textWindow.getWidth() / 4 - icoCrystal.getWidth(),
	        			OFFSET_Y + MARGIN + (textWindow.getHeight() - icoCrystal.getHeight()) / 2);
	        	icoCrystal.paint(g);

				switch (unitSelectionX) {
				case 3:
		        	GameLogic._gNumbers.drawNumber(g, SecretItemsManager.getInstance().getDefenceUnits()[1].getPrice(),
		        			GameLogic.halfWidth + textWindow.getWidth() / 3, OFFSET_Y + MARGIN + textWindow.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					break;
				case 4:
		        	GameLogic._gNumbers.drawNumber(g, SecretItemsManager.getInstance().getDefenceUnits()[0].getPrice(),
		        			GameLogic.halfWidth + textWindow.getWidth() / 3, OFFSET_Y + MARGIN + textWindow.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					break;
				case 5:
		        	GameLogic._gNumbers.drawNumber(g, SecretItemsManager.getInstance().getDefenceUnits()[2].getPrice(),
		        			GameLogic.halfWidth + textWindow.getWidth() / 3, OFFSET_Y + MARGIN + textWindow.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					break;
				}

			} else {
				iconsUI.setPosition(GameLogic.halfWidth + textWindow.getWidth() / 4 - iconsUI.getWidth(),
						OFFSET_Y + MARGIN + (textWindow.getHeight() - iconsUI.getHeight()) / 2);
				iconsUI.setFrame(2);
				iconsUI.paint(g);
	        	// Coin price at the level drawUnitStats set, which is level 1 in selection mode.
	        	GameLogic._gNumbers.drawNumber(g, defenderStats.price(defenderStats._level), GameLogic.halfWidth + textWindow.getWidth() / 3,
	        			OFFSET_Y + MARGIN + textWindow.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
        }
    }
    
	/**
	 * Paints the parchment panel shared by the menus and the quick menu: a filled background, two
	 * edge pieces (the right one rotated 180 degrees) and top and bottom rolls placed by the three
	 * helpers below.
	 */
	private static void drawPaper(final Graphics g) {
        g.setColor(GameLogic.GAME_MENU_BG_COLOR);
	    g.fillRect(GameLogic.halfWidth - (paperup.getWidth() << 2) / 10 + (paperedge.getWidth() << 1) / 3,
				GameLogic.height / 50 + (paperup.getHeight() / 2), (paperup.getWidth() << 3) / 10 - (paperedge.getWidth() << 2) / 3,
				paperedge.getHeight());
		
	    paperedge.setTransform(Sprite.TRANS_NONE);
		paperedge.setPosition(getPaperLeftEdgeX(), GameLogic.height / 50 + 1);
		paperedge.paint(g);

		paperedge.setTransform(Sprite.TRANS_ROT180);
		paperedge.setPosition(getPaperRightEdgeX(), GameLogic.height / 50 + 1);
		paperedge.paint(g);
		
        paperup.setTransform(Sprite.TRANS_NONE);
		paperup.setPosition(GameLogic.halfWidth - paperup.getWidth() / 2, GameLogic.height / 50);
		paperup.paint(g);

		paperup.setTransform(Sprite.TRANS_ROT180);
		paperup.setPosition(GameLogic.halfWidth - paperup.getWidth() / 2, getPaperDownY());
		paperup.paint(g);
	}
	
	/**
	 * Helper giving the panel's left edge x, 40 percent of the roll width left of centre;
	 * drawQuickMenu and setQuickMenuSize use it too.
	 */
	private static int getPaperLeftEdgeX() {
		return GameLogic.halfWidth - (paperup.getWidth() << 2) / 10 - paperedge.getWidth() / 3;
	}
	
	private static int getPaperRightEdgeX() {
		return GameLogic.halfWidth + (paperup.getWidth() << 2) / 10 - (paperedge.getWidth() << 1) / 3;
	}
	
	/**
	 * Bottom roll y, derived from the edge height so the panel's height follows the edge sprite.
	 */
	private static int getPaperDownY() {
		return (paperedge.getHeight() - (paperup.getHeight() * 3) / 10);
	}

    /**
     * Draws the unit carousel: the panel, a chooser frame, the selected unit flanked by its
     * neighbours, then stats and price, or the price and the text window when one is open.
     * OFFSET_Y is recomputed here and nudged down, and drawUnitPrice reads the final value.
     */
    private void drawUnitSelectionMenu(final Graphics g) {
    	OFFSET_Y = GameLogic.height / 50 + 1 + (paperup.getHeight() * 9) / 10 + knight.getHeight();

		drawPaper(g);

		unitChooser.setFrame(0);
        // Frame 1 marks a type the player cannot afford, but locked types keep frame 0 because
        // their gem price is shown instead.
        if (!defenderGroup.canAffordDefender(selectedTileX, selectedTileY, unitType)) {
			unitChooser.setFrame(1);
		}
        
        if ((unitType == 23 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
				|| (unitType == 24 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
				|| (unitType == 25 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked())) {
        	unitChooser.setFrame(0);
		}

		unitChooser.setPosition(GameLogic.width / 2 - unitChooser.getWidth() / 2, OFFSET_Y - (unitChooser.getHeight() * 9) / 11 + 2);
		unitChooser.paint(g);
        
        
        OFFSET_Y += 6;
        
		// selected unit with its neighbours on both sides, wrapping around
		for (int i = unitSelectionX - 1; i <= unitSelectionX + 1; i++) {
			// Neighbours wrap around: with slot 0 selected, i = -1 gives (−1 + 6) % 6 = 5, so the
			// warlock sits on the left.
			switch ((i + 6) % 6) {
				case 0:
					knight.setFrame(0);
					knight.setTransform(Sprite.TRANS_NONE);
					// Every unit steps by the archer width plus MARGIN so spacing is even; the
					// small per-unit pixel offsets line up sprites of different sizes.
					knight.setPosition(GameLogic.width / 2 - knight.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX) - 8,
							OFFSET_Y - knight.getHeight());
					knight.paint(g);
					break;
				case 1:
					archer.setFrame(0);
					archer.setTransform(Sprite.TRANS_NONE);
					archer.setPosition(GameLogic.width / 2 - archer.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX),
							OFFSET_Y - archer.getHeight() + 1);
					archer.paint(g);
					break;
				case 2:
					sorcerer.setFrame(0);
					sorcerer.setTransform(Sprite.TRANS_NONE);
					sorcerer.setPosition(GameLogic.width / 2 - sorcerer.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX) - 5,
							OFFSET_Y - sorcerer.getHeight());
					sorcerer.paint(g);
					break;
				case 3:
					paladin.setFrame(0);
					paladin.setTransform(Sprite.TRANS_NONE);
					paladin.setPosition(GameLogic.width / 2 - paladin.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX) - 3,
							OFFSET_Y - paladin.getHeight() + 7);
					paladin.paint(g);
					
					// Locked units get a padlock over them; the padlock's x is based on the elf
					// sprite width for all three.
					if (!SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked()) {
						padlock.setPosition(GameLogic.width / 2 - elf.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX) + (padlock.getWidth() / 2),
								OFFSET_Y - padlock.getHeight());
						padlock.paint(g);
					}

					break;
				case 4:
					elf.setFrame(0);
					elf.setTransform(Sprite.TRANS_NONE);
					elf.setPosition(GameLogic.width / 2 - elf.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX),
							OFFSET_Y - elf.getHeight());
					elf.paint(g);
					
					if (!SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked()) {
						padlock.setPosition(GameLogic.width / 2 - elf.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX) + (padlock.getWidth() / 2),
								OFFSET_Y - padlock.getHeight());
						padlock.paint(g);
					}
					
					break;
				case 5:
					warlock.setFrame(0);
					warlock.setTransform(Sprite.TRANS_NONE);
					warlock.setPosition(GameLogic.width / 2 - warlock.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX),
							OFFSET_Y - warlock.getHeight());
					warlock.paint(g);
					
					if (!SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked()) {
						padlock.setPosition(GameLogic.width / 2 - elf.getWidth() / 2 + (archer.getWidth() + MARGIN) * (i - unitSelectionX) + (padlock.getWidth() / 2),
								OFFSET_Y - padlock.getHeight());
						padlock.paint(g);
					}
					
					break;
			}
        }
        
        OFFSET_Y += 2;

		textWindow.setPosition(GameLogic.halfWidth - textWindow.getWidth() / 2, OFFSET_Y + MARGIN);
		
		textWindow.paint(g);

		// The stat bars are skipped while a text window is open, since the window uses that area.
		if (!_showTextWindow) {
			drawUnitStats(g, GameLogic.width / 2 - (knight.getWidth() << 1), OFFSET_Y + textWindow.getHeight() + (MARGIN << 1), knight.getWidth() * 3 + (MARGIN << 2),
					paperedge.getHeight() / 2, false);

			drawUnitPrice(g, false);

		} else {
			drawUnitPrice(g, false);

			drawTextWindow(g);
		}
    }
    
    /**
     * Draws the upgrade menu for the defender under the cursor: upgrade and sell buttons, level
     * pips, stats with the next-level preview, and the price line.
     */
    private void drawUnitUpgradeMenu(final Graphics g) {
        OFFSET_Y = GameLogic.height / 50 + 1 + (paperup.getHeight() * 7) / 10;

		drawPaper(g);
		
        defender = defenderGroup.getDefender(selectedTileX, selectedTileY);

		// The upgrade button uses frame 0 when the next level is affordable, frame 2 when not or
		// at level 3, and frame 1 when sell is highlighted; the sell button shows the opposite
		// highlight.
		if (upgradeSelectionX == 0) {
	        upgradeSelection.setFrame(2);
	        if (defender._level < 3) {
	        	int price = defender.price(defender._level + 1);
	         	if (price <= _money) {
	            	upgradeSelection.setFrame(0); // enough money
	         	}
       		}
		} else {
			upgradeSelection.setFrame(1);
		}
		upgradeSelection.setPosition(GameLogic.width / 2 - upgradeSelection.getWidth() - MARGIN / 2, OFFSET_Y);
		upgradeSelection.paint(g);

		if (upgradeSelectionX == 0) {
			upgradeSelection.setFrame(1);
		} else {
			upgradeSelection.setFrame(0);
		}
		upgradeSelection.setPosition(GameLogic.width / 2 + MARGIN / 2, OFFSET_Y);
		upgradeSelection.paint(g);
        
        int drawForLevel;
        if (defender != null) {
        	drawForLevel = defender._level;
        } else {
        	drawForLevel = 1;
        }
        
        // Level pips stack in the button: one centred pip always, a second below it from level 2,
        // and a third above at level 3.
        upgradeLevelIcon.setFrame(0);
        upgradeLevelIcon.setPosition(GameLogic.width / 2 - MARGIN / 2 - upgradeSelection.getWidth() / 2 - upgradeLevelIcon.getWidth() / 2,
        		OFFSET_Y + upgradeSelection.getHeight() / 2 - upgradeLevelIcon.getHeight() / 2);
    	upgradeLevelIcon.paint(g);

    	if (drawForLevel >= 2) {
	        upgradeLevelIcon.setPosition(GameLogic.width / 2 - MARGIN / 2 - upgradeSelection.getWidth() / 2 - upgradeLevelIcon.getWidth() / 2,
	        		OFFSET_Y + upgradeSelection.getHeight() / 2);
	    	upgradeLevelIcon.paint(g);
    	}
    	
    	if (drawForLevel == 3) {
	        upgradeLevelIcon.setPosition(GameLogic.width / 2 - MARGIN / 2 - upgradeSelection.getWidth() / 2 - upgradeLevelIcon.getWidth() / 2,
	        		OFFSET_Y + upgradeSelection.getHeight() / 2 - upgradeLevelIcon.getHeight());
	    	upgradeLevelIcon.paint(g);
    	}

        iconsUI.setFrame(2);
        iconsUI.setPosition(GameLogic.width / 2 + MARGIN / 2 + upgradeSelection.getWidth() / 2 - iconsUI.getWidth() / 2,
        		OFFSET_Y + upgradeSelection.getHeight() / 2 - iconsUI.getHeight() / 2);
        iconsUI.paint(g);
        
		textWindow.setPosition(GameLogic.halfWidth - textWindow.getWidth() / 2, OFFSET_Y + knight.getHeight() + MARGIN);
		textWindow.paint(g);

		// Copies the real unit's type and level into the scratch defender before drawUnitStats and
		// drawUnitPrice read it.
		defenderStats._type = defender._type;
		defenderStats._level = defender._level;
		
		if (!_showTextWindow) {
			drawUnitStats(g, GameLogic.width / 2 - (knight.getWidth() << 1), OFFSET_Y + knight.getHeight() + textWindow.getHeight() + (MARGIN << 1),
					knight.getWidth() * 3 + (MARGIN << 2), paperedge.getHeight() / 2, true);

			drawUnitPrice(g, true);

		} else {
			drawUnitPrice(g, true);

			drawTextWindow(g);
		}
    }

	/**
	 * Lays out and fills the text containers for _textWindowState. It starts from the menu layout,
	 * switches to the framed paper in the summary, and then each state group may reposition again,
	 * so the last setPosition and setSize win. Colors are reset at the end because drawTextWindow
	 * turns full-screen text white.
	 */
	private void updateText() {
		OFFSET_Y = GameLogic.height / 50 + 1 + (paperup.getHeight() * 9) / 10 + knight.getHeight();

		text.setPosition(GameLogic.width / 2 - knight.getWidth() * 3 / 2, OFFSET_Y + textWindow.getHeight() + (MARGIN << 1) + 2);
		text.setSize(knight.getWidth() * 3, (paperedge.getHeight() << 1) / 5);

		if (_showSummary) {
			text.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(),
					framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin());
			text.setSize(framedPaper.getWidePaperWidth() - 2 * framedPaper.getHorizontalPaperMargin(),
					framedPaper.getHighPaperHeight() - 2 * framedPaper.getVerticalPaperMargin());
		}

		String cashPrice;

		// Unit purchase states: the offer price is the cheapest gem pack that would unlock the
		// unit at unitSelectionX, shown with its cash tariff.
		if (_textWindowState == 276
				|| _textWindowState == 366
				|| (_textWindowState == 289 && !_showSummary)) {
			
			int unitPrice = 0;
			int unitSelectionX4 = unitSelectionX;

			if (unitSelectionX4 == 3) {
				unitPrice = SecretItemsManager.getInstance().getDefenceUnits()[1].getPrice();
			} else if (unitSelectionX4 == 4) {
				unitPrice = SecretItemsManager.getInstance().getDefenceUnits()[0].getPrice();
			} else if (unitSelectionX4 == 5) {
				unitPrice = SecretItemsManager.getInstance().getDefenceUnits()[2].getPrice();
			}
			
			// pick the smallest gem pack that covers the unit price, otherwise the biggest one
			int gemsInPack = 0;
			_currVgIndex = -1;

			SecretGems[] gemsRef = SecretItemsManager.getInstance().getGems();
			for (int i = 0; i < gemsRef.length; i++) {
				if (gemsRef[i].getGems() + SecretGems.getTotalGems() >= unitPrice) {
					gemsInPack = gemsRef[i].getGems();
					_currVgIndex = i;
					break;
				}
			}
			
			// When no pack covers the price, the largest pack is offered.
			if (_currVgIndex == -1) {
				gemsInPack = gemsRef[gemsRef.length - 1].getGems();
				_currVgIndex = gemsRef.length - 1;
			}

	    	// The tariff is looked up for the virtual good at the same index as the gem pack, so
	    	// the two lists must be in the same order.
	    	cashPrice = gameLogic.getWrapperController().getTariffForVirtualGood(gameLogic.getCurrVirtualGoods()[_currVgIndex].getId()) + " " + gameLogic.getWrapperController().getCurrency();

            if (_textWindowState == 276) {
                text.setText(MainLogic.strings[_textWindowState] + " "
                + MainLogic.replaceKeyString(MainLogic.strings[183], "[X]", "" + gemsInPack) + " "
                + MainLogic.replaceKeyString(MainLogic.strings[288], "[COST]", cashPrice), GameLogic.getSystemFont(), null, 1);
            } else if (_textWindowState == 289 && !_showSummary) {
    			// Payment result and purchase confirmation texts use a full-height column 80
    			// percent of the screen wide.
    			text.setPosition(GameLogic.width / 10, 0);
    			text.setSize(GameLogic.width * 8 / 10, GameLogic.height);
                text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[COST]", cashPrice) + " " + MainLogic.strings[287]
                		, GameLogic.getSystemFont(), null, 1);
            } else {
    			text.setPosition(GameLogic.width / 10, 0);
    			text.setSize(GameLogic.width * 8 / 10, GameLogic.height);
                text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[COST]", cashPrice), GameLogic.getSystemFont(), null, 1);
            }
		
		} else if (_textWindowState == 297
				|| _textWindowState == 367
				|| _textWindowState == 289) {
			cashPrice = gameLogic.getWrapperController().getTariffForScore() + " " + gameLogic.getWrapperController().getCurrency();

            if (_textWindowState == 297) {
            	text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[X]", "" + GameTemplate.points) + " " + MainLogic.replaceKeyString(MainLogic.strings[288], "[COST]", cashPrice), GameLogic.getSystemFont(), null, 1);
            } else if (_textWindowState == 289) {
    			text.setPosition(GameLogic.width / 10, 0);
    			text.setSize(GameLogic.width * 8 / 10, GameLogic.height);
            	text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[COST]", cashPrice), GameLogic.getSystemFont(), null, 1);
            } else {
            	text.setText(MainLogic.replaceKeyString(MainLogic.strings[366], "[COST]", cashPrice), GameLogic.getSystemFont(), null, 1);
            }
		} else if (_textWindowState == 298) {
			// The shop artwork is loaded the first time the shop screen is needed and kept
			// afterwards.
			if (wmShop == null) {
				wmShop = GameLogic.loadSprite(25);
			}

    		// Shop screen: the header starts at 40 percent of the paper height and the body text
    		// at two thirds.
    		header.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(),
    				framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin() + (framedPaper.getHighPaperHeight() << 2) / 10);
    		header.setSize(framedPaper.getWidePaperWidth() - 2 * framedPaper.getHorizontalPaperMargin(),
    				framedPaper.getHighPaperHeight() / 4 - framedPaper.getVerticalPaperMargin() + 4);

    		text.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(),
    				framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin() + (framedPaper.getHighPaperHeight() << 1) / 3);
    		text.setSize(framedPaper.getWidePaperWidth() - 2 * framedPaper.getHorizontalPaperMargin(),
    				framedPaper.getHighPaperHeight() / 3 - framedPaper.getVerticalPaperMargin());

    		header.setText(MainLogic.strings[298], GameLogic.getSystemFont(), null, 1);
			text.setText(MainLogic.strings[299], GameLogic.getSystemFont(), null, 1);
		
		} else if (_textWindowState == 356) {
        	// Inserts the money reward into the reward text.
        	text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[x]",
       			"" + _moneyReward), GameLogic.getSystemFont(), null, 1);
        	
		} else {
			// Finish windows stack the header on top of the paper and the body text directly under
			// it.
			if (_textWindowState == 361
					|| _textWindowState == 362
					|| _textWindowState == 360) {
	    		header.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(),
	    				framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin());
	    		header.setSize(framedPaper.getWidePaperWidth() - 2 * framedPaper.getHorizontalPaperMargin(),
	    				framedPaper.getHighPaperHeight() / 3 - framedPaper.getVerticalPaperMargin());

	    		header.setText(MainLogic.strings[363], GameLogic.getSystemFont(), null, 1);
				text.setPosition(header.getX(), header.getY() + header.getHeight());
				text.setSize(header.getWidth(), framedPaper.getHighPaperHeight() - header.getHeight() - 2 * framedPaper.getVerticalPaperMargin());

			} else if (_textWindowState == 290 || _textWindowState == 296) {
				text.setPosition(GameLogic.width / 10, 0);
				text.setSize(GameLogic.width * 8 / 10, GameLogic.height);
			}

			text.setText(MainLogic.strings[_textWindowState], GameLogic.getSystemFont(), null, 1);
		}
		
        header.setTextColors(GameLogic.GAME_LIGHT_BROWN_TEXT_COLOR, GameLogic.GAME_LIGHT_BROWN_TEXT_COLOR);
        text.setTextColors(GameLogic.GAME_BROWN_TEXT_COLOR, GameLogic.GAME_BROWN_TEXT_COLOR);
	}

	/**
	 * Paints the current text window. The shop screen adds its artwork and a divider line, and
	 * header states draw the header container. Full-screen states are drawn over a gradient in
	 * white. It relies on updateText having laid out both containers for the same state.
	 */
	private void drawTextWindow(final Graphics g) {
		if (_textWindowState == 298) {
            wmShop.setFrame(0);
            wmShop.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin() + framedPaper.getWidePaperWidth() / 2
            		- wmShop.getWidth() / 2, framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin());
        	wmShop.paint(g);

			g.setColor(GameLogic.GAME_SUMMARY_LINE_COLOR);
			g.drawLine(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(), header.getY() + header.getHeight(),
					framedPaper.getPaperX() + framedPaper.getWidePaperWidth() - 2 * framedPaper.getHorizontalPaperMargin(), header.getY() + header.getHeight());
		}

		if (_textWindowState == 298 || _textWindowState == 361
				|| _textWindowState == 362 || _textWindowState == 360) {
			header.setPosition(header.getX(), header.getY());
			header.draw(g);
		}

		// full screen texts
		if (_textWindowState == 366
				|| _textWindowState == 367
				|| _textWindowState == 289 || _textWindowState == 290
				|| _textWindowState == 296) {
			// Full-screen texts cover the whole screen and switch to white; the next updateText
			// restores the brown colors.
			GameLogic.drawGradient(g, 0, GameLogic.width, GameLogic.height, 0xFF364854,
					0xFF121A1D, GameLogic.height, GameLogic.height);
			text.setTextColors(0xffffffff, 0xffffffff);
		}

		GameLogic.setMenuScrollbarColor();		                            
		text.setPosition(text.getX(), text.getY());
		text.draw(g);
	}

    /**
     * Returns the gems a campaign win of this level would pay at this difficulty, using the saved
     * castle difficulty value for the level. Each branch overwrites the result: difficulty 0 pays
     * from the easy table only when the saved value is 0, difficulty 1 when it is 0 or 3, and
     * difficulty 2 when it is 0, 3 or 2. With no match the second-time table applies.
     */
    public static int getGemsAdded(final int _level, final int _difficulty) {
    	
        gemsReward = 0;
        
        // Level 8 (tier 1) at difficulty 1 with saved value 3 pays gemlevelsWinNormal[1] = 7; the
        // same level at difficulty 0 matches nothing and pays gemlevelsWinSecondTime[1] = 2.
        if (_difficulty == 0
        		&& GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 0
        		) {
        	gemsReward = gemlevelsWinEasy[_level / 7];
        }

        if (_difficulty == 1
        		&& (GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 0
        		|| GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 3)
        		) {
        	gemsReward = gemlevelsWinNormal[_level / 7];
        }
        
        if (_difficulty == 2
        		&& (GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 0
        		|| GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 3
        		|| GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 2)
        		) {
        	gemsReward = gemlevelsWinHard[_level / 7];
        }

        if (gemsReward == 0) {
        	gemsReward += gemlevelsWinSecondTime[_level / 7];
		}
        
        return gemsReward;
    }

	/**
	 * Draws the in-game HUD. The top strip (castle health and potion icons) shows with the status
	 * bar or during placement; the price window shows when the bar is hidden or during placement;
	 * and the bottom bar with waves, money and edge markers shows only with the status bar.
	 */
	private void drawMenuBar(final Graphics g) {

		if (_showUiBar || _placeUnit) {
            castleResist.setPosition(0, potions.getHeight() / 2 + 2);
            castleResist.paint(g);
            
            // The bottom half of the health image is used only while the castle is hit and
            // GameLogic.counter % 16 is 12 or more, so it flashes for 4 of every 16 counts;
            // otherwise the top half is drawn.
            if (myCastle._castleHit && (!myCastle._castleHit && (!tutorial.isGameTutorial() || tutorial.getCurrTutorialIndex() != 2) || GameLogic.counter % 16 >= 12)) {
                // Bar width follows remaining health: 60 of 100 hit points draws 60 percent of the
                // image width.
                g.drawRegion(resistline, 0, resistline.getHeight() / 2, resistline.getWidth() * myCastle._castleHp / myCastle._castleHpFull,
                        resistline.getHeight() / 2, 0, castleResist.getWidth() / 4 - 2, potions.getHeight() / 2 + castleResist.getHeight() / 2 + 1, 0);
            } else {
                g.drawRegion(resistline, 0, 0, resistline.getWidth() * myCastle._castleHp / myCastle._castleHpFull,
                        resistline.getHeight() / 2, 0, castleResist.getWidth() / 4 - 2, potions.getHeight() / 2 + castleResist.getHeight() / 2 + 1, 0);
            }
            
            // Loads the elixir list on first use; the same static list is shared with init.
            if (Defender.secretElixir == null) {
        		Defender.secretElixir = SecretItemsManager.getInstance().getElixirs();
            }
            
            // frame 8 is the inactive potion
            for (int i = 0; i < 8; i++) {
            	// Slots 0 to 3 each light when either elixir of a pair is active (0 and 1, 4 and
            	// 5, 2 and 3, 6 and 7); slots 4 to 7 follow single elixirs 8, 11, 9 and 10; all of
            	// them need _elixirsActive.
            	switch (i) {
            	case 0:
            		if ((Defender.secretElixir[0].isActive() || Defender.secretElixir[1].isActive()) && _elixirsActive) {
            			potions.setFrame(i);
            		} else {
            			potions.setFrame(8);
            		}
            		break;
            	case 1:
            		if ((Defender.secretElixir[4].isActive() || Defender.secretElixir[5].isActive()) && _elixirsActive) {
            			potions.setFrame(i);
            		} else {
            			potions.setFrame(8);
            		}
            		break;
            	case 2:
            		if ((Defender.secretElixir[2].isActive() || Defender.secretElixir[3].isActive()) && _elixirsActive) {
            			potions.setFrame(i);
            		} else {
            			potions.setFrame(8);
            		}
            		break;
            	case 3:
            		if ((Defender.secretElixir[6].isActive() || Defender.secretElixir[7].isActive()) && _elixirsActive) {
            			potions.setFrame(i);
            		} else {
            			potions.setFrame(8);
            		}
            		break;
            	case 4:
                	if (Defender.secretElixir[8].isActive() && _elixirsActive) {
            			potions.setFrame(i);
                	} else {
            			potions.setFrame(8);
                	}
            		break;
            	case 5:
                	if (Defender.secretElixir[11].isActive() && _elixirsActive) {
            			potions.setFrame(i);
                	} else {
            			potions.setFrame(8);
                	}
                	break;
            	case 6:
                	if (Defender.secretElixir[9].isActive() && _elixirsActive) {
            			potions.setFrame(i);
                	} else {
            			potions.setFrame(8);
                	}
                	break;
            	case 7:
                	if (Defender.secretElixir[10].isActive() && _elixirsActive) {
            			potions.setFrame(i);
                	} else {
            			potions.setFrame(8);
                	}
                	break;
            	}

	            potions.setPosition(resistline.getWidth() / 3 + (potions.getWidth() - 1) * i, 1);
	        	potions.paint(g);
            }
        }
		
		if (!_showUiBar || _placeUnit) {
	        priceWindow.setPosition(GameLogic.halfWidth - priceWindow.getWidth() / 2, GameLogic.height - (priceWindow.getHeight() << 3) / 7);
			priceWindow.paint(g);
			
			// With a locked unit selected, the price window shows the player's gem total instead
			// of money.
			if ((unitSelectionX == 3 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
					|| (unitSelectionX == 4 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
					|| (unitSelectionX == 5 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked())) {
	        	icoCrystal.setPosition(GameLogic.halfWidth - priceWindow.getWidth() * 3 / 10, GameLogic.height - (priceWindow.getHeight() * 9) / 14 - icoCrystal.getHeight() / 2);
	        	icoCrystal.paint(g);
			
	        	g.setColor(GameLogic.GAME_UI_TEXT_COLOR);
	            
	        	GameLogic._gNumbers.drawNumber(g, SecretGems.getTotalGems(), GameLogic.halfWidth + priceWindow.getWidth() * 15 / 100,
	            		GameLogic.height - (priceWindow.getHeight() * 9) / 14, Graphics.HCENTER | Graphics.VCENTER);
			

			} else {
	        	iconsUI.setFrame(2);
	        	iconsUI.setPosition(GameLogic.halfWidth - priceWindow.getWidth() * 3 / 10,
	        			GameLogic.height - (priceWindow.getHeight() * 9) / 14 - iconsUI.getHeight() / 2);
	        	iconsUI.paint(g);
			
	        	g.setColor(GameLogic.GAME_UI_TEXT_COLOR);
	            
	        	GameLogic._gNumbers.drawNumber(g, _money, GameLogic.halfWidth + priceWindow.getWidth() * 15 / 100,
	            		GameLogic.height - (priceWindow.getHeight() * 9) / 14, Graphics.HCENTER | Graphics.VCENTER);

			}
		}

        if (_showUiBar) {
        	pasekUI.setPosition(0, GameLogic.height - pasekUI.getHeight());
            pasekUI.paint(g);
            
            iconsUI.setFrame(1);
            iconsUI.setPosition(iconsUI.getWidth() / 6, GameLogic.height - (iconsUI.getHeight() << 2) / 3);
	        iconsUI.paint(g);
            
	        separator.setPosition(GameLogic.width / 9 + 1, GameLogic.height - separator.getHeight() / 2 - (iconsUI.getHeight() * 5) / 6);
			separator.paint(g);
			
			// The wave counter appears only while waves remain after the current one; campaign
			// shows how many remain, survival shows the current wave number and mirrors the icon.
			if (EnemyWaves._waveCount - EnemyWaves._currentWave - 1 > 0) {
				g.setColor(GameLogic.GAME_UI_TEXT_COLOR);
				if (_mode == 1) {
					GameLogic._gNumbers.drawNumber(g, EnemyWaves._currentWave + 1, GameLogic.width * 18 / 100, GameLogic.height - (iconsUI.getHeight() * 5) / 6,
							Graphics.HCENTER | Graphics.VCENTER);
					iconsUI.setTransform(Sprite.TRANS_MIRROR);
				} else {
					GameLogic._gNumbers.drawNumber(g, EnemyWaves._waveCount - EnemyWaves._currentWave - 1, GameLogic.width * 18 / 100, GameLogic.height - (iconsUI.getHeight() * 5) / 6,
							Graphics.HCENTER | Graphics.VCENTER);
					iconsUI.setTransform(Sprite.TRANS_NONE);
				}

	            iconsUI.setFrame(0);
                iconsUI.setPosition(GameLogic.width * 23 / 100, GameLogic.height - (iconsUI.getHeight() << 2) / 3);
		        iconsUI.paint(g);
		        
			}

            // Preview starts at the next wave once the current one has finished spawning, unless
            // it is the last wave.
            int startWave = EnemyWaves._currentWave;

    		if (EnemyWaves.hasAllEnemiesSpawnedInCurrWave() && EnemyWaves._currentWave != EnemyWaves._waveCount - 1) {
    			startWave++;
    		}

    		// heads of the next waves; 20 and above are bosses
    		for (int i = 0; i < 2; i++) {
	    		int headType = -1;

				if (startWave + i < EnemyWaves._waveCount) {
					int waveType = EnemyWaves.getWaveType(startWave + i);

					// Wave types 0 to 6 map to head frames 3, 4, 1, 2, 5, 0 and 6; types 7 and 8
					// become boss codes 21 and 20, and any other type leaves -1 so nothing is
					// drawn.
					switch (waveType) {
					case 0:
						headType = 3;
						break;
					case 1:
						headType = 4;
						break;
					case 2:
						headType = 1;
						break;
					case 3:
						headType = 2;
						break;
					case 4:
						headType = 5;
						break;
					case 5:
						headType = 0;
						break;
					case 6:
						headType = 6;
						break;
					case 7:
						headType = 21;
						break;
					case 8:
						headType = 20;
						break;
					}
				}

	    		if (headType >= 0 && headType < 20 ) {
					waveHeads.setFrame(headType);
					waveHeads.setPosition(GameLogic.width * 33 / 100 + ((waveHeads.getWidth() * 9) / 8) * i, GameLogic.height - waveHeads.getHeight() / 2 - (iconsUI.getHeight() * 5) / 6);
					waveHeads.paint(g);
					
	    		}

	    		// A boss in the first slot is drawn as a larger icon, placed further right when no
	    		// wave counter is shown; a boss in either slot ends the preview, so nothing
	    		// follows it.
	    		if (headType >= 20) {
	    			if (i != 1) {
		    			headType -= 20;
		    			waveBoss.setFrame(headType);
		    			if (EnemyWaves._waveCount - EnemyWaves._currentWave - 1 > 0) {
			    			waveBoss.setPosition(GameLogic.width * 37 / 100, GameLogic.height - waveHeads.getHeight() / 2 - (iconsUI.getHeight() * 5) / 6);
		    			} else {
			    			waveBoss.setPosition(GameLogic.width / 2 - (waveBoss.getWidth() << 2) / 6, GameLogic.height - waveHeads.getHeight() / 2 - (iconsUI.getHeight() * 5) / 6);
		    			}
		    			waveBoss.paint(g);
	    			}
		    		break;
	    		}
        	}

            separator.setPosition(GameLogic.width * 68 / 100, GameLogic.height - separator.getHeight() / 2 - (iconsUI.getHeight() * 5) / 6);
			separator.paint(g);

            iconsUI.setFrame(2);
            iconsUI.setPosition(GameLogic.width * 72 / 100, GameLogic.height - (iconsUI.getHeight() << 2) / 3);
	        
	        iconsUI.paint(g);
            
    		g.setColor(GameLogic.GAME_UI_TEXT_COLOR);
            
    		GameLogic._gNumbers.drawNumber(g, _money, GameLogic.width * 90 / 100, GameLogic.height - (iconsUI.getHeight() * 5) / 6, Graphics.HCENTER | Graphics.VCENTER);

			// Each edge marker shows its count; the top one sits beside the health strip and is
			// rotated, the bottom one sits above the status bar, and the side ones sit at two
			// thirds of the screen height, the right one mirrored.
			markerNumberOffsetX = (marker.getWidth() / 2);
			markerNumberOffsetY = marker.getHeight() / 2 - 2;
			
    		if (markerTop > 0) {
    			marker.setTransform(Sprite.TRANS_ROT180);
        		marker.setPosition(castleResist.getWidth() - marker.getWidth() / 4, castleResist.getHeight() / 2 - marker.getHeight() / 2 + potions.getHeight() + 2);
        		marker.paint(g);
        		GameLogic._gNumbers.drawNumber(g, markerTop, castleResist.getWidth() - marker.getWidth() / 4 + markerNumberOffsetX,
        				castleResist.getHeight() / 2 + potions.getHeight() + marker.getHeight() / 10, Graphics.HCENTER | Graphics.VCENTER);
    		}
    		
    		if (markerBottom > 0) {
    			marker.setTransform(Sprite.TRANS_NONE);
        		marker.setPosition(GameLogic.halfWidth - marker.getWidth() / 2, GameLogic.height - marker.getHeight() - pasekUI.getHeight());
        		marker.paint(g);
        		GameLogic._gNumbers.drawNumber(g, markerBottom, GameLogic.halfWidth - marker.getWidth() / 2 + markerNumberOffsetX,
        				GameLogic.height - marker.getHeight() - pasekUI.getHeight() + markerNumberOffsetY, Graphics.HCENTER | Graphics.VCENTER);
    		}
    		
    		if (markerLeft > 0) {
    			marker.setTransform(Sprite.TRANS_NONE);
        		marker.setPosition(0, (GameLogic.height * 2) / 3 - marker.getHeight() / 2);
        		marker.paint(g);
        		GameLogic._gNumbers.drawNumber(g, markerLeft, 0 + markerNumberOffsetX,
        				(GameLogic.height * 2) / 3 - marker.getHeight() / 2 + markerNumberOffsetY, Graphics.HCENTER | Graphics.VCENTER);
    		}
    		
    		if (markerRight > 0) {
    			marker.setTransform(Sprite.TRANS_MIRROR);
        		marker.setPosition(GameLogic.width - marker.getWidth(), (GameLogic.height * 2) / 3 - marker.getHeight() / 2);
        		marker.paint(g);
        		GameLogic._gNumbers.drawNumber(g, markerRight, GameLogic.width - marker.getWidth() + markerNumberOffsetX,
        				(GameLogic.height * 2) / 3 - marker.getHeight() / 2 + markerNumberOffsetY, Graphics.HCENTER | Graphics.VCENTER);
    		}
        }

		g.setFont(GameLogic.getSystemFont());
	}

	/**
	 * Paints one frame. Either the summary screen, with its optional text window, or the map:
	 * floor, objects, shadows, castle, units, particles, HUD, menus and tutorial. It also decides
	 * whether the status bar shows, applies a deferred text rebuild, and runs the tutorial's
	 * per-step cursor and castle setup.
	 */
	public final void draw(final Graphics g) {

		// The status bar hides whenever a menu, placement, pause outside the tutorial, the first
		// two tutorial steps or a text window is active.
		if (_showUnitSelectionMenu
				|| _showUnitUpgradeMenu
		 		|| _placeUnit || (_pause && !tutorial.isGameTutorial())
		 		|| (tutorial.isGameTutorial() && tutorial.getCurrTutorialIndex() < 2)
		 		|| _showTextWindow
		 		) {
			_showUiBar = false;
		} else {
    		_showUiBar = true;
		}
		
		// Applies the text rebuild that the static endSummary requested.
		if (forceUpdateText) {
			updateText();
			forceUpdateText = false;
		}
		
		// Summary screen: a gradient, the framed paper, then either the text window or the score
		// table; MARGIN is 10 here and is restored to 6 before both returns.
		if (_showSummary) {
			MARGIN = 10;
			GameLogic.drawDoubleGradient(g, 0xFF55F4EE, 0xFFF3E5A5, 0xFFB2D23E, MainLogic.height);

	        framedPaper.drawMenuFramedPaper(g);
	        
	        int yDrawn = framedPaper.getPaperY() - GameLogic._gNumbers.numbersSprite.getHeight();
	        
	        // On screens 480 pixels tall or less the table starts at the top instead of above the
	        // paper.
	        if (GameLogic.height <= 480) {
	        	yDrawn = 0;
	        }
	        
	        g.setFont(GameLogic.getSystemFont());

	        if (_textWindowState == 361
                	|| _textWindowState == 362
                	|| _textWindowState == 360
                	|| _textWindowState == 356
                	) {
		        tutorial.drawGuideManSprites(g);
		    }
	        
			if (_showTextWindow) {
				drawTextWindow(g);
				
				// Windows other than payment results, waiting, finish and reward windows show the
				// confirm icon in the corner.
				if (_textWindowState != 290
					&& _textWindowState != 289
					&& _textWindowState != 361
                	&& _textWindowState != 362
					&& _textWindowState != 360
	            	&& _textWindowState != 356
	            	&& _textWindowState != 296) {
		            GameLogic.icons.setFrame(1);
	                GameLogic.icons.setPosition(GameLogic.width - GameLogic.icons.getWidth(), GameLogic.height - GameLogic.icons.getHeight());
	                GameLogic.icons.paint(g);
				}

				MARGIN = 6;
				return;
			}

		    g.setColor(GameLogic.GAME_BROWN_TEXT_COLOR);
		                
			if (_mode == 1) {
		        gameLogic.getFontWrapper().drawString(g, MainLogic.strings[273], GameLogic.halfWidth, yDrawn + GameLogic._gNumbers.numbersSprite.getHeight(), Graphics.TOP | Graphics.HCENTER);

	            g.drawString(MainLogic.strings[274] + " " + (EnemyWaves._currentWave + 1),
	            		GameLogic.halfWidth, yDrawn + GameLogic._gNumbers.numbersSprite.getHeight() * 2 + MARGIN, Graphics.TOP | Graphics.HCENTER);

			} else {

				if (_showSummary) {
			        if (playerWon) {
			           gameLogic.getFontWrapper().drawString(g, MainLogic.strings[164], GameLogic.halfWidth, yDrawn + GameLogic._gNumbers.numbersSprite.getHeight(), Graphics.TOP | Graphics.HCENTER);
			        }
				
			        if (playerLost) {
			           gameLogic.getFontWrapper().drawString(g, MainLogic.strings[165], GameLogic.halfWidth, yDrawn + GameLogic._gNumbers.numbersSprite.getHeight(), Graphics.TOP | Graphics.HCENTER);
			        }
				}

	            g.drawString(MainLogic.strings[271] + " " + (_level + 1),
	            		GameLogic.halfWidth, yDrawn + GameLogic._gNumbers.numbersSprite.getHeight() * 2 + MARGIN, Graphics.TOP | Graphics.HCENTER);
			}

            // The table rows are ySpace apart from row 3: time, money, castle health, kills,
            // units, achievements, gems and points, with shaded bands on rows 3, 5, 7, 9 and 10.
            xDrawn = framedPaper.getPaperX() + framedPaper.getWidePaperWidth() / 8;
            ySpace = GameLogic._gNumbers.numbersSprite.getHeight() + (MARGIN * 8) / 10;
            yDrawn += - 3;

            g.setColor(GameLogic.GAME_SUMMARY_LINE_COLOR);
	        g.drawLine(xDrawn, 3 * ySpace - 3 + yDrawn, xDrawn + framedPaper.getWidePaperWidth() * 6 / 8, 3 * ySpace - 3 + yDrawn);
            
            g.setColor(GameLogic.GAME_SUMMARY_DARK_BG_COLOR);
	        g.fillRect(xDrawn, 3 * ySpace + yDrawn, framedPaper.getWidePaperWidth() * 6 / 8, ySpace);
	        g.fillRect(xDrawn, 5 * ySpace + yDrawn, framedPaper.getWidePaperWidth() * 6 / 8, ySpace);
	        g.fillRect(xDrawn, 7 * ySpace + yDrawn, framedPaper.getWidePaperWidth() * 6 / 8, ySpace);

            g.setColor(GameLogic.GAME_SUMMARY_GEMS_BG_COLOR);
    	    g.fillRect(xDrawn, 9 * ySpace + yDrawn, framedPaper.getWidePaperWidth() * 6 / 8, ySpace - 1);

            g.setColor(GameLogic.GAME_SUMMARY_BLUE_COLOR);
    	    g.fillRect(xDrawn, 10 * ySpace + yDrawn, framedPaper.getWidePaperWidth() * 6 / 8, ySpace - 1);

            xDrawn = framedPaper.getPaperX() + framedPaper.getWidePaperWidth() / 8 + MARGIN / 2 + iconsUI.getWidth() / 2 - 2;

            summaryIcons.setFrame(0);
            summaryIcons.setPosition(xDrawn - summaryIcons.getWidth() / 2, 3 * ySpace + yDrawn);
            summaryIcons.paint(g);
                    
            iconsUI.setFrame(2);
            iconsUI.setPosition(xDrawn - iconsUI.getWidth() / 2, 4 * ySpace + yDrawn);
	        iconsUI.paint(g);
            
            icoCastle.setFrame(0);
            icoCastle.setPosition(xDrawn - icoCastle.getWidth() / 2, 5 * ySpace + 1 + yDrawn);
            icoCastle.paint(g);
            
            summaryIcons.setFrame(1);
            summaryIcons.setPosition(xDrawn - summaryIcons.getWidth() / 2, 6 * ySpace + yDrawn);
            summaryIcons.paint(g);
            
            summaryIcons.setFrame(2);
            summaryIcons.setPosition(xDrawn - summaryIcons.getWidth() / 2, 7 * ySpace + yDrawn);
            summaryIcons.paint(g);
            
            summaryIcons.setFrame(3);
            summaryIcons.setPosition(xDrawn - summaryIcons.getWidth() / 2, 8 * ySpace + yDrawn);
            summaryIcons.paint(g);
            
            icoCrystal.setFrame(0);
            icoCrystal.setPosition(xDrawn - icoCrystal.getWidth() / 2 + 1, 9 * ySpace + icoCrystal.getHeight() / 4 + yDrawn);
            icoCrystal.paint(g);
            
            summaryIcons.setFrame(4);
            summaryIcons.setPosition(xDrawn - summaryIcons.getWidth() / 2, 10 * ySpace - 1 + yDrawn);
            summaryIcons.paint(g);
            
            xDrawn = framedPaper.getPaperX() + framedPaper.getWidePaperWidth() * 7 / 8 - MARGIN / 2;

            // Time prints as minutes and two second digits: 125000 ms gives 2, then 5 / 10 = 0 and
            // 5 % 10 = 5, so "2:05".
            GameLogic._gNumbers.drawNumber(g, _time / 60000 + ":" + (_time / 1000 % 60) / 10 + "" + (_time / 1000) % 10, xDrawn, (ySpace - GameLogic._gNumbers.numbersSprite.getHeight()) / 2 + 3 * ySpace + yDrawn, Graphics.TOP | Graphics.RIGHT);

            GameLogic._gNumbers.drawNumber(g, _money, xDrawn, (ySpace - GameLogic._gNumbers.numbersSprite.getHeight()) / 2 + 4 * ySpace + yDrawn, Graphics.TOP | Graphics.RIGHT);
            
            // Remaining castle health as a percentage: 45 of 60 hit points prints 75%.
            GameLogic._gNumbers.drawNumber(g, myCastle._castleHp * 100 / myCastle._castleHpFull + "%", xDrawn, (ySpace - GameLogic._gNumbers.numbersSprite.getHeight()) / 2
        		    + 5 * ySpace + yDrawn, Graphics.TOP | Graphics.RIGHT);

            GameLogic._gNumbers.drawNumber(g, enemiesKilled, xDrawn, (ySpace - GameLogic._gNumbers.numbersSprite.getHeight()) / 2 + 6 * ySpace + yDrawn, Graphics.TOP | Graphics.RIGHT);

            GameLogic._gNumbers.drawNumber(g, unitsCreated, xDrawn, (ySpace - GameLogic._gNumbers.numbersSprite.getHeight()) / 2 + 7 * ySpace + yDrawn, Graphics.TOP | Graphics.RIGHT);
            
            GameLogic._gNumbers.drawNumber(g, GameLogic.achivementStats.achivementsOnLevel, xDrawn, (ySpace - GameLogic._gNumbers.numbersSprite.getHeight()) / 2 + 8 * ySpace + yDrawn, Graphics.TOP | Graphics.RIGHT);
            
            GameLogic._gNumbersWhite.drawNumber(g, "+" + gems, xDrawn, (ySpace - GameLogic._gNumbers.numbersSprite.getHeight()) / 2 + 9 * ySpace + yDrawn, Graphics.TOP | Graphics.RIGHT);

            GameLogic._gNumbersWhite.drawNumber(g, points, xDrawn, (ySpace - GameLogic._gNumbers.numbersSprite.getHeight()) / 2 + 10 * ySpace + yDrawn, Graphics.TOP | Graphics.RIGHT);

            GameLogic.icons.setFrame(0);
            GameLogic.icons.setPosition(1, GameLogic.height - GameLogic.icons.getHeight() - 1);
            GameLogic.icons.paint(g);

	        GameLogic.icons.setFrame(3);
            GameLogic.icons.setPosition(GameLogic.width - GameLogic.icons.getWidth(), GameLogic.height - GameLogic.icons.getHeight());
            GameLogic.icons.paint(g);

			MARGIN = 6;
			return;
        }

		// Drawing order gives the depth: floor and floor objects, shadows, then the castle,
		// defenders, land enemies, objects and portals, the pipeline, the blinking unit being
		// placed, air enemies above them, the pipeline again, and particles on top.
		drawFloorTiles(g);
		objectsGroup.drawFloorObjects(g);

		defenderGroup.drawShadows(g);
		enemyWaves.drawShadows(g);

		myCastle.draw(g);
		defenderGroup.draw();
		enemyWaves.drawLandUnits();
		objectsGroup.draw();
		portalGroup.draw();
        unitPipeline.draw(g);

        if (_placeUnit) {
        	if (blink < 4) {
        		defender.draw(g);
        	}
            blink++;
            blink %= 8;
        }
        
		enemyWaves.drawAirUnits();
		
        unitPipeline.draw(g);

        particleGroup.draw(g);
        
        drawMenuBar(g);

        if (_showUnitSelectionMenu) {
            drawUnitSelectionMenu(g);
        } else if (_showUnitUpgradeMenu) {
		    drawUnitUpgradeMenu(g);
        }
        
        if (_showUiBar && !_showTutorial) {
            GameLogic.achivementStats.draw(g);
        }
        
	    if (tutorial.isGameTutorial()) {
	        if (!tutorial.isTutorialHandling()) {

                // Tutorial step 2 puts the cursor beside the castle and marks it hit so the health
                // bar flashes; step 3 clears that and moves the cursor to the lower middle. Each
                // step is set up once, until the tutorial clears its handling flag.
                if (tutorial.getCurrTutorialIndex() == 2) {
                    // show castle hit
                	selectedTileX = myCastle._castleTileX + 1;
                	selectedTileY = myCastle._castleTileY;
                                        
                    myCastle._castleHit = true;
                                        
                } else if (tutorial.getCurrTutorialIndex() == 3) {
                    myCastle._castleHit = false;
                    
                    selectedTileX = GameTemplate.levelWidth / 2 - 1;
                    selectedTileY = GameTemplate.levelHeight - 4;
                }

                tutorial.setTutorialHandling(true);
            }

			tutorial.draw(g);
            
        } else if (!tutorial.isTutorialHandling()) {
        	// After the tutorial ends this runs once and releases the pause, the tutorial flag and
        	// the carousel it may have left open.
        	tutorial.setTutorialHandling(true);
        	
    		_pause = false;
    		_showTutorial = false;
    		_showUnitSelectionMenu = false;
        }
	}

	/**
	 * A pause request always applies. An unpause is ignored only when the game is already paused,
	 * the system state is 2, and a menu, placement, text window, tutorial or game sub-state 72 is
	 * active, so those stay frozen.
	 */
	public final void pauseGame(final boolean pause) {
        if (pause || !_pause || GameLogic.getSystemState() != 2 || !(_showUnitSelectionMenu || _showUnitUpgradeMenu
        		|| _placeUnit || _showTextWindow || GameLogic.getGameSubState() == 72
        		|| _showTutorial)) {
            _pause = pause;
        }
    }

	public final void save(final int slot) {
		// The slot number is passed as both arguments.
		_data.save(slot, slot);
	}

	public static int getIter() {
		return _iter;
	}

	/**
	 * One game tick. While unpaused, placing or in the tutorial, and outside the summary, the view
	 * eases toward the cursor tile. While unpaused it then advances the world, decides a win or
	 * loss, and opens the summary 16 ticks after the outcome once no achievement time is left. At
	 * that moment it computes points and gems, saves highscores and unlocks campaigns and world
	 * map progress.
	 */
	public final void think() {
        int destX;
        int destY;

        if (!_pause || _placeUnit || _showTutorial) {
        	if (!_showSummary) {
        		// scroll the view towards the selected tile
	        	destX = -(selectedTileX * 28 - selectedTileY * 13) + GameLogic.halfWidth - 14;
	        	destY = -(selectedTileY * 26) + (GameLogic.height * 3) / 5 - 13;
	            // Clamps keep the view inside the map: y stops at 129 at the top and where the
	            // last row clears the status bar at the bottom, and x follows each row's 13 pixel
	            // shift.
	            if (destY > 129) {
	                destY = 129;
	            }
	        	if (destY < -26 * levelHeight - (pasekUI.getHeight() << 2) / 5 + GameLogic.height - 1) {
	        		destY = -26 * levelHeight - (pasekUI.getHeight() << 2) / 5 + GameLogic.height - 1;
	            }
	
	
	            if (destX > selectedTileY * 13) {
	                destX = selectedTileY * 13;
	            }
	            if (destX < selectedTileY * 13 - 13 - 28 * levelWidth + GameLogic.width) {
	                destX = selectedTileY * 13 - 13 - 28 * levelWidth + GameLogic.width;
	            }
	
				int verticalSlowdown;
				// Vertical easing moves half the remaining distance but at most 13 pixels a tick:
				// 100 pixels away moves 13, 10 away moves 5. A 1 pixel gap halves to 0, which is
				// why the check below allows 1 pixel.
				if (viewY < destY) {
					if ((destY - viewY) / 2 > 13) {
						viewY += 13;
					} else {
						viewY = viewY + (destY - viewY) / 2;
					}
				}
				if (viewY > destY) {
					if ((destY - viewY) / 2 < -13) {
						viewY -= 13;
					} else {
						viewY += (destY - viewY) / 2;
					}
				}
				// horizontal scrolling is slower while still moving vertically
				verticalSlowdown = 1;
				if (viewY > destY + 1 || viewY < destY - 1) {
					verticalSlowdown = 2;
				}

				if (viewX < destX) {
					if ((destX - viewX) / 2 > 14 / verticalSlowdown) {
						viewX += 14 / verticalSlowdown;
					} else {
						viewX += (destX - viewX) / 2;
					}
				}
				if (viewX > destX) {
					if ((destX - viewX) / 2 < -14 / verticalSlowdown) {
						viewX -= 14 / verticalSlowdown;
					} else {
						viewX += (destX - viewX) / 2;
					}
				}
        	}
		}

	    if (!_pause) {
	    	if (!_showSummary) {
				if (_mode == 1) {
					// Survival mode runs its own wave driver before the regular world update.
					survival.think();
				}
				
	            defenderGroup.think();
	        	myCastle.think();
	            enemyWaves.think();
	    		particleGroup.think();
	
	            // A win is checked before a loss, so a level won and lost in the same tick counts
	            // as won; _showShopCounter counts each loss.
	            if (!playerWon && enemyWaves.playerWon()) {
	            	playerWon = true;
	            } else 	if (!playerLost && myCastle._castleHp <= 0) {
	               playerLost = true;
	               _showShopCounter++;
	            }
	
	            if (GameLogic.achivementStats.getTimeLeft() <= 0 && (playerWon || playerLost)) {
	               	endCountdown++;
	               	if (endCountdown == 16 * endCountdownTime && !_showSummary) {
	            	   _showSummary = true;

	            	   GameLogic.achivementStats.saveRms();
	            	   if (_mode == 0) {
			           		// Campaign score: for example 80 of 100 health gives 800, 20 kills
			           		// 200, 1 achievement 100 and 5 units 250; 300 money in theme 15 adds
			           		// 1500 / 3 = 500; 120 seconds adds (300 - 120) * 5 / 3 = 300; and
			           		// winning level index 2 adds 300, so 2450 in total.
			           		points = (myCastle._castleHp * 1000) / myCastle._castleHpFull + (enemiesKilled) * 10 + (GameLogic.achivementStats.achivementsOnLevel) * 100 + (unitsCreated) * 50;
			           		points += ((_money) * 5) / (4 - (_theme + 1 - 15));
			           		points += (Math.max(300 - _time / 1000, 0)) * 5 / 3;
	
	            	   		if (playerWon) {
	            	   			points += ((_level + 1) * 100);
	            	   		}

	            	   } else {
	            		   // Survival score: wave 12 gives 1200, 600 seconds 1200, 10 units 500
	            		   // and 100 money 500, so 3400.
	            		   points = EnemyWaves._currentWave * 100 + ((_time * 2) / 1000) + (unitsCreated) * 50 + (_money) * 5;
	            	   }

	            	   // At difficulty 1 the 2450 campaign example becomes 2450 * 120 / 100 =
	            	   // 2940.
	            	   points = points * difficultyMultiplyer / 100;
	            	   
	            	   if (_mode == 0) {
	            		   if (playerWon) {
	            			   gemsReward = 0;
	            			   // Unlike getGemsAdded, each tier the difficulty reaches adds to the
	            			   // total: level 3 at difficulty 2 with saved value 0 gets 4 + 5 + 6
	            			   // = 15, and no match falls back to the second-time table.
	            			   if (_difficulty >= 0 && GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 0) {
	            				   gemsReward += gemlevelsWinEasy[_level / 7];
	            			   }
	            			   if (_difficulty > 0 && (GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 0
	            					   || GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 3)) {
	            				   gemsReward += gemlevelsWinNormal[_level / 7];
	            			   }
	            			   if (_difficulty >= 2 && (GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 0
	            					   || GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 3
	            					   || GameLogic.worldMap.getCastlesDifficultyLevels()[_level] == 2)) {
	            				   gemsReward += gemlevelsWinHard[_level / 7];
	            			   }
	            			   if (gemsReward == 0) {
	            				   gemsReward += gemlevelsWinSecondTime[_level / 7];
	            			   }
	            			   gems = gemsReward;
	            		   } else {
	            			   gems = gemlevelsLose[_level / 7];
	            		   }
	            	   } else {
	            		   // Survival pays one gem per 10 waves reached, capped at 5.
	            		   gems = EnemyWaves._currentWave / 10;
	            		   if (gems > 5) {
	            			   gems = 5;
	            		   }
	            	   }
	            	   SecretGems.grantGemsAsReward(gems);
	            	   if (_mode == 0) {
	            		   gameLogic.getHighscores().saveCampaignPointsToRMS(_level, points);
	            	   } else {
	            		   gameLogic.getHighscores().saveSurvivalPointsToRMS(points);
	            	   }

	            	   if (playerWon) {
		            	   // Winning level index 6 or 13 unlocks the next campaign, and the world
		            	   // map records the win with 3, 2 or 1 for difficulty 0, 1 or higher.
		            	   if (_level == 6) {
		            		   SecretItemsManager.getInstance().getCampaigns()[0].grantCampaignAsReward();
		            	   } else if (_level == 13) {
		            		   SecretItemsManager.getInstance().getCampaigns()[1].grantCampaignAsReward();

		            	   }
		            	   if (_difficulty == 0)	{
		            		   GameLogic.worldMap.winLevel(_level, 3);
		            	   } else if (_difficulty == 1) {
		            		   GameLogic.worldMap.winLevel(_level, 2);
		            	   } else {
		            		   GameLogic.worldMap.winLevel(_level, 1);
		            	   } 
	            	   }
	            	}
	            }
	
	            // Achievements are tested every 16 ticks, and on every tick once the level is
	            // decided.
	            if (_iter % 16 == 0 || (playerWon || playerLost)) {
	               	GameLogic.achivementStats.testAchivments();
	            }
	                
	            _iter++;

	            // 62 ms per tick makes 16 ticks add 992 ms, close to one second of the summary
	            // clock.
	            _time += 62;
			}
	    }
	}

	public static void resetMarkers() {
		markerTop = 0;
		markerBottom = 0;
		markerLeft = 0;
		markerRight = 0;
	}
	
    /**
     * Resets per-level state: counters, menus, cursor, throttles, markers, the world groups and
     * achievement count. It also disposes the framed paper sprites, so framedPaper must already
     * exist; init creates it first and reloads the sprites after calling this.
     */
    public static void clear() {
    	_showUiBar = true;
		_iter = 0;
        _time = 0;
		_finished = false;
        enemiesKilled = 0;
        unitsCreated = 0;
        endCountdown = 0;
        _placeUnit = false;
        _showUnitSelectionMenu = false;
        _showUnitUpgradeMenu = false;
        selectedTileX = 1;
        // Start tile is a placeholder; init moves the cursor to the map's lower middle once the
        // stage is loaded.
        selectedTileY = myCastle._castleTileY;
        // A fresh scratch defender for the menu previews, never placed on the map.
        defenderStats = new Defender(0, 0, 0, false);
        keySlowdown = 0;
        badCursorCountdown = 0;
        resetMarkers();
        DefenderGroup.clear();
        enemyWaves.clear();
        ObjectsGroup.clear();
        PortalGroup.clear();
        UnitPipeline.clear();
        ParticleGroup.clear();
        GameLogic.achivementStats.achivementsOnLevel = 0;
        framedPaper.disposeSprites();
        _showTextWindow = false;
        _textWindowState = 0;
    }


	/**
	 * Releases the images of every theme other than the given one: each of themes 15, 16 and 17
	 * has its own list, and any other value releases all three. The theme sprite fields are nulled
	 * when the theme is 0 or differs from the one last loaded.
	 */
	public static void disposeThemeGfx(final int theme) {
		
		if (theme != 15) {
			GameLogic.disposeImage(197);		
			GameLogic.disposeImage(158);
			GameLogic.disposeImage(147);		
			GameLogic.disposeImage(213);		
			GameLogic.disposeImage(167);
			GameLogic.disposeImage(202);		
			GameLogic.disposeImage(214);
			GameLogic.disposeImage(204);
			GameLogic.disposeImage(185);			
			GameLogic.disposeImage(234);
			GameLogic.disposeImage(241);
			GameLogic.disposeImage(237);
			GameLogic.disposeImage(247);			
			GameLogic.disposeImage(246);
			GameLogic.disposeImage(248);
			GameLogic.disposeImage(251);
		}
		
		if (theme != 16) {
			GameLogic.disposeImage(199);		
			GameLogic.disposeImage(160);
			GameLogic.disposeImage(145);		
			GameLogic.disposeImage(212);		
			GameLogic.disposeImage(170);
			GameLogic.disposeImage(191);		
			GameLogic.disposeImage(206);
			GameLogic.disposeImage(195);		
			GameLogic.disposeImage(196);		
			GameLogic.disposeImage(229);
			GameLogic.disposeImage(207);
			GameLogic.disposeImage(237);
			GameLogic.disposeImage(247);
			GameLogic.disposeImage(246);
			GameLogic.disposeImage(248);
			GameLogic.disposeImage(253);
		}
		
		if (theme != 17) {
			GameLogic.disposeImage(198);		
			GameLogic.disposeImage(159);
			GameLogic.disposeImage(146);		
			GameLogic.disposeImage(211);		
			GameLogic.disposeImage(166);
			GameLogic.disposeImage(208);		
			GameLogic.disposeImage(217);
			GameLogic.disposeImage(228);
			GameLogic.disposeImage(178);			
			GameLogic.disposeImage(231);
			GameLogic.disposeImage(215);
			GameLogic.disposeImage(245);
			GameLogic.disposeImage(233);			
			GameLogic.disposeImage(242);
			GameLogic.disposeImage(235);
			GameLogic.disposeImage(252);
		}
		
		
		if (theme == 0 || loadedTheme != theme) {
			floorTile = null;
			roadTile = null;
			castle = null;
			castleFlag = null;
			shadow = null;
			for (int j = 0; j < 11; j++) {
				objects[j] = null;
			}
		}
	}

	/**
	 * Loads the floor, road, castle, flag, decoration and shadow sprites of theme 15, 16 or 17,
	 * releasing the others first; theme 17 also loads the bubble animation. Each theme reports 20
	 * progress units in two steps.
	 */
	public static void loadThemeGfx(final int theme) {

		disposeThemeGfx(theme);

		// Stored after disposeThemeGfx, so that call compares the request with the previously
		// loaded theme.
		loadedTheme = theme;

		if (theme == 15) {
			floorTile = GameLogic.loadSprite(197);
			roadTile = GameLogic.loadSprite(158);
			castle = GameLogic.loadSprite(147);
			castleFlag = GameLogic.loadSprite(213);
			GameLogic.incProgress(10);

			objects[0] = GameLogic.loadSprite(167);
			objects[1] = GameLogic.loadSprite(202);
			objects[2] = GameLogic.loadSprite(214);
			objects[3] = GameLogic.loadSprite(204);
			objects[4] = GameLogic.loadSprite(185);
			objects[5] = GameLogic.loadSprite(234);
			objects[6] = GameLogic.loadSprite(241);
			objects[7] = GameLogic.loadSprite(237);
			objects[8] = GameLogic.loadSprite(247);
			objects[9] = GameLogic.loadSprite(246);
			objects[10] = GameLogic.loadSprite(248);
			shadow = GameLogic.loadSprite(251);
			GameLogic.incProgress(10);

		} else if (theme == 16) {
			floorTile = GameLogic.loadSprite(199);
			roadTile = GameLogic.loadSprite(160);
			castle = GameLogic.loadSprite(145);
			castleFlag = GameLogic.loadSprite(212);
			GameLogic.incProgress(10);

			objects[0] = GameLogic.loadSprite(170);
			objects[1] = GameLogic.loadSprite(191);
			objects[2] = GameLogic.loadSprite(206);
			objects[3] = GameLogic.loadSprite(195);
			objects[4] = GameLogic.loadSprite(196);
			objects[5] = GameLogic.loadSprite(229);
			objects[6] = GameLogic.loadSprite(207);
			objects[7] = GameLogic.loadSprite(237);
			objects[8] = GameLogic.loadSprite(247);
			objects[9] = GameLogic.loadSprite(246);
			objects[10] = GameLogic.loadSprite(248);
			shadow = GameLogic.loadSprite(253);
			GameLogic.incProgress(10);

		} else if (theme == 17) {
			floorTile = GameLogic.loadSprite(198);
			roadTile = GameLogic.loadSprite(159);
			castle = GameLogic.loadSprite(146);
			castleFlag = GameLogic.loadSprite(211);
			GameLogic.incProgress(10);

			objects[0] = GameLogic.loadSprite(166);
			objects[1] = GameLogic.loadSprite(208);
			objects[2] = GameLogic.loadSprite(217);
			objects[3] = GameLogic.loadSprite(228);
			objects[4] = GameLogic.loadSprite(178);
			objects[5] = GameLogic.loadSprite(231);
			objects[6] = GameLogic.loadSprite(215);
			objects[7] = GameLogic.loadSprite(245);
			objects[8] = GameLogic.loadSprite(233);
			objects[9] = GameLogic.loadSprite(242);
            objects[10] = GameLogic.loadSprite(235);
			shadow = GameLogic.loadSprite(252);
            bubblesAnim = GameLogic.loadSprite(243);
			GameLogic.incProgress(10);

		}
	}

	public static int getLevel() {
		return _level;
	}

    public static int getGameMode() {
        return _mode;
    }

    public static int getDifficulty() {
        return _difficulty;
    }

    /**
     * Starts a level: logs it, prepares containers and the framed paper, sets pause from the
     * tutorial, initialises the castle, resets state through clear, loads the stage for the mode,
     * places the cursor and view, grants rewards, and may open an elixir or reward prompt. clear
     * must come before framedPaper.loadSprites because it disposes them.
     */
    public final void init(final int mode, final int level, final int difficulty) {
		_mode = mode;
        _level = level;
        _difficulty = difficulty;

		// wrapper
		if (_mode == 0) {
			// Logged game code is mode * 3 + difficulty (campaign hard gives 2, survival normal
			// gives 4); campaign levels log as 1-based, survival as level + 20.
			WrapperController.logStartedGame(_mode * 3 + _difficulty, _level + 1);
		} else {
			WrapperController.logStartedGame(_mode * 3 + _difficulty, _level + 20);
		}

		if (text == null) {
			text = new Container(MainLogic.width, MainLogic.height, 129);

			FramedPaper.setContainerParams(text);
		}

		if (header == null) {
			header = new Container(MainLogic.width, MainLogic.height, 129);
		}

		if (framedPaper == null) {
			framedPaper = new FramedPaper();

			FramedPaper.setContainerParams(text);
		}

		// The tutorial starts paused; other games start running.
		if (tutorial.isGameTutorial()) {
			_pause = true;
			_showTutorial = true;

			tutorial.initGameTutorial();

		} else {
			_pause = false;
		}

		SecretItemsManager instance = SecretItemsManager.getInstance();
		SecretCastleDefender activeGate = instance.getActiveGate();

		if (activeGate != null) {
	        // The castle gets the active dragon and the active gate's power, or 0 power without a
	        // gate.
	        myCastle.init(instance.getActiveDragon(), activeGate.getPower());
		} else {
	        myCastle.init(instance.getActiveDragon(), 0);
		}

		playerWon = false;
		playerLost = false;

	    _goToShop = false;
	    _gameRestart = false;

	    _showFinishGame = 0;

	    clear();
	    
        framedPaper.loadSprites();
        framedPaper.setFramePosition((GameLogic.width - framedPaper.getWideFrameWidth()) / 2, framedPaper.getY());
        if (GameLogic.height > 480) {
            framedPaper.setFramePosition((GameLogic.width - framedPaper.getWideFrameWidth()) / 2, (GameLogic.height - framedPaper.getMenuFrameHeight()) / 2);
        }

	    // Score multiplier: difficulty 0 gives 100 percent, 1 gives 120, and any other value 150.
	    if (_difficulty == 0) {
	    	difficultyMultiplyer = 100;
	    } else if (_difficulty == 1) {
	    	difficultyMultiplyer = 120;
	    } else {
	    	difficultyMultiplyer = 150;
	    }
	    
		if (_mode == 0) {

	    	_elixirsActive = true;

	    	// Campaign levels 1 to 7 load with theme 15, 8 to 14 with 16, and 15 to 21 with 17,
	    	// from map files numbered by the 1-based level; anything else loads the fallback map
	    	// and sets 500 money.
	    	if (level + 1 > 0 && level + 1 <= 7) {
				StageReader.loadStage("/com/lannolor/fantasydefense/map" + (level + 1) + ".m", 15);
			} else if (level + 1 >= 8 && level + 1 <= 14) {
	        	StageReader.loadStage("/com/lannolor/fantasydefense/map" + (level + 1) + ".m", 16);
	    	} else if (level + 1 >= 15 && level + 1 <= 21) {
	        	StageReader.loadStage("/com/lannolor/fantasydefense/map" + (level + 1) + ".m", 17);
	    	} else {
				StageReader.loadStage("/com/lannolor/fantasydefense/theme3.m", -1);
				_money = 500;
	    	}
			
		} else if (_mode == 1) {

			// cycle through the survival maps
			if (_survivalLevel == 1) {
				_survivalLevel = 2;
			} else if (_survivalLevel == 2) {
				_survivalLevel = 3;
			} else {
				_survivalLevel = 1;
			}
			
			// Only levels 15, 16 and 17 load a survival map, each in the matching theme; the
			// survival driver then queues its starting waves.
			if (level == 15) {
				StageReader.loadStage("/com/lannolor/fantasydefense/survival" + _survivalLevel + ".m", 15);
			} else if (level == 16) {
				StageReader.loadStage("/com/lannolor/fantasydefense/survival" + _survivalLevel + ".m", 16);
			} else if (level == 17) {
				StageReader.loadStage("/com/lannolor/fantasydefense/survival" + _survivalLevel + ".m", 17);
			}
			
			survival.addInitialWaves();
	    	
			_money = 400;
		}

	    // Cursor starts centred four rows from the bottom, clamped to row 0 on maps shorter than
	    // four rows.
	    selectedTileX = levelWidth / 2;
		selectedTileY = levelHeight - 4;

	    if (selectedTileY < 0) {
       	 	selectedTileY = 0;
       	}
	    
	    // The initial view centres the start column; think's easing takes over on the next tick.
	    viewX = -(selectedTileX * 28) + GameLogic.halfWidth - 14;
        viewY = 52;

		// Reset just before the daily reward and cheat grants, so only a grantMoneyAsReward call
		// made during this init leaves it positive.
		_moneyReward = 0;
    
		if (_mode == 0) {
			dailyReward.grantReward();
		}

	    Cheat.getInstance().grantMoney();
	    
	    gameLogic.incGamesPlayed();

	    // Survival with any active elixir opens the 339 prompt over the summary screen, so the
	    // player chooses whether elixirs apply.
	    if (_mode == 1) {
	    	if (Defender.secretElixir == null) {
	    		Defender.secretElixir = SecretItemsManager.getInstance().getElixirs();
	    	}
	    	
	    	boolean elixirActive = false;
	    	
	    	for (int i = 0; i < Defender.secretElixir.length; i++) {
	    		if (Defender.secretElixir[i].isActive()) {
	    			elixirActive = true;
	    		}
	    	}
	    	
	    	if (elixirActive) {
	    		_showSummary = true;
	    		_showTextWindow = true;
	    		_textWindowState = 339;
	    		
	    		updateText();
	    	}
    
		} else if (_moneyReward > 0) {
	    	_showSummary = true;
	    	_showTextWindow = true;
	    	_textWindowState = 356;
	    	
            if (!tutorial.isGameTutorial()) {
            	tutorial.initGuideManSprites();
            }
	    	
	    	updateText();
	    }
	}

	/**
	 * Adds the reward to current money and remembers the amount for the 356 notice in init.
	 */
	public static void grantMoneyAsReward(final int moneyReward) {
		_money += moneyReward;
		_moneyReward = moneyReward;
	}

	public static void setMoneyAmount(final int moneyAmount) {
		_money = moneyAmount;
	}
	
	/**
	 * True once endSummary has closed the summary; clear resets it.
	 */
	public final boolean isLevelFinished() {
		return _finished;
	}

	/**
	 * The quick menu is blocked while placing a unit and after the level is decided.
	 */
	public final boolean canDisplayQuickMenu() {
		return (!_placeUnit && !playerWon && !playerLost);
	}

    /**
     * Draws the shared parchment panel and the caller's container at its inner top-left corner.
     */
    public final void drawQuickMenu(final Graphics g, final Container container) {
    	drawPaper(g);
    	
		container.setPosition(getPaperLeftEdgeX(), GameLogic.height / 50 + paperup.getHeight());
        container.draw(g);
    }

    /**
     * Sizes the quick menu container to the panel's inner area, from the left edge to the right
     * edge plus one edge width, and from under the top roll to the bottom roll.
     */
    public static void setQuickMenuSize(final Container container) {
    	container.setSize(getPaperRightEdgeX() - getPaperLeftEdgeX() + paperedge.getWidth(),
    			getPaperDownY() - GameLogic.height / 50 - paperup.getHeight());
    }
}
