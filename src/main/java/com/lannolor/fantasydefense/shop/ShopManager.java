/*
 * Runs the shop screens: it owns one handler object per shop sub-state and routes initSprites,
 * disposeSprites, draw and keyPressed to the handler for the current game sub-state, drawing a
 * shared stage (wall, curtains, boards, rack, sash, money window) underneath. The shared sprites
 * are loaded once and released only when the next sub-state is not a shop menu. Protected helpers
 * let the shop classes of this package place prices, rack items and a scrollable description
 * container on framed paper. Two persisted counters decide when a tip replaces the normal
 * type-selection screen. It also remembers where the gems shop was opened from after a question,
 * so it can return there.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Tutorial;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ShopManager
{
	private GameLogic gameLogic;
	private Tutorial tutorial;

	/**
	 * One handler per shop screen, each built once in the constructor and reused across visits;
	 * their sprites are loaded and released per sub-state.
	 */
	private ShopCampaigns shopCampaignes;
	private ShopCastleDragons shopDragons;
	private ShopDefenceUnits shopDefenceUnits;
	private ShopElixirs shopElixirs;
	private ShopTypeSelection shopTypeSelection;
	private ShopGems shopGems;

	private ShopCastleCatapults shopCatapults;
	private ShopCastleTypeSelection shopCastleDefenceUnitsTypeSelection;
	private ShopCastleGates shopGates;

	/**
	 * Sprites shared by every shop screen; they are loaded together and nulled together, so
	 * moneyWindowSprite alone tells whether the whole set is loaded.
	 */
	private Sprite moneyWindowSprite;
	private Sprite crystalIconSprite;
	private Sprite sashSprite;
	private Sprite curtainSideSprite;
	private Sprite curtainUpperSprite;
	private Sprite wallSprite;
	private Sprite fronBoardSprite;
	private Sprite boardSprite;
	private Sprite rackSprite;
	private Sprite priceSprite;
	private Sprite padlockSprite;
	private Sprite activeSprite;

	private FramedPaper framedPaper;
	/**
	 * Scrollable description box drawn on framedPaper; descWithTitle makes drawItemDesc add a line
	 * under its first row.
	 */
	private Container itemDesc;
	private boolean descWithTitle;

	/**
	 * Crystal icon position inside the price sprite, computed by setPriceCrystalPosition and read
	 * by drawShopPriceSprite.
	 */
	private int priceIconSpriteX;
	private int priceIconSpriteY;
    
    /**
     * Persisted counters: visits to the shop and the index (0 to 2) of the next tip category;
     * tipShown stops a tip or tutorial from showing again once the type-selection screen has
     * handled it.
     */
    private int rmsShopVisitCounter;
    private int rmsCurrShopTipNumber;
    private boolean tipShown;
    
    // question and gems shop after question variables
    private boolean gemsShopAfterQuestion;
    /**
     * Game state and sub-state to return to from the gems shop; both are -1 when no origin is
     * saved.
     */
    private int shopGemsFromState;
    private int shopGemsFromSubState;

	/**
	 * Only logic objects are built here; no sprites are loaded until initSprites. itemDesc starts
	 * screen-sized and is resized later by setItemDescDefaultSize.
	 */
	public ShopManager(GameLogic gameLogic, WorldMap worldMap, Tutorial tutorial)
	{
		this.gameLogic = gameLogic;
		this.tutorial = tutorial;

		framedPaper = new FramedPaper();

		SecretItemsManager secretItemsManager = SecretItemsManager.getInstance();

		shopCampaignes = new ShopCampaigns(secretItemsManager.getCampaigns(), worldMap);
		shopDragons = new ShopCastleDragons(secretItemsManager.getDragons());
		shopDefenceUnits = new ShopDefenceUnits(secretItemsManager.getDefenceUnits());
		shopElixirs = new ShopElixirs(secretItemsManager.getElixirs());
		shopTypeSelection = new ShopTypeSelection();
		shopGems = new ShopGems(secretItemsManager.getGems());
		shopCatapults = new ShopCastleCatapults(secretItemsManager.getCatapults());
		shopCastleDefenceUnitsTypeSelection = new ShopCastleTypeSelection();
		shopGates = new ShopCastleGates(secretItemsManager.getGates());

		itemDesc = new Container(MainLogic.width, MainLogic.height, 0x00000081);
		FramedPaper.setContainerParams(itemDesc);
		
		gemsShopAfterQuestion = false;
	}

    /**
     * Loads the shared stage on the first call after it was released, then the sprites of the
     * screen for subState; on the type-selection sub-state it also decides whether the tutorial or
     * a tip is shown.
     */
    public final void initSprites(final int subState)
    {
		// The null check keeps moves between shop screens from reloading the shared set;
		// disposeSprites nulls it only when the shop is left.
		if (moneyWindowSprite == null)
		{
			// sprites needed during whole shop
			framedPaper.loadSprites();

			moneyWindowSprite = GameLogic.loadSprite(193);
			crystalIconSprite = GameLogic.loadSprite(132);
			sashSprite = GameLogic.loadSprite(12);
			curtainSideSprite = GameLogic.loadSprite(10);
			curtainUpperSprite = GameLogic.loadSprite(89);
			wallSprite = GameLogic.loadSprite(35);
			fronBoardSprite = GameLogic.loadSprite(110);
			boardSprite = GameLogic.loadSprite(20);
			rackSprite = GameLogic.loadSprite(31);
			priceSprite = GameLogic.loadSprite(54);
			padlockSprite = GameLogic.loadSprite(122);
			activeSprite = GameLogic.loadSprite(124);

			// place sprite on correct position
			// - sash sprite
			GameLogic.setSashSpritePosition(sashSprite);

			// - board sprite 
			boardSprite.setPosition(0, MainLogic.height - fronBoardSprite.getHeight() - boardSprite.getHeight());
			// On screens shorter than 480 px the board is pushed down by a third of its height,
			// e.g. a 90 px board drops 30 px.
			if (MainLogic.height < 480)
			{
				boardSprite.setPosition(boardSprite.getX(),
					boardSprite.getY() + boardSprite.getHeight() / 3);
			}

			// - rack sprite
			rackSprite.setPosition((MainLogic.width - rackSprite.getWidth()) / 2,
                                   MainLogic.height * 3 / 8);

			// - price sprite
			priceSprite.setPosition(MainLogic.width - MainLogic.width / 24 - priceSprite.getWidth(),
					boardSprite.getY() - priceSprite.getHeight() * 3 / 5);
		}
		
		switch (subState)
		{
			case 217:
				shopTypeSelection.initSprites();
				
				// The tutorial wins over a tip; setting tipShown keeps isShopTipDisplayed false,
				// so no tip follows the tutorial in the same visit.
				if (tutorial.isShopTutorial())
				{
					tutorial.initShopTutorial(
						boardSprite.getY(),
						boardSprite.getHeight());
					tipShown = true;
				}
				else if (isShopTipDisplayed())
				{
					// Tries at most three tip indices starting from the stored one and skips any
					// category that is fully bought. For example, index 0 with all castle upgrades
					// bought moves to 1, and stops there if defence units remain. If all three are
					// bought, three steps bring the index back to its start and found stays false.
					boolean found = false;
					final SecretItemsManager secretItemsManager = SecretItemsManager.getInstance();
					for (int i = 0; !found && i < 3; i++)
					{
						switch (rmsCurrShopTipNumber)
						{
							case 0:
								if (secretItemsManager.isAllCastleUpgradesBought())
								{
									updateCurrShopTipNumber();
								}
								else
								{
									found = true;
								}
								break;
							case 1:
								if (secretItemsManager.isAllDefenceUnitsBought())
								{
									updateCurrShopTipNumber();
								}
								else
								{
									found = true;
								}
								break;
							case 2:
								if (secretItemsManager.isAllElixirsBought())
								{
									updateCurrShopTipNumber();
								}
								else
								{
									found = true;
								}
								break;
						}
					}
					// Selects the rack item that belongs to the tip category, so the blinking mark
					// in draw points at it, then shows string 280 + index. The index is advanced
					// and saved, so the next tip visit starts with the next category.
					if (found)
					{
						switch (rmsCurrShopTipNumber)
						{
							case 0:
								shopTypeSelection.setCurrRackItem(2);
								break;
							case 1:
								shopTypeSelection.setCurrRackItem(3);
								break;
							case 2:
								shopTypeSelection.setCurrRackItem(1);
								break;
						}
						shopTypeSelection.setSelectionDesc();

						tutorial.initShopTipTutorial(
							MainLogic.strings[280 + rmsCurrShopTipNumber],
							boardSprite.getY(),
							boardSprite.getHeight());
						updateCurrShopTipNumber();
						saveCurrShopTipNumberToRMS();
					}
					else
					{
						// With nothing left to advertise, the tip is marked shown and the normal
						// selection screen appears.
						tipShown = true;
					}
				}
				break;

			case 239:
				shopCampaignes.initSprites();
				break;

			case 240:
				shopDefenceUnits.initSprites();
				break;

			case 241:
				shopElixirs.initSprites();
				break;

			case 242:
				shopGems.initSprites();
				break;

			case 243:
				shopCastleDefenceUnitsTypeSelection.initSprites();
				break;

			case 244:
				shopDragons.initSprites();
				break;

			case 245:
				shopCatapults.initSprites();
				break;

			case 246:
				shopGates.initSprites();
				break;
		}
    }

	/**
	 * Centres the group made of crystal icon, gap and price digits within the left 15/19 of the
	 * price sprite, and centres the icon vertically. Example: price sprite at x = 200 and 76 px
	 * wide, icon 18 px wide so the gap is 6, digits 30 px, group 54 px; usable width 76 * 15 / 19
	 * = 60, so x = 200 + 3 = 203. It must run after initSprites and again whenever the price
	 * changes.
	 */
	protected final void setPriceCrystalPosition(int price)
	{
		final int priceIconsWidth = crystalIconSprite.getWidth() // crystal
			+ getCrystalAndPriceSpace() // margin between crystal and price
			+ GameLogic._gNumbers.getWidth(price); // price

		priceIconSpriteX = priceSprite.getX() + // price sprite
								  (priceSprite.getWidth() * 15 / 19 - priceIconsWidth) / 2; // center horizontally
			
		priceIconSpriteY = priceSprite.getY() + // price sprite
								  (priceSprite.getHeight() - crystalIconSprite.getHeight()) / 2; // center vertically
	}
	
	/**
	 * A third of the icon width (18 px gives 6); both the layout and the drawing use it, so the
	 * digits land where the layout expects.
	 */
	private int getCrystalAndPriceSpace()
	{
		return crystalIconSprite.getWidth() / 3;
	}

    /**
     * Releases the current screen's sprites first, then the shared stage only when the next
     * sub-state is not a shop menu, so moving between shop screens keeps the backdrop loaded.
     */
    public final void disposeSprites(final int subState)
    {
		// release sprites specific for every shop - if not already released
		switch (subState)
		{
			case 217:
				shopTypeSelection.disposeSprites();
				break;

			case 239:
				shopCampaignes.disposeSprites();
				break;

			case 240:
				shopDefenceUnits.disposeSprites();
				break;

			case 241:
				shopElixirs.disposeSprites();
				break;

			case 242:
				shopGems.disposeSprites();
				break;

			case 243:
				shopCastleDefenceUnitsTypeSelection.disposeSprites();
				break;
				
			case 244:
				shopDragons.disposeSprites();
				break;

			case 245:
				shopCatapults.disposeSprites();
				break;

			case 246:
				shopGates.disposeSprites();
				break;
		}

		// release sprites needed during whole shop if not already released
		final int nextSubState = MainLogic.getGameNextSubState();
		boolean removeAll = !GameLogic.isShopMenu(nextSubState);
		if (removeAll)
		{
			framedPaper.disposeSprites();

			// These are the same image ids loaded in initSprites; the two lists must stay in step.
			// Nulling the fields makes the next initSprites reload them.
			MainLogic.disposeImage(193);
			MainLogic.disposeImage(132);
			MainLogic.disposeImage(12);
			MainLogic.disposeImage(10);
			MainLogic.disposeImage(89);
			MainLogic.disposeImage(35);
			MainLogic.disposeImage(110);
			MainLogic.disposeImage(20);
			MainLogic.disposeImage(31);
			MainLogic.disposeImage(54);
			MainLogic.disposeImage(122);
			MainLogic.disposeImage(124);

			moneyWindowSprite = null;
			crystalIconSprite = null;
			sashSprite = null;
			curtainSideSprite = null;
			curtainUpperSprite = null;
			wallSprite = null;
			fronBoardSprite = null;
			boardSprite = null;
			rackSprite = null;
			priceSprite = null;
			padlockSprite = null;
			activeSprite = null;
		}
    }

    /**
     * Paints back to front: wall, upper curtain, side curtains, front board, board and rack, sash
     * with title, money window, then the current screen on top. It needs initSprites to have run
     * for the current sub-state.
     */
    public final void draw(final Graphics graphics)
    {
		// wall
		for (int i = curtainUpperSprite.getHeight() - wallSprite.getHeight() / 2;
			// one more wall under board (for scrolling purposes)
			i < boardSprite.getY() + wallSprite.getHeight(); i += wallSprite.getHeight())
		{
			// Wall tiles start half a tile above the upper curtain's bottom edge and continue
			// until one tile below the board top.
			wallSprite.setPosition(0, i);
			wallSprite.paint(graphics);
		}
		
		// upper curtain
		int y = 0;
		// Upper curtain tiles run from one tile left of the left curtain's inner edge to one tile
		// past the right curtain's, so the ends are covered.
		for (int i = curtainSideSprite.getWidth() - curtainUpperSprite.getWidth(); // one more in left to avoid blinking
			i < MainLogic.width - curtainSideSprite.getWidth() + curtainUpperSprite.getWidth(); // one more in right to avoid blinking
			i += curtainUpperSprite.getWidth())
		{
			curtainUpperSprite.setPosition(i, y);
			curtainUpperSprite.paint(graphics);
		}

		// side curtains
		curtainSideSprite.setTransform(Sprite.TRANS_MIRROR);
		curtainSideSprite.setPosition(0, 0);
		curtainSideSprite.paint(graphics);
		
		curtainSideSprite.setTransform(Sprite.TRANS_NONE);
		curtainSideSprite.setPosition(MainLogic.width - curtainSideSprite.getWidth(), 0);
		curtainSideSprite.paint(graphics);

		// front board
		for (int i = 0; i < MainLogic.width; i += fronBoardSprite.getWidth())
		{
			fronBoardSprite.setPosition(i, MainLogic.height - fronBoardSprite.getHeight());
			fronBoardSprite.paint(graphics);
		}

		// board and rack
		boardSprite.paint(graphics);
		rackSprite.paint(graphics);

		// sash
		sashSprite.paint(graphics);
		gameLogic.drawMenuTitle(graphics, sashSprite.getY(), sashSprite.getHeight());

		// crystals count window
		drawMoneyWindow(graphics, moneyWindowSprite, crystalIconSprite);

		switch (MainLogic.getGameSubState())
		{
			case 217:
				shopTypeSelection.draw(graphics);
				// During the tutorial the selection is cleared every frame, so no rack mark shows
				// under it.
				if (tutorial.isShopTutorial())
				{
					tutorial.draw(graphics);
					shopTypeSelection.resetSelection();
				}
				else if (isShopTipDisplayed())
				{
					tutorial.draw(graphics);
					// While a tip shows, the mark blinks: frames with counter % 16 from 8 to 15
					// draw it, and frames 0 to 7 clear it.
					if (MainLogic.counter % 16 > 7)
					{
						shopTypeSelection.drawSelectionMark();
					}
					else
					{
						shopTypeSelection.resetSelection();
					}
				}
				else
				{
					shopTypeSelection.drawSelectionMark();
					shopTypeSelection.drawEnterAndBackIcons(graphics);
					// descriptions only in selection mode
					drawItemDesc(graphics);
				}
				break;

			case 239:
				shopCampaignes.draw(graphics);
				break;

			case 241:
				shopElixirs.draw(graphics);
				break;

			case 240:
				shopDefenceUnits.draw(graphics);
				break;

			case 242:
				// In gems confirmation mode a full-screen gradient hides the stage behind the
				// text. The bottom icons are hidden while sending, and only the enter icon shows
				// once sending has finished.
				if (ShopGems.confirmation)
				{
					GameLogic.drawGradient(graphics, 0, GameLogic.width,
						GameLogic.height, 0xff364854,
						0xff121a1d, GameLogic.height,
						GameLogic.height);
					
					shopGems.text.draw(graphics);
					
					if (!ShopGems.smsSending)
					{
						if (ShopGems.smsSendingFinished)
						{
							GameLogic.drawEnterIcon(graphics);
						}
						else
						{
							shopGems.drawBottomIcons(graphics);
						}
					}
				}
				else
				{
					shopGems.draw(graphics);
				}
				break;

			case 243:
				shopCastleDefenceUnitsTypeSelection.draw(graphics);
				break;

			case 244:
				shopDragons.draw(graphics);
				break;

			case 245:
				shopCatapults.draw(graphics);
				break;

			case 246:
				shopGates.draw(graphics);
				break;
		}
    }

	/**
	 * Static and sprite-parameterised so it can draw with sprites owned elsewhere. The window is
	 * centred in the bottom icon bar, and a slot of 5/3 icon widths plus the digit width is
	 * centred inside it. Example: a 120 px window, 30 px of digits and an 18 px icon (slot 30)
	 * give an offset of (120 - 30 - 30) / 2 = 30.
	 */
	public static void drawMoneyWindow(final Graphics graphics, final Sprite moneyWindow, final Sprite crystalIcon)
	{
		// crystals count window
		moneyWindow.setPosition((MainLogic.width - moneyWindow.getWidth()) / 2,
			MainLogic.height - MainLogic.icons.getHeight() + // bottom menu
				(MainLogic.icons.getHeight() - moneyWindow.getHeight()) / 2); // vertical center relative to bottom menu
		moneyWindow.paint(graphics);
		
		// number of money
		final int numbersWidth = GameLogic._gNumbers.getWidth(SecretGems.getTotalGems());
		
		crystalIcon.setPosition(
			moneyWindow.getX() + // money window
				(moneyWindow.getWidth() - numbersWidth // horizontal center relative to numbers width
						- crystalIcon.getWidth() * 5 / 3) // instead of one icons draw two since they are overlapped
				/ 2,
			MainLogic.height - MainLogic.icons.getHeight() / 2 // bottom menu
				- crystalIcon.getHeight() / 2); // vertical center
		crystalIcon.paint(graphics);
		
		GameLogic._gNumbers.drawNumber(graphics, SecretGems.getTotalGems(),
			crystalIcon.getX() + crystalIcon.getWidth() * 5 / 3, // overlap effect
			MainLogic.height - MainLogic.icons.getHeight() / 2 // bottom menu
				- GameLogic._gNumbers.numbersSprite.getHeight() / 2, // vertical center
			Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Uses the position from the last setPriceCrystalPosition call; the digits follow the icon
	 * after the same gap used there. A hidden price draws nothing, not even the sprite.
	 */
	protected final void drawShopPriceSprite(final Graphics graphics, int price, boolean isHidden)
	{
		if (!isHidden)
		{
			priceSprite.paint(graphics);
		
			crystalIconSprite.setPosition(priceIconSpriteX, priceIconSpriteY);
			crystalIconSprite.paint(graphics);

			GameLogic._gNumbers.drawNumber(graphics, price,
				crystalIconSprite.getX() + crystalIconSprite.getWidth() + getCrystalAndPriceSpace(),
				crystalIconSprite.getY(),
				Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * For titled descriptions, a separator line is drawn clipped to the container and offset by
	 * getTransY, so it scrolls with the text. The previous clip is restored so that later drawing
	 * is not cut off.
	 */
	protected final void drawItemDesc(final Graphics graphics)
	{
		GameLogic.setMenuScrollbarColor();
		framedPaper.drawWideLowFramedPaper(graphics);
        
		if (descWithTitle)
		{   
			int oldClipX = graphics.getClipX();
			int oldClipY = graphics.getClipY();
			int oldClipWidth = graphics.getClipWidth();
			int oldClipHeight = graphics.getClipHeight();
			
			graphics.setClip(itemDesc.getX(), itemDesc.getY(), itemDesc.getWidth(), itemDesc.getHeight());
			graphics.setColor(0xffc8bc7a);
			graphics.drawLine(itemDesc.getX(), getTitleStressY() + itemDesc.getTransY(),
				itemDesc.getX() + itemDesc.getWidth() - framedPaper.getHorizontalPaperMargin(), // skip gray line drawed by container draw infrastructure
				getTitleStressY() + itemDesc.getTransY());
			graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}
		itemDesc.setPosition(itemDesc.getX(), itemDesc.getY());
		itemDesc.draw(graphics);
	}
	
	/**
	 * The separator sits 11/12 of the first row's height below the container top, e.g. 22 px for a
	 * 24 px title row; itemDesc must hold at least one row.
	 */
	protected final int getTitleStressY()
	{
		int titleHeight = itemDesc.getRowAt(0).getHeight();
		return itemDesc.getY() + titleHeight * 11 / 12;
	}

    public final void keyPressed(final int key)
    {
		switch (MainLogic.getGameSubState())
		{
			case 217:
				// Keys go to the tutorial while the tutorial or a tip is on screen, so the rack
				// cannot be used under them.
				if (tutorial.isShopTutorial() || isShopTipDisplayed())
				{
					tutorial.keyPressed(key);
				}
				else
				{
					shopTypeSelection.keyPressed(key);
				}
				break;

			case 239:
				shopCampaignes.keyPressed(key);
				break;

			case 241:
				shopElixirs.keyPressed(key);
				break;

			case 240:
				shopDefenceUnits.keyPressed(key);
				break;

			case 242:
				shopGems.keyPressed(key);
				break;

			case 243:
				shopCastleDefenceUnitsTypeSelection.keyPressed(key);
				break;

			case 244:
				shopDragons.keyPressed(key);
				break;

			case 245:
				shopCatapults.keyPressed(key);
				break;

			case 246:
				shopGates.keyPressed(key);
				break;
		}

		// check scrolling not after shop tip displayed
		if (!isShopTipDisplayed())
		{
			// scrolling for defence units descriptions can disturb keyPressed of specific shop (rack items choice)
			// if menu is not selected (tuto moment - tuto is already finished but desc is not yet scrolled down).
			switch (key)
			{
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM8:
				case 85:
				case 87:
					itemDesc.keyPressed(key);
					break;
			}
		}
    }
	
	/**
	 * @return On shop menu at the beginning we determine if tutorial or tip should be displayed instead common shop rack.
	 * This method helps to avoid common shop rack displaying after tutorial or tooltip shown.
	 */
	private boolean isShopTipDisplayed()
	{
		// True when the visit counter is a multiple of three (0, 3, 6, ...) and tipShown is still
		// false.
		return ((rmsShopVisitCounter % 3 == 0) && !tipShown);
	}

	protected final int getRackItemY(final Sprite item)
	{
		// Places an item so its bottom edge sits on the rack's vertical middle.
		return rackSprite.getY() + rackSprite.getHeight() / 2 - item.getHeight();
	}

	protected final int getRackBottomY()
	{
		return rackSprite.getY() + rackSprite.getHeight();
	}

	/**
	 * The container is resized before it is positioned; it sits inside the paper at the horizontal
	 * margin and 2 px below the paper top.
	 */
	protected final void setFramedPaperPosition(int x, int y)
	{
		framedPaper.setFramePosition(x, y);
		setItemDescDefaultSize();
		itemDesc.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(),
			framedPaper.getPaperY() + 2);
	}
	
	protected final void setItemDescDefaultSize()
	{
		setShopContainerDefaultSize(itemDesc, framedPaper);
	}

	/**
	 * Size is the wide paper minus both horizontal margins by the low paper minus both vertical
	 * margins, e.g. 200 px wide with 10 px margins gives 180.
	 */
	public static void setShopContainerDefaultSize(Container container, FramedPaper framedPaper)
	{
		container.setSize(framedPaper.getWidePaperWidth() - // frame sprite
			2 * framedPaper.getHorizontalPaperMargin(), // margins
			framedPaper.getLowPaperHeight() - // frame sprite
				2 * framedPaper.getVerticalPaperMargin()); // margins
	}

	/**
	 * Builds a title row and a text row. If they fill less than the container, a blank third row
	 * pads the rest. Example: container 100 px, title 20, text 40, so used = 65 and the pad row is
	 * 100 - 65 - 5 = 30 px. The padding keeps the box height fixed.
	 */
	protected final void setDescTextWithTitle(String text, String title)
	{
		descWithTitle = true;

		TextLabel titleText = createTextLabel(title);
		titleText.setAnchor(Graphics.LEFT);
		TextLabel descText = createTextLabel(text);
		descText.setAnchor(Graphics.LEFT);

		Row[] descRows = new Row[2];
		descRows[0] = new Row(itemDesc.getWidth(), new Cell[] { titleText });
		descRows[0].setSize(itemDesc.getWidth(), descRows[0].getHeight());
		descRows[1] = new Row(itemDesc.getWidth(), new Cell[] { descText });
		itemDesc.setRows(descRows, Graphics.HCENTER | Graphics.VCENTER);
		itemDesc.setPosition(itemDesc.getX(), itemDesc.getY());

		final int GAP = 5;
		final int usedHeight = descRows[0].getHeight() + GAP + descRows[1].getHeight();
		if (usedHeight < itemDesc.getHeight())
		{
			// create invisible cell to set proper height
			TextLabel emptyText = createTextLabel("");
			emptyText.setAnchor(Graphics.LEFT);

			Row[] paddedDescRows = new Row[3];
			paddedDescRows[0] = descRows[0];
			paddedDescRows[1] = descRows[1];
			paddedDescRows[2] = new Row(itemDesc.getWidth(), new Cell[] { emptyText });
			paddedDescRows[2].setSize(itemDesc.getWidth(), itemDesc.getHeight() - usedHeight - GAP);
			itemDesc.setRows(paddedDescRows, Graphics.HCENTER | Graphics.VCENTER);
			itemDesc.setPosition(itemDesc.getX(), itemDesc.getY());
		}
	}

	private static TextLabel createTextLabel(String t)
	{
		return new TextLabel(t, Graphics.HCENTER, GameLogic.getSystemFont(), null, 100);
	}

	protected final FramedPaper getFramedPaper()
	{
		return framedPaper;
	}

	protected final Sprite getRackSprite()
	{
		return rackSprite;
	}

	protected final Sprite getPriceSprite()
	{
		return priceSprite;
	}

	protected final Sprite getPadlockSprite()
	{
		return padlockSprite;
	}

	protected final Sprite getActiveSprite()
	{
		return activeSprite;
	}

	protected final Container getItemDesc()
	{
		return itemDesc;
	}

	////////////////////////////////////////////////////////////////////////////
	// SHOP TIP
	////////////////////////////////////////////////////////////////////////////

	public final void loadShopVisitCounterFromRMS()
	{
        // Must run before the first shop visit is counted or tested; it reads record 49 of the
        // game data.
        rmsShopVisitCounter = gameLogic.getGData().loadAsInt(49);
	}
    
	private void saveShopVisitCounterToRMS()
	{
		gameLogic.getGData().save(rmsShopVisitCounter, 49);
	}

	public final void loadCurrShopTipNumberFromRMS()
	{
        rmsCurrShopTipNumber = gameLogic.getGData().loadAsInt(59);
	}
	
	private void saveCurrShopTipNumberToRMS()
	{
		gameLogic.getGData().save(rmsCurrShopTipNumber, 59);
	}
	
	private void updateCurrShopTipNumber()
	{
		// Cycles the tip index 0 → 1 → 2 → 0.
		rmsCurrShopTipNumber = (rmsCurrShopTipNumber + 1) % 3;
	}

	public final void visitShop()
	{
		// The counter is saved on every visit, so the every-third-visit tip rhythm survives
		// restarts.
		rmsShopVisitCounter++;
		saveShopVisitCounterToRMS();
	}
	
	public final int getShopVisitCounter()
	{
		return rmsShopVisitCounter;
	}

	////////////////////////////////////////////////////////////////////////////
	// SHOP GEMS
	////////////////////////////////////////////////////////////////////////////

	public final ShopGems getShopGems()
	{
		return shopGems;
	}

	public final void resetShopParams()
	{
		// Zeroes both counters and saves them; a zero counter counts as a tip visit in
		// isShopTipDisplayed.
		rmsShopVisitCounter = 0;
		saveShopVisitCounterToRMS();
		
		rmsCurrShopTipNumber = 0;
		saveCurrShopTipNumberToRMS();
	}

	////////////////////////////////////////////////////////////////////////////
	// GEMS SHOP AFTER QUESTION
	////////////////////////////////////////////////////////////////////////////
	
	protected final boolean isGemsShopAfterQuestion()
	{
		return gemsShopAfterQuestion;
	}
	
	protected final boolean isGemsShopFromWorldMap()
	{
		return (gemsShopAfterQuestion
			&& shopGemsFromSubState == 204);
	}
	
	private void setGemsShopFromStates(int gameState, int gameSubState)
	{
		shopGemsFromState = gameState;
		shopGemsFromSubState = gameSubState;
	}
	
	protected static void goToShopGems()
	{
		// Switches to state 17, sub-state 242, the sub-state whose drawing and keys go to
		// shopGems.
		GameLogic.changeState(17, 242, 1, false);
	}
	
	/**
	 * Saves the current state as the return target. Rack item 1 is preselected only if gems were
	 * bought before and more than one gem offer exists; otherwise item 0 is preselected.
	 */
	public final void goToShopGemsAfterGemsQuestion()
	{
		gemsShopAfterQuestion = true;
		setGemsShopFromStates(GameLogic.getGameState(), GameLogic.getGameSubState());
		if (SecretGems.isGemsBoughtAtLeastOnce() && SecretItemsManager.getInstance().getGems().length > 1)
		{
			shopGems.setCurrRackItem(1);
		}
		else
		{
			shopGems.setCurrRackItem(0);
		}
		goToShopGems();
	}
	
	protected final void goToScreenBeforeGemsShop()
	{
		boolean worldMap = shopGemsFromSubState == 204;
		// The last argument is true only when returning to sub-state 204; the saved origin is
		// cleared afterwards, so a second call would pass -1.
		GameLogic.changeState(shopGemsFromState, shopGemsFromSubState, 1, worldMap);
		
		resetShopGemsAfterGemsQuestionSettings();
	}
	
	protected final void resetShopGemsAfterGemsQuestionSettings()
	{
		gemsShopAfterQuestion = false;
		setGemsShopFromStates(-1, -1);
	}

	public final void setTipShown(boolean tipShown)
	{
		this.tipShown = tipShown;
	}
}
