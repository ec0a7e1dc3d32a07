package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.secret.AbstractSecretItem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Abstract shop class
 */
public abstract class AbstractShop {
	/**
	 * These are shared by every shop. setGameLogic and setShopManager must run before any shop
	 * draws or handles keys.
	 */
	protected static GameLogic gameLogic;
	private static ShopManager shopManager;

	/**
	 * Method set gameLogic instance
	 *
	 * @param gl - gameLogic instance
	 */
	public static void setGameLogic(GameLogic gl) {
		gameLogic = gl;
	}

	/**
	 * Method set shop manager instance
	 *
	 * @param manager - shop manager instance
	 */
	public static void setShopManager(ShopManager manager) {
		shopManager = manager;
	}

	private int currRackItem = 0;
	/**
	 * While true, the "buy more gems" question is shown. The manager's description replaces the
	 * item's, the back icon is hidden, and only enter and back reach the subclass.
	 */
	private boolean gemsQuestionMode = false;
	
	/**
	 * Abstract loading rack item method
	 */
	protected abstract void loadSprites();

	/**
	 * Abstract, set rack item positions method
	 */
	protected abstract void setSpritesPositions();

	/**
	 * Abstract, init others shop data method
	 */
	protected abstract void initOthersShopData();

	/**
	 * Init rack sprites method
	 */
	public final void initSprites() {
		// Order matters: positions are computed from the loaded sprite sizes, and the remaining
		// data from those positions.
		loadSprites();
		setSpritesPositions();
		initOthersShopData();
	}

	/**
	 * Abstract draw shop item method
	 *
	 * @param gr - graphics instance
	 */
	protected abstract void drawShopItems(Graphics gr);

	/**
	 * Abstract draw shop item description method
	 *
	 * @param gr - graphics instance
	 */
	protected abstract void drawShopItemDesc(Graphics gr);

	/**
	 * Draw rack shop method
	 *
	 * @param gr - graphics instance
	 */
	public final void draw(Graphics gr) {
		// Drawn back to front, so the bottom icons end up on top.
		drawShopItems(gr);
		if(gemsQuestionMode)
			shopManager.drawItemDesc(gr);
		else
			drawShopItemDesc(gr);
		drawBottomIcons(gr);
	}
	
	/**
	 * Draw bottom icons method
	 */
	protected void drawBottomIcons(Graphics gr) {
		drawEnterAndBackIcons(gr);
	}

	/**
	 * Draw enter and back icon method
	 */
	protected final void drawEnterAndBackIcons(Graphics gr) {
		GameLogic.drawEnterIcon(gr);
		if(!gemsQuestionMode)
			GameLogic.drawBackIcon(gr);
	}

	/**
	 * Abstract on enter key pressed method
	 */
	protected abstract void onEnterKeyPressed();

	/**
	 * Abstract on back key pressed method
	 */
	protected abstract void onBackKeyPressed();
	
	/**
	 * Abstract on others key pressed method
	 *
	 * @param key - key code (param)
	 */
	protected abstract void onOthersKeyPressed(int key);

	/**
	 * Key pressed event
	 *
	 * @param key - key code (param)
	 */
	public final void keyPressed(int key) {
		switch (key) {
		// enter keys
		case Canvas.KEY_NUM5:
		case 89:
		case 91:
			onEnterKeyPressed();
			break;
		// back keys
		case 90:
		case 95:
			onBackKeyPressed();
			break;
		default:
			// In question mode left/right and other keys are dropped, so the selection cannot
			// change under the question.
			if(!gemsQuestionMode)
				onOthersKeyPressed(key);
			break;
		}
	}

	/**
	 * Set selection mark method
	 *
	 * @param itemIndex item index compared with the current rack item
	 * @param markItem - item to mark as selected
	 */
	protected final void setSelectionMark(int itemIndex, Sprite markItem) {
		// Frame 1 is the selected look, frame 0 the normal one.
		if (currRackItem == itemIndex)
			markItem.setFrame(1);
		else
			markItem.setFrame(0);
	}

	/**
	 * Get current rack item method
	 *
	 * @return current rack item
	 */
	protected final int getCurrRackItem() {
		return currRackItem;
	}

	/**
	 * Set curr rack item method 
	 *
	 * @param id - curr rack item id
	 */
	protected final void setCurrRackItem(int id) {
		currRackItem = id;
	}

	/**
	 * Left and right keys pressed method
	 *
	 * @param key - key code (param)
	 * @param itemsCount - items count (param)
	 */
	protected final void onLeftAndRightKeyPressed(int key, int itemsCount) {
		switch (key) {
		// left keys
		case Canvas.KEY_NUM4:
		case 88:
			// Clamped to 0..itemsCount-1 with no wraparound. setSelectionDesc runs only when the
			// index actually moves.
			if (this.currRackItem > 0) {
				this.currRackItem--;
				setSelectionDesc();
			}
			break;
		// right keys
		case Canvas.KEY_NUM6:
		case 86:
			if (this.currRackItem < itemsCount - 1) {
				this.currRackItem++;
				setSelectionDesc();
			}
			break;
		}
	}

	/**
	 * Abstract set selection desc method
	 */
	protected abstract void setSelectionDesc();

	/**
	 * Draw padlock if locked method
	 *
	 * @param gr - graphics instance
	 * @param rackItem - rack item (param)
	 * @param secretItem - secret item (rack item will be drawned with position
	 *        this secret item)
	 */
	protected static void drawUnlockState(Graphics gr, Sprite rackItem,
			AbstractSecretItem secretItem) {
		drawUnlockState(gr, rackItem, secretItem, rackItem.getX());
	}

	/**
	 * Draw padlock if locked method 
	 *
	 * @param gr - graphics instance
	 * @param rackItem - rack item (param)
	 * @param secretItem - secret item (param)
	 * @param itemXPos - item x position (param)
	 */
	protected static void drawUnlockState(Graphics gr, Sprite rackItem,
			AbstractSecretItem secretItem, int itemXPos) {
		if (!secretItem.isUnlocked()) {
			Sprite padlockSprite = shopManager.getPadlockSprite();
			// Centred over the item, with its bottom one tenth of the rack height above the rack
			// bottom. For example, x 50, width 40 and padlock width 16 give x = 50 + 20 - 8 = 62.
			padlockSprite.setPosition(itemXPos + rackItem.getWidth() / 2
					- padlockSprite.getWidth() / 2, shopManager
					.getRackBottomY()
					- padlockSprite.getHeight()
					- shopManager.getRackSprite().getHeight() / 10);

			padlockSprite.paint(gr);
		}
	}

	/**
	 * Draw active state if actived
	 *
	 * @param gr - graphics instance
	 * @param rackItem - rack item (param)
	 * @param secretItem - secret item (rack item will be actived with position
	 *        this secret item)
	 */
	protected static void drawActiveState(Graphics gr, Sprite rackItem,
			AbstractSecretItem secretItem) {
		drawActiveState(gr, rackItem, secretItem, rackItem.getX());
	}

	/**
	 * Draw active state if activated
	 *
	 * @param gr - graphics instance
	 * @param rackItem - rack item (param)
	 * @param secretItem - secretItem (param)
	 * @param itemXPos - item x position (param)
	 */
	protected static void drawActiveState(Graphics gr, Sprite rackItem,
			AbstractSecretItem secretItem, int itemXPos) {
		if (secretItem.isActive()) {
			Sprite activeSprite = shopManager.getActiveSprite();
			activeSprite.setPosition(itemXPos + rackItem.getWidth() / 2
					- activeSprite.getWidth() / 2, shopManager
					.getRackBottomY()
					- activeSprite.getHeight()
					- shopManager.getRackSprite().getHeight() / 10);

			activeSprite.paint(gr);
		}
	}

	/**
	 * Get rack item X position method
	 *
	 * @param item - item to get X position
	 * @param shopItemSpace - item space (param)
	 * @return item x position
	 */
	protected static int getRackItemX(Sprite item, int shopItemSpace) {
		// X of the next item to the right, for example 10 + 30 + 6 = 46.
		return item.getX() + item.getWidth() + shopItemSpace;
	}

	protected static int getRackItemY(Sprite item) {
		return shopManager.getRackItemY(item);
	}

	/**
	 * Get first rack item x position method
	 *
	 * @param shopItemSpace - item space (param)
	 * @param rackItems - rack items (param)
	 * @return first rack item x position
	 */
	protected static int getFirstRackItemX(int shopItemSpace, Sprite[] rackItems) {
		// Centres the whole row. For example, three items 30 wide with space 6 give 90 + 12 = 102,
		// so on a 240 screen x = 69. An empty array gives (width + space) / 2.
		int overallItemsWidth = 0;

		for (int i = 0; i < rackItems.length; i++) {
			overallItemsWidth += rackItems[i].getWidth();
		}

		overallItemsWidth += (rackItems.length - 1) * shopItemSpace;

		return ((MainLogic.width - overallItemsWidth) / 2);
	}

	/**
	 * Set desc text with title method
	 *
	 * @param text - item description (param)
	 * @param title - item title (param)
	 */
	protected static void setDescTextWithTitle(String text, String title) {
		shopManager.setDescTextWithTitle(text, title);
	}

	/**
	 * Set framed paper default position
	 */
	protected static void setFramedPaperDefaultPosition() {
		// Centred horizontally, with its top directly under the rack.
		shopManager.setFramedPaperPosition((MainLogic.width - shopManager
				.getFramedPaper().getWideFrameWidth()) / 2, shopManager
				.getRackSprite().getY()
				+ shopManager.getRackSprite().getHeight());
	}

	/**
	 * Set item description default size
	 */
	protected static void setItemDescDefaultSize() {
		shopManager.setItemDescDefaultSize();
	}

	/**
	 * Draw shop price sprite method
	 *
	 * @param gr - graphics instance
	 */
	protected static void drawShopPriceSprite(Graphics gr, int secretItemPrice,
			boolean secretItemUnlocked) {
		shopManager.drawShopPriceSprite(gr, secretItemPrice,
				secretItemUnlocked);
	}

	/**
	 * Draw item desc method
	 *
	 * @param gr - graphics instance
	 */
	protected static void drawItemDesc(Graphics gr) {
		shopManager.drawItemDesc(gr);
	}

	/**
	 * Draw item desc with the item's price method
	 *
	 * @param gr - graphics instance
	 * @param item - shop item
	 */
	protected static void drawShopItemDescWithPrice(Graphics gr, AbstractSecretItem item) {
		drawItemDesc(gr);
		drawShopPriceSprite(gr, item.getPrice(), item.isUnlocked());
	}

	/**
	 * Get framed paper method
	 *
	 * @return framed paper instance
	 */
	protected static FramedPaper getFramedPaper() {
		return shopManager.getFramedPaper();
	}

	/**
	 * Get rack sprite method
	 *
	 * @return rack sprite instance
	 */
	protected static Sprite getRackSprite() {
		return shopManager.getRackSprite();
	}

	/**
	 * get price sprite method
	 *
	 * @return price sprite instance
	 */
	protected static Sprite getPriceSprite() {
		return shopManager.getPriceSprite();
	}

	/**
	 * Set price crystal position
	 *
	 * @param price - price
	 */
	protected static void setPriceCrystalPosition(int price) {
		shopManager.setPriceCrystalPosition(price);
	}

	/**
	 * Get title stress Y
	 *
	 * @return title stress Y
	 */
	protected static int getTitleStressY() {
		return shopManager.getTitleStressY();
	}

	/**
	 * Get item desc
	 *
	 * @return item desc
	 */
	protected static Container getItemDesc() {
		return shopManager.getItemDesc();
	}

	/**
	 * Verify if is gems shop after question
	 *
	 * @return true if is gems shop after question, otherwise false
	 */
	protected static boolean isGemsShopAfterQuestion() {
		return shopManager.isGemsShopAfterQuestion();
	}

	/**
	 * Verify if gems shop is from world map
	 *
	 * @return true if gems shop is from world map, otherwise false
	 */
	protected static boolean isGemsShopFromWorldMap() {
		return shopManager.isGemsShopFromWorldMap();
	}

	/**
	 * Set gamelogic state to gems shop
	 */
	protected static void goToShopGems() {
		ShopManager.goToShopGems();
	}

	/**
	 * Go to screen before gems shop method
	 */
	protected static void goToScreenBeforeGemsShop() {
		shopManager.goToScreenBeforeGemsShop();
	}

	/**
	 * Reset shop gems after gems question settings method
	 */
	protected static void resetShopGemsAfterGemsQuestionSettings() {
		shopManager.resetShopGemsAfterGemsQuestionSettings();
	}

	/**
	 * Execute on enter for buy key pressed method
	 *
	 * @param secretItem - secret item to buy
	 */
	protected final boolean onEnterForBuyKeyPressed(AbstractSecretItem secretItem) {
		// Returns true only when the purchase succeeded. In question mode, enter answers the
		// question, leaves the mode and goes to the gems shop. A failed buy opens the question
		// instead.
		if(gemsQuestionMode) {
			gemsQuestionMode = false;
			shopManager.goToShopGemsAfterGemsQuestion();
		}
		else if (!secretItem.buy(0)) {
			// go to question: do you want to buy some more gems
			gemsQuestionMode = true;
			setDescTextWithTitle(MainLogic.strings[276],
					MainLogic.strings[198]);
			
		}
		else 
			return true;

		return false;
	}

	/**
	 * Execute on back for buy key pressed method
	 *
	 * @param backState - gamelogic back state (param)
	 */
	protected final boolean onBackForBuyKeyPressed(int backState) {
		// In question mode back returns false and changes nothing, so the question can only be
		// left with enter.
		if (!gemsQuestionMode) {
			GameLogic.changeState(17, backState,
					2, false);
			return true;
		}
		return false;
	}

}
