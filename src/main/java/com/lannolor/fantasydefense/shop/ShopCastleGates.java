/*
 * Runs the shop screen for three castle gates, shown as a centred row of icons on the rack with a
 * highlight behind the current one. The description area shows the gate's text and price, plus a
 * castle icon with a "+N%" power bonus. The questionMode flag drives both drawing and key
 * handling. Enter tries to buy the current gate. If the previous gate is still locked, the screen
 * switches to a fixed question text, and Enter or Back only restores the normal description.
 * Sprites must be loaded before setSpritesPositions runs, and disposeSprites nulls them, so
 * positioning has to be repeated after a reload.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ShopCastleGates extends AbstractShop {

	private Sprite									iconsSprite;
	private Sprite									iconsSelectionSprite;
	private Sprite									castleIconSprite;
	private int[]									iconsX;
	private int										iconsY;
	private SecretCastleDefender[]					gates;
	private boolean									questionMode;

	// for Desc drawing mechanism
	private int										clipY;
	private int										clipX;
	private int										clipWidth;
	private int										clipHeight;

	public ShopCastleGates(SecretCastleDefender[] gates) {
		this.gates = gates;
		questionMode = false;
	}

	protected void loadSprites() {
		castleIconSprite = GameLogic.loadSprite(125);
		iconsSprite = GameLogic.loadSprite(189);
		iconsSelectionSprite = GameLogic.loadSprite(81);
	}

	protected void setSpritesPositions() {
		int marginX = iconsSprite.getWidth() / 8;
		// Total row width is n icons plus n-1 gaps of one eighth of an icon width. For example,
		// icons 40 wide with 3 frames give a margin of 5 and a total of 130, so startX on a
		// 240-wide screen is 55.
		int summaryRequiredWidth = (iconsSprite.getWidth() * iconsSprite.getFrameSequenceLength()) + ((iconsSprite.getFrameSequenceLength() - 1) * marginX);
		int startX = (MainLogic.width - summaryRequiredWidth) / 2; // zeby
																	// wysrodkowac

		iconsY = getRackSprite().getY() + (getRackSprite().getHeight() / 2) - iconsSprite.getHeight();
		// The slot count is fixed at three, whatever the frame count. Slot i starts at startX +
		// i*(width+margin), so the example gives 55, 100 and 145.
		iconsX = new int[3];
		for (int i = 0; i < iconsX.length; i++) {
			iconsX[i] = startX + (i * (iconsSprite.getWidth() + marginX));
		}

		// wylicza kolejne pozycje ikonki miasta
		int x = getItemDesc().getX() + getItemDesc().getWidth() - castleIconSprite.getWidth() - GameLogic.getSystemFont().stringWidth(" +00%");
		// The x above reserves the width of " +00%" at the description's right edge for the bonus
		// text drawn in drawShopItemDesc, and the icon sits 2 pixels above the title stress line.
		castleIconSprite.setPosition(x, getTitleStressY() - castleIconSprite.getHeight() - 2);
	}

	protected void initOthersShopData() {
		setFramedPaperDefaultPosition();
		setSelectionDesc();
	}

	public void disposeSprites() {
		MainLogic.disposeImage(189);
		MainLogic.disposeImage(81);
		MainLogic.disposeImage(125);

		iconsSprite = null;
		iconsSelectionSprite = null;
		castleIconSprite = null;
	}

	protected void drawShopItems(Graphics g) {
		// Centres the highlight on the current slot by shifting it half the size difference. A
		// 50-wide highlight over a 40-wide icon starts 5 pixels left of the icon.
		iconsSelectionSprite.setPosition(iconsX[getCurrRackItem()] - ((iconsSelectionSprite.getWidth() - iconsSprite.getWidth()) / 2), iconsY
				- ((iconsSelectionSprite.getHeight() - iconsSprite.getHeight()) / 2));
		iconsSelectionSprite.paint(g);

		for (int i = 0; i < 3; i++) {
			iconsSprite.setFrame(i);
			iconsSprite.setPosition(iconsX[i], iconsY);
			iconsSprite.paint(g);
		}

		// Every slot is repositioned before each gate's state is drawn. The unlock pass finishes
		// for all three gates before the active pass, so active-state marks paint over
		// unlock-state marks.
		iconsSprite.setPosition(iconsX[0], iconsY);
		drawUnlockState(g, iconsSprite, gates[0]);
		iconsSprite.setPosition(iconsX[1], iconsY);
		drawUnlockState(g, iconsSprite, gates[1]);
		iconsSprite.setPosition(iconsX[2], iconsY);
		drawUnlockState(g, iconsSprite, gates[2]);

		iconsSprite.setPosition(iconsX[0], iconsY);
		drawActiveState(g, iconsSprite, gates[0]);
		iconsSprite.setPosition(iconsX[1], iconsY);
		drawActiveState(g, iconsSprite, gates[1]);
		iconsSprite.setPosition(iconsX[2], iconsY);
		drawActiveState(g, iconsSprite, gates[2]);
	}

	protected void drawShopItemDesc(Graphics g) {
		if (questionMode)
			drawItemDesc(g);
		else {
			drawShopItemDescWithPrice(g, gates[getCurrRackItem()]);
			// rysuje castle bonus
			// odpowiednio clipuje pergamin
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			// A negative transY means the text has moved up. The clip then runs from the icon's x
			// to the description's right edge, starting at the description's top, with a height
			// equal to the distance from the paper top to the title stress line.
			if (getItemDesc().getTransY() < 0)
				g.setClip(castleIconSprite.getX(), getItemDesc().getY(), (getItemDesc().getX() + getItemDesc().getWidth() - castleIconSprite.getX()),
						getTitleStressY() - getFramedPaper().getPaperY());

			// obsluga przesuwania ikonki przy zmianie tekstu po onEnterKeyPress
			castleIconSprite.setPosition(castleIconSprite.getX(), getTitleStressY() - castleIconSprite.getHeight() - 2 + getItemDesc().getTransY());
			castleIconSprite.paint(g);
			// wyswietla castle bonus
			g.setFont(GameLogic.getSystemFont());
			g.setColor(0xFF000000);
			// Anchored right and bottom and shifted by the same transY as the icon, so the bonus
			// moves together with it.
			g.drawString(" +" + gates[getCurrRackItem()].getPower() + "%", getItemDesc().getX() + getItemDesc().getWidth(), getTitleStressY() + getItemDesc().getTransY(),
					Graphics.RIGHT | Graphics.BOTTOM);

			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	protected void onEnterKeyPressed() {

		if (questionMode)
		{
			questionMode = false;
			setSelectionDesc();
		} else {
			// Gate 0 is always offered. Any later gate needs the one before it unlocked, and the
			// short-circuit keeps index 0 from reading gates[-1]. For example, with item 2
			// selected and gates[1] locked, the question screen opens.
			if (getCurrRackItem() == 0 || gates[getCurrRackItem() - 1].isUnlocked()) {
				onEnterForBuyKeyPressed(gates[getCurrRackItem()]);
			} else
			{ // poprzednia brama zablokowana - ekran zapytania
				questionMode = true;
				setDescTextWithTitle(MainLogic.strings[302], MainLogic.strings[198]);
			}
		}
	}

	// zwraca 243
	protected void onBackKeyPressed() {
		if (questionMode)
		{
			questionMode = false;
			setSelectionDesc();
		} else
			onBackForBuyKeyPressed(243);
	}

	protected void onOthersKeyPressed(int keyCode) {
		// Left and Right are ignored while the question text is shown, so the selection cannot
		// change under it.
		if (!questionMode)
		{
			onLeftAndRightKeyPressed(keyCode, 3);
		}
	}

	/**
	 * Only indexes 0 to 2 set text. The price lookup below reads gates[] with the same index, so
	 * the rack index must stay in that range.
	 */
	protected void setSelectionDesc() {
		switch (getCurrRackItem()) {
		case 0:
			setDescTextWithTitle(MainLogic.strings[189], MainLogic.strings[186]);
			break;
		case 1:
			setDescTextWithTitle(MainLogic.strings[190], MainLogic.strings[187]);
			break;
		case 2:
			setDescTextWithTitle(MainLogic.strings[191], MainLogic.strings[188]);
			break;
		}

		setPriceCrystalPosition(gates[getCurrRackItem()].getPrice());
	}
}
