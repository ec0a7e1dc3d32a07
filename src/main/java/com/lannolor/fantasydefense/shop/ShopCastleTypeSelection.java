/*
 * Lets the player choose one of three castle types from a single sprite that holds two frames per
 * type: an even frame for normal and the next odd frame for highlighted. Enter moves the game to
 * state 17 with a menu value chosen per type. Back moves to state 17 with 217.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameLogic;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ShopCastleTypeSelection extends ShopSelection {

	private Sprite	iconsSprite;
	private int[]	iconsX;
	private int		iconsY;

	public ShopCastleTypeSelection() {
		super(3);
	}

	protected void loadSprites() {
		iconsSprite = GameLogic.loadSprite(4);
	}

	protected void setSpritesPositions() {
		// Half the frame count gives the number of types. For example, 6 frames 40 wide give 120
		// pixels, centred on screen.
		int summaryRequiredWidth = iconsSprite.getWidth() * iconsSprite.getFrameSequenceLength() / 2;
		int startX = (MainLogic.width - summaryRequiredWidth) / 2; // zeby
																	// wysrodkowac

		iconsY = getRackSprite().getY() + (getRackSprite().getHeight() / 2) - iconsSprite.getHeight();
		iconsX = new int[3];
		for (int i = 0; i < iconsX.length; i++) {
			iconsX[i] = startX + (i * iconsSprite.getWidth());
		}
	}

	public void disposeSprites() {
		MainLogic.disposeImage(4);
		iconsSprite = null;
	}

	protected void drawShopItems(Graphics g) {

		for (int i = 0; i < 3; i++) {
			if ((getCurrRackItem()) != i) {
				// Unselected types use frame 2i. The selected type is drawn last with frame 2i+1,
				// so it ends up on top.
				drawIcon(g, i << 1);
			}
		}
		drawIcon(g, ((getCurrRackItem() << 1) + 1));
	}

	protected void drawShopItemDesc(Graphics g) {
		drawItemDesc(g);
	}

	private void drawIcon(Graphics g, int nrImg) {
		iconsSprite.setFrame(nrImg);
		// Halving the frame number recovers the slot, so frames 4 and 5 both draw at slot 2.
		iconsSprite.setPosition(iconsX[nrImg / 2], iconsY);
		iconsSprite.paint(g);
	}

	protected void onEnterKeyPressed() {
		switch (getCurrRackItem()) {
		case 0:
			// Item 1 maps to 246 and item 2 to 245, the same pairing setSelectionDesc uses for
			// names.
			GameLogic.changeState(17, 244, 1, false);
			break;
		case 1:
			GameLogic.changeState(17, 246, 1, false);
			break;
		case 2:
			GameLogic.changeState(17, 245, 1, false);
			break;
		}
	}

	protected void onBackKeyPressed() {
		GameLogic.changeState(17, 217, 2, false);
	}

	protected void setSelectionDesc() {
		switch (getCurrRackItem()) {
		case 0:
			setDescTextWithTitle(MainLogic.strings[131], gameLogic.getNameMenu(244));
			break;
		case 1:
			setDescTextWithTitle(MainLogic.strings[133], gameLogic.getNameMenu(246));
			break;
		case 2:
			setDescTextWithTitle(MainLogic.strings[132], gameLogic.getNameMenu(245));
			break;
		}
	}
}
