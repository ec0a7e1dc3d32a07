/*
 * Runs a shop that sells two campaigns, using the AbstractShop hooks: initSprites loads the
 * sprites, places them and shows the first description, and the base class sends keys and drawing
 * here. The current rack index, 0 or 1, picks the highlighted icon frame, the SecretCampaign whose
 * price and lock state are shown, and the world whose first castle a successful purchase unlocks.
 * Sprites are loaded on demand and freed again by disposeSprites.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.secret.SecretCampaign;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shop campaigns class
 */
public final class ShopCampaigns extends AbstractShop {
	public ShopCampaigns(final SecretCampaign[] campaigns, final WorldMap worldMap) {
		super();
		
		this.campaigns = campaigns;
		this.worldMap = worldMap;
	}

	private Sprite iconsSprite, castleIconSprite;
	private Sprite shopCampaign1, shopCampaign2;
	
	private int iconSpace;
	private int[] iconsX;
	private int iconsY;

	private WorldMap worldMap;
	private SecretCampaign[] campaigns;

	/**
	 * Load campaigns sprites method
	 */
	protected final void loadSprites() {
		castleIconSprite = GameLogic.loadSprite(125);
		iconsSprite = GameLogic.loadSprite(3);
		shopCampaign1 = GameLogic.loadSprite(17);
		shopCampaign2 = GameLogic.loadSprite(16);
	}

	/**
	 * Set campaigns sprites positions method
	 */
	protected final void setSpritesPositions() {
		// The icon sheet holds two frames per campaign, a plain one and a highlighted one, so
		// frameSequenceLength / 2 is the icon count. With a 40 px wide icon, 4 frames and a 240 px
		// screen: space 8, total 40*2 + 1*8 = 88, first x = 76, giving slots at 76 and 124.
		iconSpace = iconsSprite.getWidth() / 5;

		int overallSpritesWidth = iconsSprite.getWidth()
				* iconsSprite.getFrameSequenceLength() / 2;
		overallSpritesWidth += (iconsSprite.getFrameSequenceLength() / 2 - 1)
				* iconSpace;

		int firstIconX = (MainLogic.width - overallSpritesWidth) / 2;
		// Puts each icon's bottom edge at the rack's vertical midpoint.
		iconsY = getRackSprite().getY() + getRackSprite().getHeight() / 2
				- iconsSprite.getHeight();

		iconsX = new int[2];
		for (int i = 0; i < iconsX.length; i++) {
			iconsX[i] = firstIconX + i * (iconsSprite.getWidth() + iconSpace);
		}

		// Right-aligns the castle icon with the description box and rests it on the title stress
		// line.
		int castleIconX = getItemDesc().getX() + getItemDesc().getWidth()
				- castleIconSprite.getWidth();
		castleIconSprite.setPosition(castleIconX,
				getTitleStressY() - castleIconSprite.getHeight());

		setFramedPaperDefaultPosition();

		shopCampaign1.setPosition((MainLogic.width - shopCampaign1.getWidth())
				/ 2, getTitleStressY());
		shopCampaign2.setPosition((MainLogic.width - shopCampaign2.getWidth())
				/ 2, getTitleStressY());
	}

	/**
	 * Init others shop data
	 */
	protected final void initOthersShopData() {
		setFramedPaperDefaultPosition();

		setSelectionDesc();
	}

	/**
	 * Dispose sprites method
	 */
	public final void disposeSprites() {
		// Frees the same image ids that loadSprites loaded. initSprites must run again before the
		// next draw, or painting will dereference the nulled sprites.
		MainLogic.disposeImage(3);
		MainLogic.disposeImage(125);
		MainLogic.disposeImage(17);
		MainLogic.disposeImage(16);

		iconsSprite = null;
		castleIconSprite = null;
		shopCampaign1 = null;
		shopCampaign2 = null;
	}

	/**
	 * Draw campaigns shop items method
	 *
	 * @param gr - graphics instance
	 */
	protected final void drawShopItems(Graphics gr) {
		// Unselected icons use even frames (i << 1). The selected one is drawn last with the next
		// odd frame, so it paints over its neighbours.
		for (int i = 0; i < 2; i++) {
			if (getCurrRackItem() != i)
				drawIcon(gr, i << 1);
		}

		drawIcon(gr, (getCurrRackItem() << 1) + 1);

		drawUnlockState(gr, iconsSprite, campaigns[0],
				iconsX[0]);
		drawUnlockState(gr, iconsSprite, campaigns[1],
				iconsX[1]);

		drawActiveState(gr, iconsSprite, campaigns[0],
				iconsX[0]);
		drawActiveState(gr, iconsSprite, campaigns[1],
				iconsX[1]);
	}

	/**
	 * Draw icon method
	 *
	 * @param gr - graphics instance
	 * @param frameNumber - icon frame number (param)
	 */
	private void drawIcon(Graphics gr, int frameNumber) {
		iconsSprite.setFrame(frameNumber);
		// frameNumber / 2 maps a frame back to its slot; for example, frame 3 is drawn at
		// iconsX[1].
		iconsSprite.setPosition(iconsX[frameNumber / 2], iconsY);
		iconsSprite.paint(gr);
	}

	/**
	 * Draw shop item desc method
	 *
	 * @param gr - graphics instance
	 */
	protected final void drawShopItemDesc(Graphics gr) {
		drawItemDesc(gr);

		switch (getCurrRackItem()) {
		case 0:
			shopCampaign1.paint(gr);
			break;
		case 1:
			shopCampaign2.paint(gr);
			break;
		}

		drawShopPriceSprite(gr, campaigns[getCurrRackItem()]
				.getPrice(), campaigns[getCurrRackItem()].isUnlocked());

		castleIconSprite.paint(gr);
		gr.setFont(GameLogic.getSystemFont());
		// Anchored BOTTOM | RIGHT at the castle icon's x, so the text ends just left of the icon.
		gr.drawString("7 x ",
				castleIconSprite.getX(), getTitleStressY(), Graphics.BOTTOM
						| Graphics.RIGHT);
	}

	/**
	 * Execute on enter key pressed method
	 */
	protected final void onEnterKeyPressed() {
		// True only when the purchase itself succeeded. It is false when the gems question was
		// shown or answered.
		if(onEnterForBuyKeyPressed(campaigns[getCurrRackItem()])) {
			int worldNumber = -1;
			// Rack item 0 unlocks world 1 and item 1 unlocks world 2.
			switch (getCurrRackItem()) {
			case 0:
				worldNumber = 1;
				break;
			case 1:
				worldNumber = 2;
				break;
			}

			worldMap.unlockFirstCastleInTheMap(worldNumber);
		}
	}

	/**
	 * Execute on back key pressed method
	 */
	protected final void onBackKeyPressed() {
		// The base class leaves the shop for state 217 only when no gems question is open.
		onBackForBuyKeyPressed(217);
	}

	/**
	 * Execute on others key pressed method
	 *
	 * @param key - key code (param)
	 */
	protected final void onOthersKeyPressed(int key) {
		onLeftAndRightKeyPressed(key, 2);
	}

	/**
	 * Select new desc method
	 */
	protected final void setSelectionDesc() {
		switch (getCurrRackItem()) {
		case 0:
			setDescTextWithTitle("", MainLogic.strings[201]);
			break;
		case 1:
			setDescTextWithTitle("", MainLogic.strings[202]);
			break;
		}

		// Moves the price crystal to fit the newly selected campaign's price, so the crystal lines
		// up when the price is drawn.
		setPriceCrystalPosition(campaigns[getCurrRackItem()].getPrice());
	}
}
