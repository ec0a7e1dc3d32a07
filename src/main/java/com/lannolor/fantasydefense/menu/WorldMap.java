/*
 * Runs the castle-selection world map: three maps of seven castles each (21 in all) plus a fourth
 * page for the shop, browsed left and right, with a menu listing the current map's castles.
 * Per-castle unlock flags and best difficulty values are stored in two arrays and saved to game
 * data slots 7 and 8 as strings with one character per castle. Those arrays drive the row colours
 * and shields in draw and the gating in keyPressed. keyPressed sends input to the first active
 * mode (tutorial, shop animation, unlock question, locked-castle notice) before normal navigation.
 * initSprites must run before draw because it builds the layout that reloadMap and draw use.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Tutorial;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.SecretCampaign;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class WorldMap {
	
	private Sprite world2and3Sprite;
	private Sprite campaign1Sprite;
	private Sprite arrowSprite;
	private Sprite shopSprite;
	private Sprite shieldSprite;
	private Sprite padlockSprite;
	private Sprite castleSprite;
	
	private int fontWrapperVMargin;
	private int fontWrapperY;
	private int lineY;
	
	private GameLogic gameLogic;
	private Tutorial tutorial;
	
	/**
	 * Indexed by global castle index (0..20); true means the castle can be played, so despite the
	 * name a true entry is an unlocked castle.
	 */
	private boolean[] rmsCastlesLocks;
	/**
	 * Best difficulty per castle: 0 means not yet gained, and any other value is the lowest
	 * difficulty it was won on (see gainCastle).
	 */
	private int[] rmsCastlesDifficultyLevels;
	/**
	 * Global index of the first locked castle after the current one, or 21 when none remains;
	 * winLevel relies on it being refreshed by initNextCastleToUnlock before a level starts.
	 */
	private int nextCastleToUnlock;
	
	/**
	 * 0..2 select a castle map; 3 is the shop page, reached by wrapping left or right.
	 */
	private int currMapIndex;
	/**
	 * Row within the current map, 0..6; with currMapIndex it gives the global castle index.
	 */
	private int currMapCastleIndex;
	private boolean shopSelected;
	
	private SecretCampaign[] campaigns;
	
	private boolean stage1Achieved;
	/**
	 * goToShopAnim, stage1Achieved and the start time form a two-stage timer that think advances
	 * and startGoToShopAnim resets.
	 */
	private long goToShopAnimStartTime;
	private boolean goToShopAnim;
	
	private FramedPaper framedPaper;
	/**
	 * Each of these flags opens a modal overlay that draw paints on top and that keyPressed
	 * handles before normal navigation.
	 */
	private boolean unlockingMapQuestion;
	private boolean unlockingMapQuestionNotEnoughGems;
	private boolean lockedCastleInfo;
	private int lockedCastleInfoLine1Y;
	private int lockedCastleInfoCastleStringY;
	private int lockedCastleInfoLine2Y;
	private String lockedCastleInfoCastleString;
	private Sprite worldMapIconsSprite;
	private Sprite crystalIconSprite;
	private Sprite moneyWindowSprite;
	private int questionLine1Y;
	private int questionStringY;
	private int questionLine2Y;
	private String worldMapPrice;
	private Container mapInfoContainer;
	
	/**
	 * Both arrays hold exactly 21 entries, which the RMS load and save code assumes when it walks
	 * the stored strings by index.
	 */
	public WorldMap(GameLogic gameLogic, Tutorial tutorial) {
		this.gameLogic = gameLogic;
		this.tutorial = tutorial;
		currMapIndex = 0;
		currMapCastleIndex = 0;
		shopSelected = false;
		rmsCastlesLocks = new boolean[21];
		rmsCastlesDifficultyLevels = new int[21];
		
		campaigns = SecretItemsManager.getInstance().getCampaigns();
		framedPaper = new FramedPaper();
		mapInfoContainer = new Container(MainLogic.width, MainLogic.height, 129);
		FramedPaper.setContainerParams(mapInfoContainer);
	}

	/**
	 * The tutorial and the unlock question are rebuilt here so that an overlay still open when the
	 * screen is re-entered has its sprites again.
	 */
	public final void initSprites() {
		if (tutorial.isWorldMapTutorial())
			tutorial.initWorldMapTutorial();
		if (unlockingMapQuestion)
			initUnlockingMapQuestionParams();
		
		framedPaper.loadSprites();
		framedPaper.setMenuFramePosition();
		
		world2and3Sprite = GameLogic.loadSprite(3);
		campaign1Sprite = GameLogic.loadSprite(34);
		shopSprite = GameLogic.loadSprite(25);
		arrowSprite = GameLogic.loadSprite(127);
		shieldSprite = GameLogic.loadSprite(87);
		padlockSprite = GameLogic.loadSprite(122);
		
		// The bottoms of the map and shop images line up at paper top plus shop height, and the
		// title and divider are stacked under them with a margin of one eighth of the font height;
		// reloadMap later places the menu below lineY.
		int mapSize = framedPaper.getPaperY() + shopSprite.getHeight();
		world2and3Sprite.setPosition((MainLogic.width-world2and3Sprite.getWidth())/2, mapSize - world2and3Sprite.getHeight());
		campaign1Sprite.setPosition((MainLogic.width-campaign1Sprite.getWidth())/2, mapSize - campaign1Sprite.getHeight());
		shopSprite.setPosition((MainLogic.width-shopSprite.getWidth())/2, mapSize - shopSprite.getHeight());

		fontWrapperVMargin = gameLogic.getFontWrapper().getHeight()/8;
		fontWrapperY = shopSprite.getY() + shopSprite.getHeight() + fontWrapperVMargin;
		lineY = fontWrapperY + gameLogic.getFontWrapper().getHeight() + fontWrapperVMargin;
		reloadMap();
	}
	
	public final void deinitSprites() {
		// Sprites are released only for next sub-states 207 and 217 (217 is the one goToShop
		// enters), but the standard menu geometry is restored on every exit because reloadMap
		// changed it.
		if ((MainLogic.getGameNextSubState() == 207) || (MainLogic.getGameNextSubState() == 217)) {
			disposeSprites();
		}
		gameLogic.getMenu().setRowSpace(GameLogic.getStdMenuRowSpace(gameLogic.getFontWrapper()));
		gameLogic.getMenu().setPosition(gameLogic.getMenu().getX(), GameLogic.getStdMenuY());
		gameLogic.getMenu().setSize(GameLogic.getStdMenuWidth(), GameLogic.getStdMenuHeight());
	}
	
	public final void disposeSprites() {
		framedPaper.disposeSprites();
		MainLogic.disposeImage(3);
		MainLogic.disposeImage(34);
		MainLogic.disposeImage(127);
		MainLogic.disposeImage(25);
		MainLogic.disposeImage(87);
		MainLogic.disposeImage(122);
		world2and3Sprite = null;
		campaign1Sprite = null;
		arrowSprite = null;
		shopSprite = null;
		shieldSprite = null;
		padlockSprite = null;
	}

	public final void draw(Graphics g) {
		gameLogic.getMenu().setTextColors(GameLogic.GAME_BROWN_TEXT_COLOR, GameLogic.GAME_BROWN_TEXT_COLOR);
		gameLogic.drawMenuSpritesWithoutTitle(g);
		

		framedPaper.drawMenuFramedPaper(g);

		// Maps 1 and 2 share one sprite and differ only by frame (1 and 3); the shop page has no
		// padlock because isCurrMapUnlocked treats it as unlocked.
		switch (currMapIndex) {
			case 0:
				campaign1Sprite.paint(g);
				drawPadlock(g, campaign1Sprite);
				break;
			case 1:
				world2and3Sprite.setFrame(1);
				world2and3Sprite.paint(g);
				drawPadlock(g, world2and3Sprite);
				break;
			case 2:
				world2and3Sprite.setFrame(3);
				world2and3Sprite.paint(g);
				drawPadlock(g, world2and3Sprite);
				break;
			case 3:
				shopSprite.paint(g);
				break;
		}
		
		// Both arrows are centred vertically on the shop image; the left one is the same image
		// mirrored, and the transform is reset so later paints are not flipped.
		int arrowsY = shopSprite.getY() + (shopSprite.getHeight()-arrowSprite.getHeight())/2;
		arrowSprite.setTransform(Sprite.TRANS_MIRROR);
		arrowSprite.setPosition(FramedPaper.menuLineX1, arrowsY);
        arrowSprite.paint(g);
        arrowSprite.setTransform(Sprite.TRANS_NONE);
        arrowSprite.setPosition(FramedPaper.menuLineX2 - arrowSprite.getWidth(), arrowsY);
        arrowSprite.paint(g);
        
        gameLogic.getFontWrapper().drawString(g, gameLogic.getMenuTitle(), MainLogic.width / 2, fontWrapperY, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xC8BC7A);
        g.drawLine(FramedPaper.menuLineX1, lineY, FramedPaper.menuLineX2, lineY);
        
		// Castle rows get colours and signs only in sub-state 204 and only on map pages; unlocked
		// rows are brown, and locked ones use the other colour.
		if (MainLogic.getGameSubState() == 204) {
			if (currMapIndex != 3) {	
				Container menu = gameLogic.getMenu();
				for (int i = 0; i < menu.getRows().length; i++) {
					Row row = menu.getRowAt(i);
					int castleIndex = getCastleIndex(i);
					if (rmsCastlesLocks[castleIndex])
						GameLogic.setRowColor(row, GameLogic.GAME_BROWN_TEXT_COLOR);
					else
						GameLogic.setRowColor(row, -5264229);
					if (isCurrMapUnlocked()) {
						// A gained castle shows shield frame difficulty-1 (difficulty 2 gives
						// frame 1); an ungained one shows the sequence's last frame.
						shieldSprite.setFrame((isCastleGained(getCastleIndex(i))) ? (rmsCastlesDifficultyLevels[getCastleIndex(i)] - 1) : (shieldSprite.getFrameSequenceLength() - 1));
						drawMenuSign(g, row, shieldSprite);
					} else {
						drawMenuSign(g, row, padlockSprite);
					}
				}
			}  
			GameLogic.setDefaultScrollbarColor();
			gameLogic.getMenu().setPosition(gameLogic.getMenu().getX(), gameLogic.getMenu().getY());
			gameLogic.getMenu().draw(g);
		}
		
		if (tutorial.isWorldMapTutorial()) {
			tutorial.draw(g);
		}
		else {
			GameLogic.drawEnterIcon(g);
			if (!unlockingMapQuestionNotEnoughGems && !lockedCastleInfo)
				GameLogic.drawBackIcon(g);
		}

		// The unlock question is drawn after the menu so it covers it, with a new paper, the map
		// icon with a padlock, the title between two lines, the price and the info text.
		if (unlockingMapQuestion) {
			framedPaper.drawMenuFramedPaper(g);

			// Picks the same frame the map page uses: map 1 gives ((0)<<1)+1 = 1 and map 2 gives
			// 3, so this only works for maps 1 and 2.
			worldMapIconsSprite.setFrame (((currMapIndex-1) << 1) + 1);
			worldMapIconsSprite.paint(g);
			
			padlockSprite.setPosition(
					worldMapIconsSprite.getX() + (worldMapIconsSprite.getWidth() - padlockSprite.getWidth())/2,
					worldMapIconsSprite.getY() + worldMapIconsSprite.getHeight() - (padlockSprite.getHeight() * 3 / 4)
					);
			padlockSprite.paint(g);

			g.setColor(0xC8BC7A);
	        g.drawLine(FramedPaper.menuLineX1, questionLine1Y, FramedPaper.menuLineX2, questionLine1Y);
	        gameLogic.getFontWrapper().drawString(g, gameLogic.getMenuTitle(), MainLogic.width / 2, questionStringY, Graphics.HCENTER | Graphics.TOP);
	        g.drawLine(FramedPaper.menuLineX1, questionLine2Y, FramedPaper.menuLineX2, questionLine2Y);
	        
	        // The crystal icon, a gap of half an icon and the price text are centred as one group.
	        // Example: width 240, icon 20, text 100 gives space 110 and x 55, the price starts at
	        // 85 and ends at 185, leaving 55 on each side.
	        int crystalIconSpaceWidth = MainLogic.width -
	        	crystalIconSprite.getWidth()*3/2 - 
	        	GameLogic.getSystemFont().stringWidth(worldMapPrice);
	        int crystalIconX = (crystalIconSpaceWidth) / 2;
			crystalIconSprite.setPosition(crystalIconX, questionLine2Y + crystalIconSprite.getHeight()/3);
			crystalIconSprite.paint(g);
			
			int priceX = crystalIconSprite.getX() + crystalIconSprite.getWidth()*3/2;
			int priceY = crystalIconSprite.getY() + (crystalIconSprite.getHeight() - GameLogic.getSystemFont().getHeight())/2; 
			g.setFont(GameLogic.getSystemFont());
			g.setColor(0x8F4400);
			g.drawString(worldMapPrice, priceX, priceY, Graphics.LEFT | Graphics.TOP);
			
			mapInfoContainer.setPosition(mapInfoContainer.getX(), mapInfoContainer.getY());
			mapInfoContainer.draw(g);
			
			ShopManager.drawMoneyWindow(g, moneyWindowSprite, crystalIconSprite);
		}		
		// The locked-castle notice is repositioned each frame from the paper, then shows the
		// castle, its numbered title between lines and the info text.
		if (lockedCastleInfo) {
			framedPaper.drawMenuFramedPaper(g);
			
			setLockedCastleInfoCastlePosition();			
			castleSprite.setFrame(0);
			castleSprite.paint(g);
			
			g.setColor(0xC8BC7A);
	        g.drawLine(FramedPaper.menuLineX1, lockedCastleInfoLine1Y, FramedPaper.menuLineX2, lockedCastleInfoLine1Y);
	        gameLogic.getFontWrapper().drawString(g, lockedCastleInfoCastleString, MainLogic.width / 2, lockedCastleInfoCastleStringY, Graphics.HCENTER | Graphics.TOP);
	        g.drawLine(FramedPaper.menuLineX1, lockedCastleInfoLine2Y, FramedPaper.menuLineX2, lockedCastleInfoLine2Y);
			
			mapInfoContainer.setPosition(mapInfoContainer.getX(), mapInfoContainer.getY());
			mapInfoContainer.draw(g);
		}
	}
	
	/**
	 * Centres the padlock horizontally on the map image with its bottom hanging one quarter of its
	 * height below the image's bottom edge, only while the map is locked.
	 */
	private void drawPadlock(Graphics g, Sprite sprite) {
		if (!isCurrMapUnlocked()) {
			padlockSprite.setPosition(
					sprite.getX() + (sprite.getWidth() - padlockSprite.getWidth())/2,
					sprite.getY() + sprite.getHeight() - (padlockSprite.getHeight() * 3 / 4)
					);
			padlockSprite.paint(g);
		}
	}
	
	/**
	 * Places the sign just to the right of the centred first-column text, a quarter of its width
	 * away. Example: menu x 20, width 200, text 80 gives x = 20+60+80+w/4. It adds the menu's
	 * scroll offset, clips to the menu so scrolled-out rows stay hidden, and then restores the
	 * caller's clip.
	 */
	private void drawMenuSign(Graphics g, Row row, Sprite sign) {
		Container menu = gameLogic.getMenu();
		String firstColText = ((TextLabel)row.getCellAt(0)).toString();
		int col0Width = GameLogic.getSystemFont().stringWidth(firstColText);
		int x = menu.getX() + ((menu.getWidth() - col0Width)/2) + col0Width + (sign.getWidth() / 4);
		int prevClipX = g.getClipX();
		int prevClipY = g.getClipY();
		int prevClipWidth = g.getClipWidth();
		int prevClipHeight = g.getClipHeight();
		g.setClip(menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight());
		sign.setPosition(x, row.getY() + ((row.getHeight() - sign.getHeight()) / 2) + menu.getTransY());
		sign.paint(g);
		g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
	}

	public final void keyPressed(int key, int currentMenuOption, int gameState) {
		// Set when a modal mode consumed the key, so normal map navigation below runs only when no
		// tutorial, animation or overlay is active.
		boolean tutorialOrOtherAction = false;
		if (tutorial.isWorldMapTutorial()) {
			tutorial.keyPressed(key);
			tutorialOrOtherAction = true;
		} else if (goToShopAnim){
			tutorialOrOtherAction = true;
		} else if (unlockingMapQuestion) {
			// With too few gems only the KEY_NUM5 group responds, leading to the gem shop;
			// unlockingMapQuestion stays set until cleared from outside, e.g. through
			// clearUnlockingMapQuestion.
			if (unlockingMapQuestionNotEnoughGems) {
				switch (key) {
					case Canvas.KEY_NUM5:
					case 89:
					case 91:
						unlockingMapQuestionNotEnoughGems = false;
						gameLogic.getShopManager().goToShopGemsAfterGemsQuestion();
						break;
				}
				tutorialOrOtherAction = true;
			} else {
				switch (key) {
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM8:
					case 85:
					case 87:
						mapInfoContainer.keyPressed(key);
						break;
					case Canvas.KEY_NUM5:
					case 89:
					case 91:
						// The campaign index is currMapIndex-1 because map 0 needs no purchase; on
						// success the map's first castle is unlocked and the overlay's sprites are
						// released.
						if (!SecretItemsManager.getInstance().getCampaigns()[currMapIndex-1].buy(1)) {
							unlockingMapQuestionNotEnoughGems = true;
							mapInfoContainer.setText(MainLogic.strings[276], GameLogic.getSystemFont(), null, 3);
							GameLogic.changeContainerTextColor(mapInfoContainer);
						} else {
							unlockFirstCastleInTheMap(currMapIndex);
							unlockingMapQuestion = false;
							deinitUnlockingMapQuestionParams();
						}
						break;
					case 90:
					case 95:
						unlockingMapQuestion = false;
						deinitUnlockingMapQuestionParams();
						break;
				}
				tutorialOrOtherAction = true;
			}
		} else {
			if (lockedCastleInfo) {
				switch (key) {
					case Canvas.KEY_NUM5:
					case 89:
					case 91:
						lockedCastleInfo = false;
						break;
				}
				tutorialOrOtherAction = true;
			}
		}
		
		if (!tutorialOrOtherAction) {
			switch (key) {
				case Canvas.KEY_NUM4:
				case 88:
					loadPrevMap();
					break;
				case Canvas.KEY_NUM6:
				case 86:
					loadNextMap();
					break;
				case Canvas.KEY_NUM5:
				case 89:
				case 91:
					// Selecting a castle follows a fixed precedence: on the shop page it opens the
					// shop; a playable castle on an unlocked map starts the level; a locked map
					// opens the purchase question; otherwise the locked-castle notice is shown.
					if (shopSelected) {
						goToShop();
					} else {
						if (isLevelUnlocked(currentMenuOption) && isCurrMapUnlocked()) {
							// Refreshed right before the level starts so winLevel later unlocks
							// the castle that follows this one.
							initNextCastleToUnlock();
							GameLogic.changeState(17, 251, 1, false);
						} else {
							if (!isCurrMapUnlocked()) {
								unlockingMapQuestion = true;
								initUnlockingMapQuestionParams();
							} else {
								if (!isLevelUnlocked(currentMenuOption) && isCurrMapUnlocked()) {
									lockedCastleInfo = true;
									
									castleSprite = GameLogic.loadSprite(84);
									setLockedCastleInfoCastlePosition();
									// The spacing scales with the castle image: a 48-pixel castle
									// gives a gap of 4 around the title and 2 above the first
									// line.
									int castleDistance = castleSprite.getHeight()/12;
									lockedCastleInfoLine1Y = castleSprite.getY() + castleSprite.getHeight() + castleSprite.getHeight()/20;   
									lockedCastleInfoCastleStringY = lockedCastleInfoLine1Y + castleDistance + 1;
									lockedCastleInfoLine2Y = lockedCastleInfoLine1Y + gameLogic.getFontWrapper().getHeight() + 1 + (castleDistance << 1);
									// Shows the 1-based castle number, so global index 9 appears
									// as 10.
									lockedCastleInfoCastleString = MainLogic.strings[271] + " " + (getCurrCastleIndex()+1);
									mapInfoContainer.setSize(
										FramedPaper.menuLineX2 - FramedPaper.menuLineX1 + 1,
										framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - lockedCastleInfoLine2Y
										);
									mapInfoContainer.setPosition(FramedPaper.menuLineX1, lockedCastleInfoLine2Y);
									mapInfoContainer.setText(MainLogic.strings[358], GameLogic.getSystemFont(), null, 3);
									GameLogic.changeContainerTextColor(mapInfoContainer);
								}
							}
						}
					}
					break;
				case 90:
				case 95:
					GameLogic.changeState(17, gameState, 2, false);
					break;
				case Canvas.KEY_NUM2:
				case 85:
					// Up on the first row and down on the last row cross to the neighbouring map,
					// and map 0 and map 2 stop there, so vertical movement never reaches the shop
					// page.
					if (!shopSelected) {
						if (currMapCastleIndex > 0) {
							currMapCastleIndex--;
							gameLogic.getMenu().keyPressed(key);
						} else if (currMapCastleIndex == 0) {
							if (currMapIndex > 0) {
								gameLogic.getMenu().keyPressed(key);
								loadPrevMap();
							}
						}
					}
					break;
				case Canvas.KEY_NUM8:
				case 87:
					if (!shopSelected) {
						if (currMapCastleIndex < 6) {
							currMapCastleIndex++;
							gameLogic.getMenu().keyPressed(key);
						} else if (currMapCastleIndex == 6) {
							if (currMapIndex < 2) {
								gameLogic.getMenu().keyPressed(key);
								loadNextMap();
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * Wraps through the four pages (2 -> 3 shop -> 0) and starts at the top row.
	 */
	private void loadNextMap() {
		currMapIndex = (currMapIndex + 1) % 4;
		currMapCastleIndex = 0;
		reloadMap();
	}

	/**
	 * Wraps backward (0 -> 3 shop) and starts at the bottom row so moving up from a map's first
	 * castle lands on the previous map's last one.
	 */
	private void loadPrevMap() {
		currMapIndex = (((currMapIndex - 1) < 0) ? 3 : (currMapIndex - 1));
		currMapCastleIndex = 6;
		reloadMap();
	}

	/**
	 * Rebuilds the shared menu for the current page: the shop page shows a full-width text block,
	 * while map pages fill it with that map's castle options and restore the selected row and
	 * scroll.
	 */
	private void reloadMap() {
		if (currMapIndex == 3) {
			shopSelected = true;
			gameLogic.setMenuTitle(gameLogic.getNameMenu(217));
			gameLogic.getMenu().setPosition(FramedPaper.menuLineX1, lineY + fontWrapperVMargin);
			gameLogic.getMenu().setSize(
					FramedPaper.menuLineX2 - FramedPaper.menuLineX1, 
					(framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - gameLogic.getMenu().getY() - fontWrapperVMargin));
			gameLogic.getMenu().setText(MainLogic.strings[370], GameLogic.getSystemFont(), null, 6);
		} else {
			shopSelected = false;
			gameLogic.setMenuTitle(gameLogic.getNameMenu(211));
			gameLogic.getMenu().setRowSpace(0);
			gameLogic.getMenu().setPosition(GameLogic.getStdMenuX(), lineY + fontWrapperVMargin);
			gameLogic.getMenu().setSize(
				GameLogic.getStdMenuWidth() - (framedPaper.getWidePaperWidth()/15), 
				(framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - gameLogic.getMenu().getY() - fontWrapperVMargin));
			
			gameLogic.setMenuTitle(gameLogic.getNameMenu(211));
			gameLogic.initSystemFontMenuOptions(gameLogic.getOptionsMenu(getCurrMenu()));
			gameLogic.getMenu().setSelected(currMapCastleIndex);
			GameLogic.scrollContentToCurrResult(currMapCastleIndex, gameLogic.getMenu());
		}
	}
	
	/**
	 * Loads the question overlay's sprites and derives every vertical position from the map icon,
	 * castle height and font height; it needs currMapIndex to be 1 or 2 because of the campaign
	 * index currMapIndex-1.
	 */
	private void initUnlockingMapQuestionParams() {
		worldMapIconsSprite = GameLogic.loadSprite(3);
		castleSprite = GameLogic.loadSprite(84);
		worldMapIconsSprite.setPosition(
				(MainLogic.width - worldMapIconsSprite.getWidth()) / 2, 
				framedPaper.getPaperY() + worldMapIconsSprite.getHeight()/10);
		int castleDistance = castleSprite.getHeight()/12;
		questionLine1Y = worldMapIconsSprite.getY() + worldMapIconsSprite.getHeight() + worldMapIconsSprite.getHeight()/8;   
		questionStringY = questionLine1Y + castleDistance + 1;
		questionLine2Y = questionLine1Y + gameLogic.getFontWrapper().getHeight() + 1 + (castleDistance << 1);
		
		moneyWindowSprite = GameLogic.loadSprite(193);
		worldMapPrice = MainLogic.strings[343] + ": " + SecretItemsManager.getInstance().getCampaigns()[currMapIndex-1].getPrice();
		crystalIconSprite = GameLogic.loadSprite(132);
		
		int crystalIconSpaceWidth = MainLogic.width -
        	crystalIconSprite.getWidth()*3/2 - GameLogic.getSystemFont().stringWidth(worldMapPrice);
        int crystalIconX = (crystalIconSpaceWidth) / 2;
		crystalIconSprite.setPosition(crystalIconX, questionLine2Y + crystalIconSprite.getHeight()/3);

		// The info text takes the space between two icon heights under the crystal icon and one
		// icon height above the bottom of the paper.
		mapInfoContainer.setSize(
			FramedPaper.menuLineX2 - FramedPaper.menuLineX1 + 1,
			framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - crystalIconSprite.getY() - 3*crystalIconSprite.getHeight()
			);
		mapInfoContainer.setPosition(FramedPaper.menuLineX1, crystalIconSprite.getY() + 2*crystalIconSprite.getHeight());
		mapInfoContainer.setText(MainLogic.strings[341], GameLogic.getSystemFont(), null, 3);
		GameLogic.changeContainerTextColor(mapInfoContainer);
	}
	
	/**
	 * Releases exactly the images loaded by initUnlockingMapQuestionParams.
	 */
	private void deinitUnlockingMapQuestionParams() {
		GameLogic.disposeImage(3);
		GameLogic.disposeImage(132);
		GameLogic.disposeImage(193);
		worldMapIconsSprite = null;
		crystalIconSprite = null;
		moneyWindowSprite = null;
		MainLogic.disposeImage(84);
		castleSprite = null;
	}

	public final void clearUnlockingMapQuestion() {
		this.unlockingMapQuestion = false;
	}
	
	private static void goToShop() {
		GameLogic.changeState(17, 217, 1, false);
	}

	/**
	 * Only maps 1 and 2 can be locked, each tied to the active state of its campaign; map 0 and
	 * the shop page always count as unlocked.
	 */
	private boolean isCurrMapUnlocked() {
		switch (currMapIndex) {
			case 0:
				return true;
			case 1:
				return campaigns[0].isActive();
			case 2:
				return campaigns[1].isActive();
			default:
				return true;

		}
	}
	
	public final int getCurrLevelNumber() {
		return getCurrCastleIndex()+1;
	}
	
	public final int getCurrCastleIndex() {
		return getCastleIndex(currMapCastleIndex);
	}
	
	/**
	 * Global index = row + map*7; for example, map 1 row 3 gives 10.
	 */
	private int getCastleIndex(int mapCastleIndex) {
		return (mapCastleIndex + currMapIndex * 7);
	}
	
	/**
	 * Reads one character per castle from slot 7, where '1' means unlocked; the stored string must
	 * have at least 21 characters.
	 */
	public final void loadCastlesLocksFromRMS() {
		String s = gameLogic.getGData().loadAsString(7);
		for (int i = 0; i < rmsCastlesLocks.length; i++) {
			rmsCastlesLocks[i] = (s.charAt(i) == '1');
		}
	}
	
	/**
	 * Selects the last unlocked castle that sits just before the first locked one. Example: stored
	 * "1110…" stops at i=3 and selects castle 2 (map 0, row 2). If no such pair exists it keeps
	 * castle 20, the last row of map 2.
	 */
	public final void initMapParams() {
		boolean mapParamsSet = false;
		shopSelected = false;
		currMapIndex = 2;
		currMapCastleIndex = 6;
		for (int i = 0; i < rmsCastlesLocks.length; i++) {
			if (!mapParamsSet) {
				if ((!rmsCastlesLocks[i]) && (rmsCastlesLocks[i-1])) {
					currMapIndex = (i-1)/7;
					currMapCastleIndex = (i-1)%7;
					mapParamsSet = true;
				}
			}
		}
		initNextCastleToUnlock();
	}
	
	/**
	 * Moves the selection to the castle after the one just won; after castle 20 the selection
	 * stays where it is.
	 */
	public final void initMapParamsAfterGameVictory() {
		shopSelected = false;
		int nextCastleIndex = getCurrCastleIndex()+1;
		if (nextCastleIndex < rmsCastlesLocks.length) {
			currMapIndex = nextCastleIndex / 7;
			currMapCastleIndex = nextCastleIndex % 7;
		}
		initNextCastleToUnlock();
	}
	
	/**
	 * Scans forward from the current castle and stops at the first locked one; 21 means every
	 * later castle is already unlocked.
	 */
	private void initNextCastleToUnlock() {
		nextCastleToUnlock = 21;
		for (int i = getCurrCastleIndex()+1; i < 21; i++) {
			if (!rmsCastlesLocks[i]) {
				nextCastleToUnlock = i;
				return;
			}
		}
	}

	/**
	 * Castle 0 always starts unlocked, and the first castles of maps 1 and 2 (indices 7 and 14)
	 * stay unlocked when their campaigns are, so purchased maps keep a playable entry point.
	 */
	public final void resetWorldMapParams() {
		for (int i = 0; i < rmsCastlesLocks.length; i++) {
			rmsCastlesLocks[i] = false;
		}
		//level 1 is always unlocked
		rmsCastlesLocks[0] = true;
		if (campaigns[0].isUnlocked())
			rmsCastlesLocks[7] = true;
		if (campaigns[1].isUnlocked())
			rmsCastlesLocks[7 << 1] = true;
		saveCastlesLocksToRMS();
		for (int i = 0; i < rmsCastlesDifficultyLevels.length; i++) {
			rmsCastlesDifficultyLevels[i] = 0;
		}
		gameLogic.getGData().save(getDefaultCastlesDifficultyLevelesToRMS(), 8);
	}

	/**
	 * Writes the flags as a 21-character string of '1' and '0' in slot 7, the format
	 * loadCastlesLocksFromRMS reads.
	 */
	private void saveCastlesLocksToRMS() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rmsCastlesLocks.length; i++) {
			sb.append((rmsCastlesLocks[i])?("1"):("0"));
		}
		gameLogic.getGData().save(sb.toString(), 7);
	}
	
	/**
	 * Reads one digit character per castle from slot 8.
	 */
	public final void loadCastlesDifficultyLevelsFromRMS() {
		String s = gameLogic.getGData().loadAsString(8);
		for (int i = 0; i < rmsCastlesDifficultyLevels.length; i++) {
			rmsCastlesDifficultyLevels[i] = Integer.parseInt(String.valueOf(s.charAt(i)));
		}
	}
	
	/**
	 * Map 0 is ignored since castle 0 is always unlocked; maps 1 and 2 unlock castle 7 or 14 if it
	 * is still locked.
	 */
	public final void unlockFirstCastleInTheMap(int mapIndex) {
		switch (mapIndex) {
		case 1:
		case 2:
			int firstCastleIndex = mapIndex * 7;
			if (!rmsCastlesLocks[firstCastleIndex]) {
				unlockCastle(firstCastleIndex);
			}
		}
	}
	
	public final void unlockCastle(int index) {
		rmsCastlesLocks[index] = true;
		saveCastlesLocksToRMS();
	}
	
	public static String getDefaultCastlesDifficultyLevelesToRMS() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 21; i++)
			sb.append(Integer.toString(0));
		return sb.toString();
	}
	
	/**
	 * Menu option ids map to global castle index by subtracting 218.
	 */
	private boolean isLevelUnlocked(int menuOption) {
		return rmsCastlesLocks[menuOption - 218];
	}

	private boolean isCastleGained(int castleIndex) {
		return ((rmsCastlesDifficultyLevels[castleIndex] == 0)?(false):(true));
	}
	
	/**
	 * True only if the castle was won on a difficulty value no greater than the one asked for.
	 */
	public final boolean isCastleGainedOnDifficultyLevel(int castleIndex, int difficultyLevel) {
		return  (isCastleGained(castleIndex) && (rmsCastlesDifficultyLevels[castleIndex] <= difficultyLevel));
	}
	
	/**
	 * Returns the live array, so changes made by callers change this map's state.
	 */
	public final int[] getCastlesDifficultyLevels() {
		return rmsCastlesDifficultyLevels;
	}
	
	/**
	 * Only unlocked castles record progress, and a new result is kept only if none exists yet or
	 * the new value is lower; every change rewrites the whole string in slot 8.
	 */
	public final void gainCastle(int level, int difficultyLevel) {
		if (rmsCastlesLocks[level]) {
			if ((rmsCastlesDifficultyLevels[level] == 0) || (rmsCastlesDifficultyLevels[level] > difficultyLevel)) {
				rmsCastlesDifficultyLevels[level] = difficultyLevel;
				//save level diffs
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < rmsCastlesDifficultyLevels.length; i++) {
					sb.append(rmsCastlesDifficultyLevels[i]);
				}
				gameLogic.getGData().save(sb.toString(), 8);
			}
		}
	}
	
	/**
	 * The next castle is unlocked only when the won level sits directly before it. For example,
	 * winning level 4 with nextCastleToUnlock 5 unlocks castle 5, while replaying level 1 does
	 * not. Progress is recorded in every case.
	 */
	public final void winLevel(int level, int difficultyLevel) {
		boolean last = (nextCastleToUnlock == 21)?(true):(false);
		if (!last) {
			if (level+1 == nextCastleToUnlock) {
				//unlock castle only if it is still locked
				if (!rmsCastlesLocks[nextCastleToUnlock])
					unlockCastle(nextCastleToUnlock);
			}
		}
		gainCastle(level, difficultyLevel);
	}

	public final String getWorldMapName() {
		switch (currMapIndex) {
			case 0:
				return MainLogic.strings[268];
			case 1:
				return MainLogic.strings[269];
			case 2:
				return MainLogic.strings[270];
			default:
				return "";
		}
	}

	/**
	 * After 1000 ms the shop page is marked as selected; once more than 2000 ms have passed since
	 * the start, the animation ends and the shop opens; keyPressed ignores navigation until then.
	 */
	public final void think() {
		if (goToShopAnim) {
			long animTime = System.currentTimeMillis() - goToShopAnimStartTime;
			if (!stage1Achieved) {
				if (animTime > 1000) {
					stage1Achieved = true;
					shopSelected = true;
					return;
				}
			} else {
				if (animTime > 2000) {
					goToShopAnim = false;
					goToShop();
					return;
				}
			}
		}
	}

	public final void startGoToShopAnim() {
		goToShopAnim = true;
		stage1Achieved = false;
		goToShopAnimStartTime = System.currentTimeMillis();
	}
	
	private void setLockedCastleInfoCastlePosition() {
		castleSprite.setPosition(
			(MainLogic.width - castleSprite.getWidth()) / 2, 
			framedPaper.getPaperY() + framedPaper.getMenuPaperHeight()/11
		);
	}

	/**
	 * Returns the options menu id for maps 0..2 and -1 for the shop page, which reloadMap never
	 * asks for.
	 */
	public final int getCurrMenu() {
		switch (currMapIndex) {
			case 0:
				return 262;
			case 1:
				return 263;
			case 2:
				return 264;
			default:
				return -1;
		}
	}
	
	public final int getCurrMapIndex() {
		return currMapIndex;
	}
}
