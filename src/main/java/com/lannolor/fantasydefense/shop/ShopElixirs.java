/*
 * Runs a shop screen that sells twelve elixirs, shown six at a time on two screens picked by the
 * current rack index (0–5 first screen, 6–11 second). loadSprites must run before
 * setSpritesPositions, which reads the loaded sprites' sizes; disposeSprites releases the same
 * images and clears every sprite field. Drawing paints the rack, a left/right arrow and
 * active-state overlays, then a description panel with price, a power suffix and effect icons.
 * Enter and Back either go to the base-class buy flow or toggle questionMode, which shows a notice
 * for an odd slot whose preceding even slot is already unlocked.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ShopElixirs extends AbstractShop {
	
	/**
	 * One arrow sprite serves both screens: drawn unmirrored near the right edge on screen 1 and
	 * mirrored near the left edge on screen 2, so its transform and position are reset on every
	 * draw.
	 */
	private Sprite arrowSprite;
	
	// 1st screen
	private Sprite elixir1;
	private Sprite elixir1b;
	private Sprite elixir2;
	private Sprite elixir2b;
	private Sprite elixir3;
	private Sprite elixir3b;
	
	// 2nd screen
	private Sprite elixir4;
	private Sprite elixir4b;
	private Sprite elixir5;
	private Sprite elixir6;
	private Sprite elixir7;
	private Sprite elixir8;
	
	private Sprite statisticsIconsSprite;
	private Sprite spellsStatisticsIconsSprite;
	private Sprite goldIcon;
	
	/**
	 * Indexed directly by the rack index 0–11 in drawing, pricing and key handling, so it must
	 * hold at least twelve entries.
	 */
	private SecretElixir[] elixirs;
	
	// Screen 1
	private int arrowScreen1X, arrowScreen1Y;
	
	// Screen 2
	private int arrowScreen2X, arrowScreen2Y;
	
	/**
	 * Built by setSelectionDesc and drawn right-anchored beside the description title; it stays
	 * null until setSelectionDesc has run.
	 */
	private String expandedTitle;
	private int expandedTitleX, expandedTitleY;
	/**
	 * Right edge for the effect icons, placed just left of the expanded title text; recomputed
	 * whenever the selection changes.
	 */
	private int expandedTitleSpriteX;
	
	// true = a notice is shown instead of buying; Enter or Back returns to the selection
	// false = onEnterKey(): show the shop (buy the elixir) normally
	private boolean questionMode;
	
	/**
	 * Clip rectangle saved before the description is drawn and restored afterwards, since the
	 * description drawing may narrow the clip.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	
	public ShopElixirs(SecretElixir[] elixirs) {
		super();
		this.elixirs = elixirs;
		questionMode = false;
	}
	
	protected final void loadSprites() {
		arrowSprite = GameLogic.loadSprite(128);
		
		elixir1     = GameLogic.loadSprite(55);
		elixir1b    = GameLogic.loadSprite(83);
		elixir2     = GameLogic.loadSprite(49);
		elixir2b    = GameLogic.loadSprite(78);
		elixir3     = GameLogic.loadSprite(48);
		elixir3b    = GameLogic.loadSprite(85);
		
		elixir4     = GameLogic.loadSprite(61);
		elixir4b    = GameLogic.loadSprite(86);
		elixir5     = GameLogic.loadSprite(76);
		elixir6     = GameLogic.loadSprite(60);
		elixir7     = GameLogic.loadSprite(56);
		elixir8     = GameLogic.loadSprite(59);
		
		statisticsIconsSprite = GameLogic.loadSprite(230);
		spellsStatisticsIconsSprite = GameLogic.loadSprite(111);
		goldIcon = GameLogic.loadSprite(222);
	}
	
	/**
	 * The gap between items is the first item's width / 12; e.g. a 24-pixel-wide elixir gives a
	 * gap of 2. Each item is placed after the previous one, so the order of these calls matters.
	 */
	protected final void setSpritesPositions() {
		// 1st screen
		elixir1.setPosition(
				getFirstRackItemX(elixir1.getWidth() / 12, new Sprite[] { elixir1, elixir1b, elixir2, elixir2b, elixir3, elixir3b }),
				getRackItemY(elixir1));
		elixir1b.setPosition(getRackItemX(elixir1, elixir1.getWidth() / 12), getRackItemY(elixir1b));
		
		elixir2.setPosition(getRackItemX(elixir1b, elixir1.getWidth() / 12), getRackItemY(elixir2));
		elixir2b.setPosition(getRackItemX(elixir2, elixir1.getWidth() / 12), getRackItemY(elixir2b));
		
		elixir3.setPosition(getRackItemX(elixir2b, elixir1.getWidth() / 12), getRackItemY(elixir3));
		elixir3b.setPosition(getRackItemX(elixir3, elixir1.getWidth() / 12), getRackItemY(elixir3b));
		
		// Places the arrow 1.2 arrow widths from the right edge and centres it vertically on the
		// first item; e.g. screen width 240 and arrow width 10 give x = 228, and item height 30
		// with arrow height 10 gives a 10-pixel offset.
		arrowScreen1X = MainLogic.width  - arrowSprite.getWidth() * 6 / 5;
		arrowScreen1Y = elixir1.getY() + (elixir1.getHeight() - arrowSprite.getHeight()) / 2;
		
		// 2nd screen
		elixir4.setPosition(
				getFirstRackItemX(elixir4.getWidth() / 12, new Sprite[] { elixir4, elixir4b, elixir5, elixir6, elixir7, elixir8 }),
				getRackItemY(elixir4));
		// The first two gaps on screen 2 are one and a half times the normal gap; e.g. width 24
		// gives 2 + 1 = 3, with integer division at each step.
		elixir4b.setPosition(
				getRackItemX(elixir4,
						elixir4.getWidth() / 12 + elixir4.getWidth() / 12 / 2), 
						getRackItemY(elixir4b));
		
		elixir5.setPosition(getRackItemX(elixir4b,
				elixir4.getWidth() / 12 + elixir4.getWidth() / 12 / 2), getRackItemY(elixir5));
		elixir6.setPosition(getRackItemX(elixir5, elixir4.getWidth() / 12), getRackItemY(elixir6));
		
		elixir7.setPosition(getRackItemX(elixir6, elixir4.getWidth() / 12), getRackItemY(elixir7));
		elixir8.setPosition(getRackItemX(elixir7, elixir4.getWidth() / 12), getRackItemY(elixir8));
		
		// On screen 2 the arrow sits one fifth of its own width from the left edge, e.g. 2 pixels
		// for a 10-pixel arrow.
		arrowScreen2X = arrowSprite.getWidth() / 5;
		arrowScreen2Y = elixir4.getY() + (elixir4.getHeight() - arrowSprite.getHeight()) / 2;
		
		expandedTitleX = getItemDesc().getX() + getItemDesc().getWidth();
		expandedTitleY = getTitleStressY();
		
		// Only starting positions; drawShopItemDesc sets each icon's position again before
		// painting it.
		statisticsIconsSprite.setPosition(0, getTitleStressY() - statisticsIconsSprite.getHeight() - 2);
		spellsStatisticsIconsSprite.setPosition(0, getTitleStressY() - spellsStatisticsIconsSprite.getHeight() - 2);
		goldIcon.setPosition(0, getTitleStressY() - goldIcon.getHeight());
	}

	protected final void initOthersShopData() {
		setFramedPaperDefaultPosition();
		setSelectionDesc();
	}

	public final void disposeSprites() {
		MainLogic.disposeImage(128);
		
		MainLogic.disposeImage(55);
		MainLogic.disposeImage(83);
		
		MainLogic.disposeImage(49);
		MainLogic.disposeImage(78);
		
		MainLogic.disposeImage(48);
		MainLogic.disposeImage(85);
		
		MainLogic.disposeImage(61);
		MainLogic.disposeImage(86);
		
		MainLogic.disposeImage(76); 
		MainLogic.disposeImage(56);
		MainLogic.disposeImage(60);
		MainLogic.disposeImage(59);
		
		MainLogic.disposeImage(230);
		MainLogic.disposeImage(111);
		MainLogic.disposeImage(222);
		
		arrowSprite = null;
		
		elixir1 = null;
		elixir1b = null;
		elixir2 = null;
		elixir2b = null;
		elixir3 = null;
		elixir3b = null;
		
		elixir4 = null;
		elixir4b = null;
		elixir5 = null;
		elixir6 = null;
		elixir7 = null;
		elixir8 = null;
		
		statisticsIconsSprite = null;
		spellsStatisticsIconsSprite = null;
		goldIcon = null;
	}

	/**
	 * Each item gets its selection mark from its rack index just before it is painted.
	 * Active-state overlays are drawn in a second pass so they land on top of every item.
	 */
	protected final void drawShopItems(Graphics g) {
		if (isScreen1()) {
			setSelectionMark(0, elixir1);
			elixir1.paint(g);
			setSelectionMark(1, elixir1b);
			elixir1b.paint(g);
			
			setSelectionMark(2, elixir2);
			elixir2.paint(g);
			setSelectionMark(3, elixir2b);
			elixir2b.paint(g);
			
			setSelectionMark(4, elixir3);
			elixir3.paint(g);
			setSelectionMark(5, elixir3b);
			elixir3b.paint(g);
			
			arrowSprite.setTransform(Sprite.TRANS_NONE);
			arrowSprite.setPosition(arrowScreen1X, arrowScreen1Y);
			arrowSprite.paint(g);
		} else {
			setSelectionMark(6, elixir4);
			elixir4.paint(g);
			setSelectionMark(7, elixir4b);
			elixir4b.paint(g);
			setSelectionMark(8, elixir5);
			elixir5.paint(g);
			setSelectionMark(9, elixir6);
			elixir6.paint(g);
			setSelectionMark(10, elixir7);
			elixir7.paint(g);
			setSelectionMark(11, elixir8);
			elixir8.paint(g);
			
			arrowSprite.setTransform(Sprite.TRANS_MIRROR);
			arrowSprite.setPosition(arrowScreen2X, arrowScreen2Y);
			arrowSprite.paint(g);
		}
		
		if (isScreen1()) {
			drawActiveState(g, elixir1, elixirs[0]);
			drawActiveState(g, elixir1b, elixirs[1]);
			
			drawActiveState(g, elixir2, elixirs[2]);
			drawActiveState(g, elixir2b, elixirs[3]);
			
			drawActiveState(g, elixir3, elixirs[4]);
			drawActiveState(g, elixir3b, elixirs[5]);
			
			getRackItemY(arrowSprite);
		} else {
			drawActiveState(g, elixir4, elixirs[6]);
			drawActiveState(g, elixir4b, elixirs[7]);
			drawActiveState(g, elixir5, elixirs[8]);
			drawActiveState(g, elixir6, elixirs[9]);
			drawActiveState(g, elixir7, elixirs[10]);
			drawActiveState(g, elixir8, elixirs[11]);
		}
		
		arrowSprite.paint(g);
	}

	protected final void drawShopItemDesc(Graphics g) {
		if (questionMode) {
			drawItemDesc(g);
		} else {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();
			
			drawShopItemDescWithPrice(g, elixirs[getCurrRackItem()]);
			
			// When the description has scrolled up (negative translation), drawing is clipped to
			// the description's x and width, with a height running from the paper top to the title
			// line.
			if (getItemDesc().getTransY() < 0) {
				g.setClip(getItemDesc().getX(), getItemDesc().getY(),
						getItemDesc().getWidth(),
						getTitleStressY() - getFramedPaper().getPaperY());
			}
			
			// Graphics.setColor(int) uses only the low 24 bits, so this draws in black.
			g.setColor(0xFF000000);
			g.drawString(expandedTitle, expandedTitleX, expandedTitleY
					+ getItemDesc().getTransY(), Graphics.BOTTOM | Graphics.RIGHT);
			
			// An effect value of 0–3 selects a statistics icon frame, 4 the gold icon at frame 2,
			// and 5 or more a spell icon at frame value − 5. Icons at index i are shifted left by
			// (i + 1) icon widths; e.g. x 150 and width 8 put index 1 at 134. Value 2 sits one
			// pixel lower than the others, and the gold icon ignores i and always sits directly
			// beside the title.
			int[] elixirEffects = elixirs[getCurrRackItem()].getElixirEffects();
			
			for (int i = 0; i < elixirEffects.length; i++) {
				if (elixirEffects[i] <= 3) {
					statisticsIconsSprite.setFrame(elixirEffects[i]);
					
					if (elixirEffects[i] == 2) {
						statisticsIconsSprite.setPosition(expandedTitleSpriteX
								- (i + 1) * statisticsIconsSprite.getWidth(), getTitleStressY()
								- statisticsIconsSprite.getHeight() - 1
								+ getItemDesc().getTransY());
					} else {
						statisticsIconsSprite.setPosition(expandedTitleSpriteX
								- (i + 1) * statisticsIconsSprite.getWidth(), getTitleStressY()
								- statisticsIconsSprite.getHeight() - 2
								+ getItemDesc().getTransY());
					}
					statisticsIconsSprite.paint(g);
				} else if (elixirEffects[i] == 4) {
					goldIcon.setFrame(2);
					goldIcon.setPosition(
							expandedTitleSpriteX - goldIcon.getWidth(),
							getTitleStressY() - goldIcon.getHeight() + getItemDesc().getTransY());
					goldIcon.paint(g);
				} else if (elixirEffects[i] > 4) {
					spellsStatisticsIconsSprite.setFrame(elixirEffects[i] - 5);
					spellsStatisticsIconsSprite.setPosition(expandedTitleSpriteX
							- (i + 1) * spellsStatisticsIconsSprite.getWidth(), getTitleStressY()
							- spellsStatisticsIconsSprite.getHeight() - 2
							+ getItemDesc().getTransY());
					spellsStatisticsIconsSprite.paint(g);
				}
			}
			
			// Restored unconditionally, whether or not the clip was narrowed above.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	/**
	 * Odd slots 1, 3, 5 and 7 are each paired with the even slot before them. If that even slot is
	 * already unlocked, a notice is shown instead of buying; e.g. with slot 3 selected and
	 * elixirs[2] unlocked, questionMode turns on. Any other case goes to the base-class buy flow.
	 */
	protected final void onEnterKeyPressed() {
		if (questionMode) {
			questionMode = false;
			setSelectionDesc();
		} else {
			boolean alreadyUnlockedElixir = (getCurrRackItem() == 1
							&& elixirs[0].isUnlocked())
							|| (getCurrRackItem() == 3
									&& elixirs[2].isUnlocked())
							|| (getCurrRackItem() == 5
									&& elixirs[4].isUnlocked())
							|| (getCurrRackItem() == 7
									&& elixirs[6].isUnlocked());
			
			if (!alreadyUnlockedElixir) {
				onEnterForBuyKeyPressed(elixirs[getCurrRackItem()]);
			} else {
				questionMode = true;
				setDescTextWithTitle(MainLogic.strings[337],
						MainLogic.strings[198]);
			}
		}
	}

	/**
	 * Back first dismisses an open notice and restores the selected item's description; otherwise
	 * it hands the base class its return value.
	 */
	protected final void onBackKeyPressed() {
		if (questionMode) {
			questionMode = false;
			setSelectionDesc();
		} else {
			onBackForBuyKeyPressed(217);
		}
	}

	/**
	 * Left/right navigation across all twelve items is ignored while a notice is shown.
	 */
	protected final void onOthersKeyPressed(int key) {
		if (!questionMode) {
			onLeftAndRightKeyPressed(key, 12);
		}
	}

	/**
	 * Sets the title and description for the current index, then the price position, then the
	 * power suffix. A power of −1 leaves the suffix empty. Slots 6 and 7 get a minus sign, and
	 * slot 8 drops the percent sign. For example, slot 2 with power 15 gives " + 15 %", slot 6
	 * with power 10 gives " - 10 %", and slot 8 with power 3 gives " + 3".
	 */
	protected final void setSelectionDesc() {
		switch (getCurrRackItem()) {
		case 0:
			setDescTextWithTitle(MainLogic.strings[156], MainLogic.strings[144]);
			break;
		case 1:
			setDescTextWithTitle(MainLogic.strings[152], MainLogic.strings[140]);
			break;
		case 2:
			setDescTextWithTitle(MainLogic.strings[157], MainLogic.strings[145]);
			break;
		case 3:
			setDescTextWithTitle(MainLogic.strings[153], MainLogic.strings[141]);
			break;
		case 4:
			setDescTextWithTitle(MainLogic.strings[158], MainLogic.strings[146]);
			break;
		case 5:
			setDescTextWithTitle(MainLogic.strings[154], MainLogic.strings[142]);
			break;
		case 6:
			setDescTextWithTitle(MainLogic.strings[159], MainLogic.strings[147]);
			break;
		case 7:
			setDescTextWithTitle(MainLogic.strings[155], MainLogic.strings[143]);
			break;
		case 8:
			setDescTextWithTitle(MainLogic.strings[160], MainLogic.strings[148]);
			break;
		case 9:
			setDescTextWithTitle(MainLogic.strings[161], MainLogic.strings[149]);
			break;
		case 10:
			setDescTextWithTitle(MainLogic.strings[162], MainLogic.strings[150]);
			break;
		case 11:
			setDescTextWithTitle(MainLogic.strings[163], MainLogic.strings[151]);
			break;
		}
		setPriceCrystalPosition(elixirs[getCurrRackItem()].getPrice());
		
		int power = elixirs[getCurrRackItem()].getPower();
		if (power != -1) {
			if (getCurrRackItem() == 6 || getCurrRackItem() == 7) {
				expandedTitle = " - ";
			} else {
				expandedTitle = " + ";
			}
			
			expandedTitle += power;
			
			if (getCurrRackItem() != 8) {
				expandedTitle += " %";
			}
		} else {
			expandedTitle = "";
		}
		
		// Subtracts the suffix's width in the system font from the description's right edge, so
		// the icons end where the text begins; an empty suffix puts them at the right edge.
		expandedTitleSpriteX = getItemDesc().getX() + getItemDesc().getWidth()
								- GameLogic.getSystemFont().stringWidth(expandedTitle);
	}
	
	// Utility
	private boolean isScreen1() {
		// Indices 0–5 belong to the first screen; everything else is the second.
		if (getCurrRackItem() < 6) {
			return true;
		} else {
			return false;
		}
	}
	
}
