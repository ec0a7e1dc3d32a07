/*
 * Runs a three-item shop screen where rack index 0 is shown by wyvernSprite, 1 by dragonSprite and
 * 2 by hydraSprite, each backed by the SecretCastleDefender at that index of dragons. The power
 * bar here is fixed per rack index rather than read from the item. The description area has two
 * sizes: a shrunk size kept in itemDescWidth and itemDescHeight that ends above the statistics
 * row, and the default size, used while questionMode shows the locked-item message or when a
 * purchase handler returns false. The key handlers switch between the two sizes.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Resources;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Dragons shop*/
public final class ShopCastleDragons extends AbstractShop {
	private Sprite dragonSprite;
	private Sprite hydraSprite;
	private Sprite wyvernSprite;
	private Image statisticsImage;
	private Sprite statisticsIconSprite;
	private Sprite statisticsLineSprite;
	private Sprite specialitiesSprite;
	/**
	 * Indexed like the rack: 0 is the wyvern sprite, 1 the dragon, 2 the hydra.
	 */
	private SecretCastleDefender[] dragons;
	private boolean questionMode;
	/**
	 * Shrunk description size, reapplied by setItemDescSize each time the normal item view
	 * returns.
	 */
	private int itemDescWidth;
	private int itemDescHeight;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;	
		
	public ShopCastleDragons(SecretCastleDefender[] dragons) {
		this.dragons = dragons;
		questionMode = false;
	}
	
	protected final void loadSprites() {
		dragonSprite = GameLogic.loadSprite(13);
		hydraSprite = GameLogic.loadSprite(14);
		wyvernSprite = GameLogic.loadSprite(21);

		statisticsLineSprite = GameLogic.loadSprite(118);
		statisticsIconSprite = GameLogic.loadSprite(134);
		specialitiesSprite = GameLogic.loadSprite(111);
		
		try {
			statisticsImage = Image.createImage("/com/lannolor/fantasydefense/"+
					Resources.imgNames[116]+".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected final void setSpritesPositions() {
		// negative margin: rack items overlap
		final int MARGIN = -wyvernSprite.getWidth() / 3;
		// Wyvern is placed first, then dragon from the wyvern, then hydra from the dragon; a 45 px
		// wyvern gives a gap of -15.
		int firstItemX = getFirstRackItemX(MARGIN, new Sprite[]{dragonSprite, hydraSprite, wyvernSprite});
		wyvernSprite.setPosition(firstItemX, getRackItemY(wyvernSprite));
		dragonSprite.setPosition(getRackItemX(wyvernSprite, MARGIN), getRackItemY(dragonSprite));
		hydraSprite.setPosition(getRackItemX(dragonSprite, MARGIN), getRackItemY(hydraSprite));

		// Statistics row sits two and a half line heights above the bottom of the paper's lower
		// frame, and the icon is centred on the line.
		int statsY = getFramedPaper().getY() + getFramedPaper().getLowFrameHeight() - 
			5*statisticsLineSprite.getHeight()/2;
		int statsIconY = statsY + statisticsLineSprite.getHeight()/2 - statisticsIconSprite.getHeight()/2;
		statisticsIconSprite.setPosition(getFramedPaper().getPaperX()+getFramedPaper().
				getHorizontalPaperMargin(), statsIconY);
		statisticsLineSprite.setPosition(getFramedPaper().getPaperX()+
				2*getFramedPaper().getHorizontalPaperMargin()+statisticsIconSprite.getWidth(), statsY);
		
		// additional sprites
		int specX = getItemDesc().getX() + getItemDesc().getWidth()-(specialitiesSprite.getWidth()<<1);
		// Skill icon starts two of its widths in from the description's right edge, 2 px above the
		// title stress line.
		specialitiesSprite.setPosition(specX, getTitleStressY()-
				specialitiesSprite.getHeight()-2);
	}
		
	protected final void initOthersShopData() {
		setFramedPaperDefaultPosition();
		// stats sprites
		final int FILLED_DESC_HEIGHT = getItemDesc().getY() + getItemDesc().getHeight() - 
			statisticsIconSprite.getY();
		
		itemDescWidth = getItemDesc().getWidth();
		// Works out to iconY - descY - vertical margin, so the text ends one margin above the
		// statistics row; this relies on the icon already being positioned.
		itemDescHeight = getItemDesc().getHeight()-FILLED_DESC_HEIGHT-getFramedPaper().getVerticalPaperMargin();
		setItemDescSize();
		setSelectionDesc();
	}
	
	public final void disposeSprites() {
		MainLogic.disposeImage(13);
		MainLogic.disposeImage(14);
		MainLogic.disposeImage(21);
		MainLogic.disposeImage(118);
		MainLogic.disposeImage(134);
		MainLogic.disposeImage(116);
		MainLogic.disposeImage(39);
		MainLogic.disposeImage(82);
		
		// References are dropped after the images are released, so loadSprites must run again
		// before drawing.
		dragonSprite = null;
		hydraSprite = null;
		wyvernSprite = null;
		statisticsLineSprite = null;
		statisticsIconSprite = null;
		statisticsImage = null;
		specialitiesSprite = null;
	}
	
	protected final void drawShopItems(Graphics g) {
		// Selection index 0 is the wyvern, matching dragons[0] in the overlays below.
		setSelectionMark(0, wyvernSprite);
		wyvernSprite.paint(g);
		setSelectionMark(1, dragonSprite);
		dragonSprite.paint(g);
		setSelectionMark(2, hydraSprite);
		hydraSprite.paint(g);	
		drawUnlockState(g, wyvernSprite, dragons[0]);
		drawUnlockState(g, dragonSprite, dragons[1]);
		drawUnlockState(g, hydraSprite, dragons[2]);
		drawActiveState(g, wyvernSprite, dragons[0]);
		drawActiveState(g, dragonSprite, dragons[1]);
		drawActiveState(g, hydraSprite, dragons[2]);

	}

	protected final void drawShopItemDesc(Graphics graphics) {
		if(questionMode) {
			drawItemDesc(graphics);
			return;
		}
		drawShopItemDescWithPrice(graphics, dragons[getCurrRackItem()]);
		statisticsIconSprite.paint(graphics);
		statisticsLineSprite.paint(graphics);
		
		// Fill parts are fixed by rack index out of 5, not read from the item: index 1 with an 80
		// px image gives 80*3/5 = 48 px.
		int partsNum = 0;
		switch(getCurrRackItem()) {
		case 0:
			partsNum = 2;
		break;
		case 1:
			partsNum = 3;
		break;
		case 2:
			partsNum = 4;
		break;
		}
		// bar fill is the power out of 5
		graphics.drawRegion(statisticsImage, 0, statisticsImage.getHeight()/2, 
				statisticsImage.getWidth()*partsNum/5, 
				statisticsImage.getHeight()/2, 
				Sprite.TRANS_NONE, statisticsLineSprite.getX()+(statisticsLineSprite.getWidth()-
						statisticsImage.getWidth())/2, 
						statisticsLineSprite.getY()+(statisticsLineSprite.getHeight()-
						statisticsImage.getHeight()/2)/2, Graphics.TOP|Graphics.LEFT);
			
		// additional sprites
		int specialSkill;
		// A value of -1 means no special skill; any other value selects the icon frame.
		if ((specialSkill = dragons[getCurrRackItem()].getSpecialSkill()) != -1) {
			clipX = graphics.getClipX();
			clipY = graphics.getClipY();
			clipWidth = graphics.getClipWidth();
			clipHeight = graphics.getClipHeight();
			// When the description is scrolled up, the clip keeps the raised icon inside its
			// column below the description top.
			if (getItemDesc().getTransY() < 0) {
				graphics.setClip(specialitiesSprite.getX(), getItemDesc().getY(),
						specialitiesSprite.getWidth(), getTitleStressY()
								- getFramedPaper().getPaperY());
			}
			// Y is rebuilt from the title stress line each draw, so the scroll offset never piles
			// up.
			specialitiesSprite.setPosition(specialitiesSprite.getX(),
					getTitleStressY() - specialitiesSprite.getHeight()
							- 2 + getItemDesc().getTransY());
			specialitiesSprite.setFrame(specialSkill);
			specialitiesSprite.paint(graphics);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	protected final void onEnterKeyPressed() {
		if(questionMode) {
			questionMode = false;
			// Leaving the message restores the shrunk size before the item text is refilled.
			setItemDescSize();
			setSelectionDesc();
			return;
		}
		// Items unlock in rack order; picking item i while item i-1 is locked shows the message at
		// default size instead of buying.
		if(getCurrRackItem() != 0) {
			if(!dragons[getCurrRackItem()-1].isUnlocked()) {
				questionMode = true;
				setItemDescDefaultSize();
				setDescTextWithTitle(MainLogic.strings[302], 
						MainLogic.strings[198]);
				return;
			}
		}
		// If the purchase handler returns false, the description switches to its default size;
		// otherwise the current size stays.
		if(!onEnterForBuyKeyPressed(dragons[getCurrRackItem()])) {
			setItemDescDefaultSize();
			return;
		}
	}

	protected final void onBackKeyPressed() {
		if(questionMode) {
			questionMode = false;
			setItemDescSize();
			setSelectionDesc();
			return;
		}
		// If the back handler returns false, the shrunk size is reapplied.
		if(!onBackForBuyKeyPressed(243)) {
			setItemDescSize();
		}
	}

	protected final void onOthersKeyPressed(int key) {
		// Left and right move among the three items only while no message is shown.
		if(!questionMode) {
			onLeftAndRightKeyPressed(key, 3);
		}
	}

	protected final void setSelectionDesc() {
		// Each rack index has its own title and text string pair; the price display then follows
		// the selected item's price.
		switch(getCurrRackItem()) {
		case 0:
			setDescTextWithTitle(MainLogic.strings[137], 
					MainLogic.strings[134]);
		break;
		case 1:
			setDescTextWithTitle(MainLogic.strings[138], 
					MainLogic.strings[135]);
		break;
		case 2:	
			setDescTextWithTitle(MainLogic.strings[139], 
					MainLogic.strings[136]);
		break;
		}
		setPriceCrystalPosition(dragons[getCurrRackItem()].getPrice());
	}

	/**
	 * Only meaningful after initOthersShopData has stored the shrunk size.
	 */
	private void setItemDescSize() {
		getItemDesc().setSize(itemDescWidth, itemDescHeight);
	}
}
