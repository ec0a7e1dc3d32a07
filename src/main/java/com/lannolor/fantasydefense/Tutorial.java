/*
 * Runs a paged tutorial overlay drawn on framed paper, optionally with a cursor arrow and an
 * animated guide figure. Each init method fills three parallel tables: page texts, arrow positions
 * and a paper layout per group of pages. It then calls initTutorial, which loads sprites, places
 * them and lays out the first page. While tutorialHandling is set, draw paints the overlay and
 * each confirm key advances a page, then a group. After the last group, sprites are released and a
 * per-tutorial flag is stored as 0, or the shop tip is marked shown. The three flags are loaded
 * from, and reset into, stored game data under keys 43, 44 and 45.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Tutorial {
	private final static int TUTORIAL_TYPE_HIGH = 0;
	private final static int TUTORIAL_TYPE_MEDIUM = 1;

	/**
	 * Paper layout of the current group, copied from tutorialTypes: 0 is wide high paper, 1 is
	 * narrow medium paper with the guide man, 2 is narrow medium paper with the guide woman.
	 */
	private int currTutorialType;
	/**
	 * Which tutorial runs: 0 world map, 1 game, 2 shop, 3 shop tip. It picks the flag saved on
	 * finish, and the value 1 also lowers the guide man.
	 */
	private int currTutorial;

	private Sprite cursor;
	private Sprite guideWoman;
	private Sprite guideMan;
	private Sprite guideManMouth;
	private Sprite guideManEyebrows;
	/**
	 * Mouth frames and eyebrow offsets are indexed together, and both arrays hold ten entries
	 * because the mouth array's length bounds the index for both.
	 */
	private int[] guideManMouthAnimFrames;
	private int[] guideManEyebrowsAnimFrames;
	private int currGuideManAnimFrame;

	private FramedPaper paper;
	private Container text;

	/**
	 * tutorialTypes[i] is the layout of group i, tutorialTexts[i][j] is page j of that group, and
	 * tutorialArrowPositions[i][j] is either empty for no cursor or {x, y}.
	 */
	private int[] tutorialTypes;
	private int currTutorialTypeIndex;
	private String[][] tutorialTexts;
	private int[][][] tutorialArrowPositions;
	private int currTutorialTextIndex;

	/**
	 * True means the tutorial is still pending; each flag is cleared and saved once its tutorial
	 * completes.
	 */
	private boolean worldMapTutorialRMS;
	private boolean gameTutorialRMS;
	private boolean shopTutorialRMS;

	private GameLogic gameLogic;

	/**
	 * When false, every confirm hides the overlay, so the caller has to re-enable it through
	 * setTutorialHandling before the next page shows.
	 */
	private boolean directNextStep;
	private boolean tutorialHandling;

	/**
	 * Only used to place the guide woman in layout 2.
	 */
	private int boardSpriteY;
	private int boardSpriteHeight;

	public Tutorial(GameLogic gameLogic) {
		this.gameLogic = gameLogic;
		paper = new FramedPaper();
		text = new Container(MainLogic.width, MainLogic.height,
				129);
		FramedPaper.setContainerParams(text);
		guideManMouthAnimFrames = new int[] { 0, 1, 2, 1, 0, 2, 1, 0, 1, 0 };
		guideManEyebrowsAnimFrames = new int[] { 1, 1, 1, -1, -1, -2, 0, 1, -1,
				1 };
	}

	public void initWorldMapTutorial() {
		tutorialTexts = new String[][] {
				{ MainLogic.strings[172], },
				{ MainLogic.strings[173], }, };
		tutorialArrowPositions = new int[][][] { { {}, }, { {} }, };
		tutorialTypes = new int[] { TUTORIAL_TYPE_HIGH, TUTORIAL_TYPE_MEDIUM, };
		directNextStep = true;
		// Tutorial 0 with the guide man loaded, since its second group uses layout 1.
		initTutorial(TUTORIAL_TYPE_HIGH, TUTORIAL_TYPE_MEDIUM);
	}

	public void initGameTutorial() {
		tutorialTexts = new String[][] {
				{ MainLogic.strings[177],
						MainLogic.strings[174],
						MainLogic.strings[175],
						MainLogic.strings[176], }, };
		// Page 0 has no arrow; the other points are fractions of the screen or offsets from the UI
		// bar height, e.g. a width of 240 puts the second arrow at x = 80.
		tutorialArrowPositions = new int[][][] { {
				{},
				{ GameLogic.width / 3, GameLogic.height
						- (GameTemplate.pasekUI.getHeight() * 6) / 7 },
				{ GameLogic.width * 7 / 11, GameLogic.height * 3 / 7 },
				{ GameLogic.width / 3, GameLogic.height
						- (GameTemplate.pasekUI.getHeight() * 6) / 7 }, }, };
		tutorialTypes = new int[] { TUTORIAL_TYPE_MEDIUM };
		// Pauses the overlay after each of the four pages.
		directNextStep = false;
		initTutorial(TUTORIAL_TYPE_MEDIUM, TUTORIAL_TYPE_MEDIUM);
	}

	public void initShopTutorial(int boardSpriteY, int boardSpriteHeight) {
		tutorialTexts = new String[][] { { MainLogic.strings[279], }, };
		tutorialArrowPositions = new int[][][] { { {} } };
		tutorialTypes = new int[] { TUTORIAL_TYPE_HIGH, };
		directNextStep = true;
		this.boardSpriteY = boardSpriteY;
		this.boardSpriteHeight = boardSpriteHeight;
		// Tutorial 2 with the guide woman loaded.
		initTutorial(2,
				2);
	}

	public void initShopTipTutorial(String upgradeTip, int boardSpriteY,
			int boardSpriteHeight) {
		tutorialTexts = new String[][] { { upgradeTip, }, };
		tutorialArrowPositions = new int[][][] { { {} } };
		// medium paper with the guide woman
		tutorialTypes = new int[] { 2, };
		directNextStep = true;
		this.boardSpriteY = boardSpriteY;
		this.boardSpriteHeight = boardSpriteHeight;
		// Tutorial 3 ends by marking the shop tip shown instead of saving a flag.
		initTutorial(3,
				2);
	}

	/**
	 * Order matters: the layout type must be set before positioning and text layout read it, and
	 * sprites must exist before they are positioned. A guideType other than 1 or 2 loads no guide.
	 */
	private void initTutorial(int currTutorial, int guideType) {
		GameLogic.setMenuScrollbarColor();
		this.currTutorial = currTutorial;
		currTutorialTextIndex = 0;
		currTutorialTypeIndex = 0;
		updateCurrTutorialType();
		paper.loadSprites();
		cursor = GameLogic.loadSprite(244);
		switch (guideType) {
		case 1:
			loadGuideManSprites();
			break;
		case 2:
			guideWoman = GameLogic.loadSprite(18);
			break;
		}
		setSpritesPositions();
		updateText();
		updateCursorPosition();
		tutorialHandling = true;
	}

	public void draw(Graphics g) {
		if (tutorialHandling) {
			GameLogic.setMenuScrollbarColor();
			switch (currTutorialType) {
			case TUTORIAL_TYPE_HIGH:
				paper.drawWideHighFramedPaper(g);
				break;
			case TUTORIAL_TYPE_MEDIUM:
				paper.drawNarrowMediumFramedPaper(g);
				drawGuideManSprites(g);
				break;
			case 2:
				paper.drawNarrowMediumFramedPaper(g);
				guideWoman.paint(g);
				break;
			}
			text.setPosition(text.getX(), text.getY());
			text.draw(g);
			if (isTutorialCursorPresent()) {
				cursor.paint(g);
			}
			GameLogic.drawEnterIcon(g);
		}
	}

	public void drawGuideManSprites(Graphics g) {
		guideMan.paint(g);
		// (counter % 4 + 1) / 4 is 1 only when counter % 4 is 3, so the frame advances once every
		// four ticks and wraps, e.g. 9 becomes 0.
		int tempCurrAnimFrame = (int) ((currGuideManAnimFrame + (MainLogic.counter % 4 + 1)
				/ 4) % guideManMouthAnimFrames.length);
		guideManMouth.setFrame(guideManMouthAnimFrames[tempCurrAnimFrame]);
		guideManMouth.paint(g);
		// Eyebrow offsets accumulate only on frame changes; the ten offsets sum to 0, so a full
		// cycle returns the eyebrows to their start.
		if (currGuideManAnimFrame != tempCurrAnimFrame) {
			guideManEyebrows.setPosition(
					guideManEyebrows.getX(),
					guideManEyebrows.getY()
							+ guideManEyebrowsAnimFrames[tempCurrAnimFrame]);
		}
		guideManEyebrows.paint(g);
		currGuideManAnimFrame = tempCurrAnimFrame;
	}

	private int getCurrFrameHeight() {
		switch (currTutorialType) {
		case TUTORIAL_TYPE_HIGH:
			return paper.getHighFrameHeight();
		case TUTORIAL_TYPE_MEDIUM:
			return paper.getMediumFrameHeight();
		case 2:
			return paper.getMediumFrameHeight();
		}
		// Unknown layout types give a height of 0.
		return 0;
	}

	public void initGuideManSprites() {
		loadGuideManSprites();
		setGuideManSpritesPositions();
	}

	private void loadGuideManSprites() {
		guideMan = GameLogic.loadSprite(11);
		guideManMouth = GameLogic
				.loadSprite(22);
		guideManEyebrows = GameLogic
				.loadSprite(98);
	}

	private void setSpritesPositions() {
		switch (currTutorialType) {
		case TUTORIAL_TYPE_HIGH:
			paper.setFramePosition(
					(MainLogic.width - paper.getWideFrameWidth()) / 2,
					(MainLogic.height - getCurrFrameHeight()) / 2);
			break;
		case TUTORIAL_TYPE_MEDIUM:
			paper.setFramePosition(0, MainLogic.height * 7 / 8
					- paper.getMediumFrameHeight());
			setGuideManSpritesPositions();
			break;
		case 2:
			// Paper sits three quarters of the way down the free space, and the woman is
			// right-aligned with her bottom edge 18/54 of the board height below the board top.
			paper.setFramePosition(0, (MainLogic.height - getCurrFrameHeight()) * 3 / 4);
			guideWoman.setPosition(MainLogic.width - guideWoman.getWidth(),
					boardSpriteY + boardSpriteHeight * 18 / 54
							- guideWoman.getHeight());
			break;
		}
	}

	private void setGuideManSpritesPositions() {
		// A sixth of the guide man's width falls off the right edge, and the mouth and eyebrows
		// sit at fixed fractions of his size.
		guideMan.setPosition(MainLogic.width - guideMan.getWidth() * 5 / 6,
				MainLogic.height - guideMan.getHeight());
		guideManMouth.setPosition(
				guideMan.getX() + guideMan.getWidth() * 9 / 96,
				guideMan.getY() + guideMan.getHeight() * 30 / 99);
		guideManEyebrows.setPosition(
				guideMan.getX() + guideMan.getWidth() * 12 / 96,
				guideMan.getY() + guideMan.getHeight() * 9 / 99);
		// Restarting at frame 0 keeps the cumulative eyebrow offsets aligned with the freshly set
		// base position.
		currGuideManAnimFrame = 0;
		// In the game tutorial the whole figure is shifted down by 10/99 of its height.
		if (currTutorial == 1) {
			int inc = guideMan.getHeight() * 10 / 99;
			guideMan.setPosition(guideMan.getX(), guideMan.getY() + inc);
			guideManMouth.setPosition(guideManMouth.getX(), guideManMouth.getY()
					+ inc);
			guideManEyebrows.setPosition(guideManEyebrows.getX(),
					guideManEyebrows.getY() + inc);
		}
	}

	public void disposeGuideManSprites() {
		MainLogic.disposeImage(11);
		MainLogic.disposeImage(22);
		MainLogic.disposeImage(98);
		guideMan = null;
		guideManMouth = null;
		guideManEyebrows = null;
	}

	public void keyPressed(int keyCode) {
		if (tutorialHandling) {
			switch (keyCode) {
			// scrolling keys
			case 50:
			case 56:
			case 85:
			case 87:
				text.keyPressed(keyCode);
				break;
			// confirm keys
			case 53:
			case 89:
			case 91:
				if (!directNextStep) {
					tutorialHandling = false;
				}
				currTutorialTextIndex++;
				// After a group's last page, move to the next group. The finished check comes
				// first because updateCurrTutorialType would read past the end of tutorialTypes.
				if (tutorialTexts[currTutorialTypeIndex].length == currTutorialTextIndex) {
					currTutorialTypeIndex++;
					currTutorialTextIndex = 0;
					if (!isTutorialFinished()) {
						updateCurrTutorialType();
						setSpritesPositions();
					}
				}
				// On completion all overlay images are released by id, whether or not they were
				// loaded, and the matching flag is saved as 0.
				if (isTutorialFinished()) {
					GameLogic.setDefaultScrollbarColor();
					paper.disposeSprites();
					MainLogic.disposeImage(244);
					MainLogic.disposeImage(18);
					cursor = null;
					guideWoman = null;
					disposeGuideManSprites();
					switch (currTutorial) {
					case 0:
						worldMapTutorialRMS = false;
						gameLogic.getGData().save(worldMapTutorialRMS ? 1 : 0,
								43);
						break;
					case 1:
						gameTutorialRMS = false;
						gameLogic.getGData().save(gameTutorialRMS ? 1 : 0,
								44);
						break;
					case 2:
						shopTutorialRMS = false;
						gameLogic.getGData().save(shopTutorialRMS ? 1 : 0,
								45);
						break;
					case 3:
						gameLogic.getShopManager().setTipShown(true);
						break;
					}
				} else {
					// Otherwise show the new page and its arrow.
					updateText();
					updateCursorPosition();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Finished once the group index reaches the number of groups.
	 */
	private boolean isTutorialFinished() {
		if (tutorialTypes.length == currTutorialTypeIndex) {
			return true;
		}
		return false;
	}

	private boolean isTutorialCursorPresent() {
		if (tutorialArrowPositions[currTutorialTypeIndex][currTutorialTextIndex].length > 0) {
			return true;
		}
		return false;
	}

	public void loadWorldMapTutorialFromRMS() {
		// A stored 1 means the tutorial is still pending.
		worldMapTutorialRMS = gameLogic.getGData().loadAsInt(43) == 1;
	}

	public void loadGameTutorialFromRMS() {
		gameTutorialRMS = gameLogic.getGData().loadAsInt(44) == 1;
	}

	public void loadShopTutorialFromRMS() {
		shopTutorialRMS = gameLogic.getGData().loadAsInt(45) == 1;
	}

	private void updateText() {
		// The text box fills the paper inside its margins; layout 0 uses the wide high paper size,
		// and every other layout uses the narrow medium size.
		int x = paper.getPaperX() + paper.getHorizontalPaperMargin();
		int y = paper.getPaperY() + paper.getVerticalPaperMargin();
		int width;
		int height;
		if (currTutorialType == TUTORIAL_TYPE_HIGH) {
			width = paper.getWidePaperWidth() - 2
					* paper.getHorizontalPaperMargin();
			height = paper.getHighPaperHeight() - 2
					* paper.getVerticalPaperMargin();
		} else {
			width = paper.getNarrowPaperWidth() - 2
					* paper.getHorizontalPaperMargin();
			height = paper.getMediumPaperHeight() - 2
					* paper.getVerticalPaperMargin();
		}
		text.setSize(width, height);
		text.setPosition(x, y);
		text.setText(tutorialTexts[currTutorialTypeIndex][currTutorialTextIndex],
				GameLogic.getSystemFont(), null, 4);
	}

	private void updateCursorPosition() {
		if (isTutorialCursorPresent()) {
			cursor
					.setPosition(
							tutorialArrowPositions[currTutorialTypeIndex][currTutorialTextIndex][0],
							tutorialArrowPositions[currTutorialTypeIndex][currTutorialTextIndex][1]);
		}
	}

	private void updateCurrTutorialType() {
		currTutorialType = tutorialTypes[currTutorialTypeIndex];
	}

	public boolean isWorldMapTutorial() {
		return worldMapTutorialRMS;
	}

	public boolean isGameTutorial() {
		return gameTutorialRMS;
	}

	public boolean isShopTutorial() {
		return shopTutorialRMS;
	}

	public void setTutorialHandling(boolean tutorialHandling) {
		this.tutorialHandling = tutorialHandling;
	}

	public boolean isTutorialHandling() {
		return tutorialHandling;
	}

	/**
	 * Flat page number across groups, e.g. the first page of the world map's second group gives 1
	 * + 0 = 1.
	 */
	public int getCurrTutorialIndex() {
		int tutorialIndex = 0;
		for (int i = 0; i < currTutorialTypeIndex; i++) {
			tutorialIndex += tutorialTexts[i].length;
		}
		return tutorialIndex + currTutorialTextIndex;
	}

	/**
	 * Re-arms all three tutorials, both in memory and by storing 1 under each key.
	 */
	public void resetTutorialParams() {
		worldMapTutorialRMS = true;
		gameTutorialRMS = true;
		shopTutorialRMS = true;
		gameLogic.getGData().save(1, 43);
		gameLogic.getGData().save(1, 44);
		gameLogic.getGData().save(1, 45);
	}

}
