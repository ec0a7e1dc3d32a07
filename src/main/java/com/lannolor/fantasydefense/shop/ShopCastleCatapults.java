/*
 * Runs a shop screen of three rack items, each drawn by its own sprite and backed by the
 * SecretCastleDefender at the same index of the array passed in, so that array needs at least
 * three entries. Drawing shows each item's selection, unlock and active marks, then for the
 * selected item its price, a power bar and, when it has one, a special skill icon. The
 * questionMode flag swaps the normal description for a locked-item message and blocks left and
 * right movement until enter or back clears it.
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

public final class ShopCastleCatapults extends AbstractShop {
	private Sprite catapultSprite;
	private Sprite ballistaSprite;
	private Sprite cannonSprite;
	private Sprite specialitiesSprite;
	private Sprite statisticsIconSprite;
	private Sprite statisticsLineSprite;
	private Image statisticsImage; 
	/**
	 * Indexed like the rack: entry i supplies price, power, special skill and unlock state for
	 * rack item i.
	 */
	private SecretCastleDefender[] catapults;
	/**
	 * True while the locked-item message replaces the item description.
	 */
	private boolean questionMode;
	/**
	 * Description size that ends above the statistics row, computed in initOthersShopData.
	 */
	private int itemDescWidth;
	private int itemDescHeight;
	/**
	 * Clip rectangle saved before the special skill icon narrows the clip, and restored right
	 * after.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	
	public ShopCastleCatapults(SecretCastleDefender[] catapults) {
		this.catapults = catapults;
		questionMode = false;
	}

	protected final void loadSprites() {				
		catapultSprite = GameLogic.loadSprite(50);
		ballistaSprite = GameLogic.loadSprite(44);
		cannonSprite = GameLogic.loadSprite(37);
		specialitiesSprite = GameLogic.loadSprite(111);
		statisticsIconSprite = GameLogic.loadSprite(134);
		statisticsLineSprite = GameLogic.loadSprite(118);
		
		try {
			// Kept as an Image rather than a Sprite so drawShopItemDesc can crop its lower half
			// with drawRegion.
			statisticsImage = Image.createImage("/com/lannolor/fantasydefense/"+
					Resources.imgNames[116]+".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected final void setSpritesPositions() {
		// Gap between rack items is a third of the first sprite's width, so a 30 px sprite gives
		// 10; getFirstRackItemX uses the gap and all three sprites to find where the row starts,
		// and each later item is placed from the one before it.
		final int MARGIN = catapultSprite.getWidth() / 3;
		int firstItemX = getFirstRackItemX(MARGIN, new Sprite[]{catapultSprite,
				ballistaSprite, cannonSprite});
		catapultSprite.setPosition(firstItemX, getRackItemY(catapultSprite));
		ballistaSprite.setPosition(getRackItemX(catapultSprite, MARGIN),
				getRackItemY(ballistaSprite));
		cannonSprite.setPosition(getRackItemX(ballistaSprite, MARGIN),
				getRackItemY(cannonSprite));

		
		// Statistics row sits two and a half line heights above the bottom of the paper's lower
		// frame, so a 10 px line puts it 25 px up; the icon is centred on that line, e.g. a 6 px
		// icon lands at statsY + 5 - 3.
		int statsY = getFramedPaper().getY() + getFramedPaper().getLowFrameHeight() - 
			5*statisticsLineSprite.getHeight()/2;
		int statsIconY = statsY + statisticsLineSprite.getHeight()/2 - statisticsIconSprite.getHeight()/2;
		statisticsIconSprite.setPosition(getFramedPaper().getPaperX()+getFramedPaper().
				getHorizontalPaperMargin(), statsIconY);
		// Bar line starts after the icon, with one paper margin on each side of the icon.
		statisticsLineSprite.setPosition(getFramedPaper().getPaperX()+
				2*getFramedPaper().getHorizontalPaperMargin()+statisticsIconSprite.getWidth(), statsY);
		
		// additional sprites
		int specX = getItemDesc().getX() + getItemDesc().getWidth() -
			(specialitiesSprite.getWidth()<<1);
		// Special skill icon sits two of its widths in from the description's right edge and 2 px
		// above the title stress line; drawShopItemDesc later shifts this y by the description
		// scroll.
		specialitiesSprite.setPosition(specX, getTitleStressY()-
				specialitiesSprite.getHeight()-2);
	}
		
	protected final void initOthersShopData() {
		setFramedPaperDefaultPosition();
		// stats sprites
		final int FILLED_DESC_HEIGHT = getItemDesc().getY() + getItemDesc().getHeight() - 
			statisticsIconSprite.getY();
		
		itemDescWidth = getItemDesc().getWidth();
		// FILLED_DESC_HEIGHT spans from the icon top to the description bottom, so the new height
		// reduces to iconY - descY - vertical margin: descY 40, iconY 200 and margin 6 give 154.
		// The icon must already be positioned by setSpritesPositions.
		itemDescHeight = getItemDesc().getHeight()-FILLED_DESC_HEIGHT-getFramedPaper().getVerticalPaperMargin();
		getItemDesc().setSize(itemDescWidth, itemDescHeight);
		
		setSelectionDesc();
	}
	
	public final void disposeSprites() {
		MainLogic.disposeImage(50);
		MainLogic.disposeImage(44);
		MainLogic.disposeImage(37);
		MainLogic.disposeImage(39);
		MainLogic.disposeImage(82);
		MainLogic.disposeImage(134);
		MainLogic.disposeImage(118);
		MainLogic.disposeImage(116);		
		// References are dropped after the images are released, so loadSprites has to run again
		// before any drawing.
		catapultSprite = null;
		ballistaSprite = null;
		cannonSprite = null;
		specialitiesSprite = null;
		statisticsIconSprite = null;
		statisticsLineSprite = null;
		statisticsImage = null;
	}

	protected final void drawShopItems(Graphics g) {
		// Each selection mark is set just before its sprite paints; the unlock and active overlays
		// come after all three sprites so they paint over them.
		setSelectionMark(0, catapultSprite);
		catapultSprite.paint(g);
		setSelectionMark(1, ballistaSprite);
		ballistaSprite.paint(g);
		setSelectionMark(2, cannonSprite);
		cannonSprite.paint(g);			
		drawUnlockState(g, catapultSprite, catapults[0]);
		drawUnlockState(g, ballistaSprite, catapults[1]);
		drawUnlockState(g, cannonSprite, catapults[2]);
		drawActiveState(g, catapultSprite, catapults[0]);
		drawActiveState(g, ballistaSprite, catapults[1]);
		drawActiveState(g, cannonSprite, catapults[2]);
	}

	protected final void drawShopItemDesc(Graphics graphics) {
		// The locked-item message uses the plain description draw, without price, bar or skill
		// icon.
		if(questionMode) {
			drawItemDesc(graphics);
			return;
		}
		drawShopItemDescWithPrice(graphics, catapults[getCurrRackItem()]);
		statisticsIconSprite.paint(graphics);
		statisticsLineSprite.paint(graphics);
		
		// Bar fill is the selected item's power; the lower half of statisticsImage is cropped to
		// width imageWidth*power/40, multiplying first so truncation happens once: width 80 and
		// power 15 give 30 px. The strip is centred on the bar line both ways.
		int partsNum = 0;
		switch(getCurrRackItem()) {
		case 0:
			partsNum = catapults[getCurrRackItem()].getPower();
		break;
		case 1:
			partsNum = catapults[getCurrRackItem()].getPower();
		break;
		case 2:
			partsNum = catapults[getCurrRackItem()].getPower();
		break;
		}
		
		// bar fill is the power out of 40
		graphics.drawRegion(statisticsImage, 0, statisticsImage.getHeight()/2, 
				statisticsImage.getWidth()*partsNum/40, 
				statisticsImage.getHeight()/2, 
				Sprite.TRANS_NONE, statisticsLineSprite.getX()+(statisticsLineSprite.getWidth()-
						statisticsImage.getWidth())/2, 
						statisticsLineSprite.getY()+(statisticsLineSprite.getHeight()-
						statisticsImage.getHeight()/2)/2, Graphics.TOP|Graphics.LEFT);
			
		// additional sprites
		int specialSkill;
		// A value of -1 means no special skill; any other value becomes the icon's frame.
		if ((specialSkill = catapults[getCurrRackItem()].getSpecialSkill()) != -1) {
			clipX = graphics.getClipX();
			clipY = graphics.getClipY();
			clipWidth = graphics.getClipWidth();
			clipHeight = graphics.getClipHeight();
			// When the description is scrolled up, the clip is limited to the icon's column from
			// the description top with height titleStressY - paperY, so the raised icon is cut off
			// there.
			if (getItemDesc().getTransY() < 0) {
				graphics.setClip(specialitiesSprite.getX(), getItemDesc().getY(),
						specialitiesSprite.getWidth(), getTitleStressY()
								- getFramedPaper().getPaperY());
			}
			// Y is rebuilt from the title stress line each time rather than from the current y, so
			// the scroll offset never accumulates across frames.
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
			setSelectionDesc();
			return;
		}
		// Items unlock in rack order: choosing item i while item i-1 is locked shows a message
		// instead of buying; item 0 has no predecessor to check.
		if(getCurrRackItem() != 0) {
			if(!catapults[getCurrRackItem()-1].isUnlocked()) {
				questionMode = true;
				setDescTextWithTitle(MainLogic.strings[302], 
						MainLogic.strings[198]);
				return;
			}
		}
		onEnterForBuyKeyPressed(catapults[getCurrRackItem()]);
	}

	protected final void onBackKeyPressed() {
		if(questionMode) {
			questionMode = false;
			setSelectionDesc();
			return;
		}
		
		// Outside the message, back goes to the shared purchase back handling.
		onBackForBuyKeyPressed(243);
	}

	protected final void onOthersKeyPressed(int key) {
		// Left and right move among the three rack items only while no message is shown.
		if(!questionMode) {
			onLeftAndRightKeyPressed(key, 3);
		}
	}

	protected final void setSelectionDesc() {
		// Each rack index has its own title and text string pair; the price display then follows
		// the selected item's price.
		switch(getCurrRackItem()) {
		case 0:
			setDescTextWithTitle(MainLogic.strings[195], 
					MainLogic.strings[192]);
		break;
		case 1:
			setDescTextWithTitle(MainLogic.strings[196], 
					MainLogic.strings[193]);
		break;
		case 2:
			setDescTextWithTitle(MainLogic.strings[197], 
					MainLogic.strings[194]);
		break;
		}
		setPriceCrystalPosition(catapults[getCurrRackItem()].getPrice());
	}
}
