/*
 * Runs the shop screen for three defence units, each with its own rack sprite and its own
 * highlight sprite painted behind it when selected. The description area adds the price through
 * the base class, then one row per statistics icon frame, each with a line sprite and a bar scaled
 * to the unit's stat. A speciality window shows a frame picked by the unit's special skill.
 * Positions are worked out once in setSpritesPositions from the framed paper, the title stress
 * line and the price sprite. Drawing then reuses them, changing only frames and row offsets. Enter
 * buys the current unit, Back leaves with 217, and Left and Right move among three items.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Resources;
import com.lannolor.fantasydefense.shop.secret.SecretDefenceUnit;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ShopDefenceUnits extends AbstractShop {

	private Sprite					elfSprite;
	private Sprite					paladinSprite;
	private Sprite					warlockSprite;
	private Sprite					elfSelectionSprite;
	private Sprite					paladinSelectionSprite;
	private Sprite					warlockSelectionSprite;

	private Sprite					statisticsIconsSprite;
	private Image					statisticsImage;
	private Sprite					statisticsLineSprite;

	private Sprite					specialitiesSprite;
	private Sprite					specialityWindowSprite;

	private SecretDefenceUnit[]		defenceUnits;

	private int						statisticsIconsX;
	private int						statisticsIconsY;

	private int						statisticsLineX;
	private int						statisticsLineY;

	public ShopDefenceUnits(SecretDefenceUnit[] defenceUnits) {
		this.defenceUnits = defenceUnits;
	}

	protected void loadSprites() {
		elfSprite = GameLogic.loadSprite(154);
		paladinSprite = GameLogic.loadSprite(150);
		warlockSprite = GameLogic.loadSprite(148);
		elfSelectionSprite = GameLogic.loadSprite(46);
		paladinSelectionSprite = GameLogic.loadSprite(47);
		warlockSelectionSprite = GameLogic.loadSprite(62);

		statisticsIconsSprite = GameLogic.loadSprite(230);
		statisticsLineSprite = GameLogic.loadSprite(118);

		specialitiesSprite = GameLogic.loadSprite(39);
		specialityWindowSprite = GameLogic.loadSprite(82);

		try {
			// The bar image is read directly from the resources rather than through the sprite
			// loader. On IOException the trace is printed and loading goes on without it.
			statisticsImage = Image.createImage("/com/lannolor/fantasydefense/" + Resources.imgNames[116] + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void setSpritesPositions() {
		// setuje pozycje ikonek jednostek w grupie
		int startX = getFirstRackItemX(0, new Sprite[] { elfSprite, paladinSprite, warlockSprite });
		elfSprite.setPosition(startX, getRackItemY(elfSprite));
		paladinSprite.setFrame(1);
		// Each unit's x is taken from the sprite before it, so elf, paladin and warlock must be
		// placed in this order.
		paladinSprite.setPosition(getRackItemX(elfSprite, 0), getRackItemY(paladinSprite));
		warlockSprite.setPosition(getRackItemX(paladinSprite, 0), getRackItemY(warlockSprite));

		// pozycje zaznaczenia na ikonkach
		elfSelectionSprite.setPosition(getSelectionX(elfSprite, elfSelectionSprite) - elfSprite.getWidth() / 60, getSelectionY(elfSprite, elfSelectionSprite));
		paladinSelectionSprite.setPosition(getSelectionX(paladinSprite, paladinSelectionSprite) + paladinSprite.getWidth() / 20,
				getSelectionY(paladinSprite, paladinSelectionSprite) + paladinSprite.getHeight() / 36);
		warlockSelectionSprite.setPosition(getSelectionX(warlockSprite, warlockSelectionSprite) + warlockSprite.getWidth() / 68,
				getSelectionY(warlockSprite, warlockSelectionSprite) + warlockSprite.getHeight() / 9);

		// wylicza pozycje ikonek parametrow jednostek
		setFramedPaperDefaultPosition();
		statisticsIconsX = getFramedPaper().getPaperX() + getFramedPaper().getHorizontalPaperMargin();
		int freeHeight = getFramedPaper().getLowPaperHeight() - (getTitleStressY() - getFramedPaper().getPaperY());
		statisticsIconsY = getTitleStressY() + (freeHeight - (statisticsIconsSprite.getFrameSequenceLength() * statisticsIconsSprite.getHeight())) / 2;

		// wylicza pozycje linii parametrow jednostki
		statisticsLineX = statisticsIconsX + statisticsIconsSprite.getWidth() + getFramedPaper().getHorizontalPaperMargin();
		// Centres the line sprite vertically within the icon row.
		statisticsLineY = statisticsIconsY + (statisticsIconsSprite.getHeight() - statisticsLineSprite.getHeight()) / 2;

		// Centres the speciality window horizontally between the end of the stat lines and the
		// right edge of the wide paper.
		int x = statisticsLineX + statisticsLineSprite.getWidth() + (getFramedPaper().getPaperX() + getFramedPaper().getWidePaperWidth() - (statisticsLineX + statisticsLineSprite.getWidth()) - specialityWindowSprite.getWidth()) / 2;
		// Height from the title stress line to the frame's bottom, less half the border, which is
		// the frame height minus the paper height.
		int specialityFreeHeight = getFramedPaper().getY() + getFramedPaper().getLowFrameHeight() - getTitleStressY() - (getFramedPaper().getLowFrameHeight() - getFramedPaper().getLowPaperHeight()) / 2;
		int y = getTitleStressY() + (specialityFreeHeight - specialityWindowSprite.getHeight()) / 2;

		int overlap;
		// If that area reaches below the top of the price sprite, the overlap is removed before
		// centring. For example, an overlap of 10 raises the window by 5.
		if ((overlap = (getTitleStressY() + specialityFreeHeight - getPriceSprite().getY())) > 0) // zeby nie nachodzilo na cene
			y = getTitleStressY() + (specialityFreeHeight - overlap - specialityWindowSprite.getHeight()) / 2;

		specialityWindowSprite.setPosition(x, y);
		// The skill icon sits at 10/16 of the horizontal slack and 9/16 of the vertical slack, a
		// little right of and below centre.
		int xSpec = specialityWindowSprite.getX() + (specialityWindowSprite.getWidth() - specialitiesSprite.getWidth()) * 10 / 16;
		int ySpec = specialityWindowSprite.getY() + (specialityWindowSprite.getHeight() - specialitiesSprite.getHeight()) * 9 / 16;
		specialitiesSprite.setPosition(xSpec, ySpec);
	}

	private static int getSelectionX(Sprite s1, Sprite s2) {
		// Returns the x that centres s2 on s1. For a wider s2 this falls left of s1.
		return s1.getX() - (s2.getWidth() - s1.getWidth()) / 2;
	}

	private static int getSelectionY(Sprite s1, Sprite s2) {
		return s1.getY() - (s2.getHeight() - s1.getHeight()) / 2;
	}

	protected void initOthersShopData() {
		setSelectionDesc();
	}

	public void disposeSprites() {
		MainLogic.disposeImage(154);
		MainLogic.disposeImage(150);
		MainLogic.disposeImage(148);
		MainLogic.disposeImage(46);
		MainLogic.disposeImage(47);
		MainLogic.disposeImage(62);

		MainLogic.disposeImage(230);
		MainLogic.disposeImage(118);

		MainLogic.disposeImage(39);
		MainLogic.disposeImage(82);

		elfSprite = null;
		paladinSprite = null;
		warlockSprite = null;
		elfSelectionSprite = null;
		paladinSelectionSprite = null;
		warlockSelectionSprite = null;

		statisticsIconsSprite = null;
		statisticsLineSprite = null;
		statisticsImage = null;

		specialitiesSprite = null;
		specialityWindowSprite = null;
	}

	protected void drawShopItems(Graphics g) {

		switch (getCurrRackItem()) {
		case 0:
			elfSelectionSprite.paint(g);
			break;
		case 1:
			paladinSelectionSprite.paint(g);
			break;
		case 2:
			warlockSelectionSprite.paint(g);
			break;
		}

		elfSprite.paint(g);
		paladinSprite.paint(g);
		warlockSprite.paint(g);

		drawUnlockState(g, elfSprite, defenceUnits[0]);
		drawUnlockState(g, paladinSprite, defenceUnits[1]);
		drawUnlockState(g, warlockSprite, defenceUnits[2]);

		drawActiveState(g, elfSprite, defenceUnits[0]);
		drawActiveState(g, paladinSprite, defenceUnits[1]);
		drawActiveState(g, warlockSprite, defenceUnits[2]);

	}

	protected void drawShopItemDesc(Graphics g) {
		drawShopItemDescWithPrice(g, defenceUnits[getCurrRackItem()]);

		// rysuje statystyki jednostki
		for (int i = 0; i < statisticsIconsSprite.getFrameSequenceLength(); i++) {
			statisticsIconsSprite.setFrame(i);
			statisticsIconsSprite.setPosition(statisticsIconsX, statisticsIconsY + i * statisticsIconsSprite.getHeight());
			statisticsIconsSprite.paint(g);
			statisticsLineSprite.setPosition(statisticsLineX, statisticsLineY + i * statisticsIconsSprite.getHeight());
			statisticsLineSprite.paint(g);

			switch (i) {
			case 0:
				// atk ground
				drawStatistic(g, defenceUnits[getCurrRackItem()].getGroundInjury(), 50);
				break;
			case 1:
				// atk air
				drawStatistic(g, defenceUnits[getCurrRackItem()].getAirInjury(), 50);
				break;
			case 2:
				// range
				drawStatistic(g, defenceUnits[getCurrRackItem()].getRange(), 84);
				break;
			case 3:
				// speed
				drawStatistic(g, 36 - defenceUnits[getCurrRackItem()].getAttackSpeed(), 36);
				break;
			}
		}

		specialityWindowSprite.paint(g);
		// The special skill value is used directly as the frame index.
		specialitiesSprite.setFrame(defenceUnits[getCurrRackItem()].getSpecialSkill());
		specialitiesSprite.paint(g);

	}

	private void drawStatistic(Graphics g, int defenceUnitStat, int defenceUnitMaxStat) {

		int defenceUnitDrawPartH = statisticsLineSprite.getHeight() - statisticsImage.getHeight() / 2;
        g.drawRegion(statisticsImage, 0, statisticsImage.getHeight()/2, 
                        statisticsImage.getWidth() * defenceUnitStat/defenceUnitMaxStat, 
                        statisticsImage.getHeight()/2, Sprite.TRANS_NONE, 
                        statisticsLineSprite.getX() + (statisticsLineSprite.getWidth() - statisticsImage.getWidth())/2, 
                        statisticsLineSprite.getY() + defenceUnitDrawPartH / 2 + defenceUnitDrawPartH%2, Graphics.TOP | Graphics.LEFT);
	}

	protected void onEnterKeyPressed() {
		onEnterForBuyKeyPressed(defenceUnits[getCurrRackItem()]);
	}

	// zwraca 217
	protected void onBackKeyPressed() {
		onBackForBuyKeyPressed(217);
	}

	protected void onOthersKeyPressed(int keyCode) {
		onLeftAndRightKeyPressed(keyCode, 3);
	}

	protected void setSelectionDesc() {
		switch (getCurrRackItem()) {
		case 0:
			setDescTextWithTitle("", MainLogic.strings[170]);
			break;
		case 1:
			setDescTextWithTitle("", MainLogic.strings[169]);
			break;
		case 2:
			setDescTextWithTitle("", MainLogic.strings[171]);
			break;
		}

		// Runs after the text is set, so the crystal follows the current unit's price.
		setPriceCrystalPosition(defenceUnits[getCurrRackItem()].getPrice());
	}
}
