/*
 * Shows a scrollable three-column grid of 29 achievement icons on a framed paper menu, with the
 * selected entry's title and wrapped description below it, and keeps each achievement's lock state
 * in a digit string stored under record 48. The nested view owns the grid geometry, the scroll
 * offset, the scrollbar thumb and cursor movement. After each movement it calls back into the
 * outer class to reload the title and description. The outer class keeps one shared int array of
 * lock states, which the view reads to choose icons and writes to clear the new-unlock mark. init
 * must run after the sprites can be loaded and before draw, and deinit releases what init loaded.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Single instance: createInstance builds it once and ignores its argument on later calls, while
 * getInstance returns null until createInstance has run.
 */
public final class Achievements {
    private GameLogic gameLogic;
    private FramedPaper framedPaper;
    private AchievementsView achievementsView;
    private String achievementTitle;
    private Container achievementDesc;
    /**
     * Y of the separator line just below the grid; the title is drawn under it and the description
     * box further down.
     */
    private int line1Y;
    /**
     * One sixth of the system font height, for example 3 for an 18-pixel font; used as padding
     * around the title and the description box.
     */
    private int verticalSpace;
    /**
     * One sixteenth of the screen width, for example 15 on a 240-pixel screen; the separator line
     * and the description box reach this far past each side of the grid.
     */
    private int textMargin;
    private static final int ACHIEVEMENTS_COUNT = 29;
    /**
     * One state per achievement: 2 means locked, 1 means unlocked but not yet viewed (drawn with a
     * cup), 0 means unlocked and already viewed.
     */
    private int[] rmsAchvLocks;
    private static Achievements achievements;

    public static Achievements getInstance() {
        return achievements;
    }

    public static Achievements createInstance(GameLogic aGameLogic) {
        if (achievements == null) {
            achievements = new Achievements(aGameLogic);
        }
        return achievements;
    }

    private Achievements(GameLogic aGameLogic) {
        gameLogic = aGameLogic;
        framedPaper = new FramedPaper();
        achievementsView = new AchievementsView();
        achievementDesc = new Container(MainLogic.width, MainLogic.height, 129);
        FramedPaper.setContainerParams(achievementDesc);

        // Computed once here because init and draw both reuse these spacings.
        verticalSpace = GameLogic.getSystemFont().getHeight() / 6;
        textMargin = MainLogic.width / 16;

        rmsAchvLocks = new int[ACHIEVEMENTS_COUNT];
    }

    /**
     * Order matters: the frame must be positioned before the grid is sized from it, the grid
     * sprites must be loaded before initParams reads their sizes, and the grid must be placed
     * before line1Y and the description box are derived from it.
     */
    public final void init() {
        // initFramedPaper
        framedPaper.loadSprites();
        framedPaper.setMenuFramePosition();

        // The grid is 8/11 of the wide paper width (for example 220 - 3*220/11 = 160) and 50/133
        // of the menu frame height.
        achievementsView.setSize(framedPaper.getWidePaperWidth() - 3 * framedPaper.getWidePaperWidth() / 11, 50 * framedPaper.getMenuFrameHeight() / 133);
        // Centred horizontally and placed one seventh of the paper height below the paper top.
        achievementsView.setPosition((MainLogic.width - achievementsView.getWidth()) / 2, framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() / 7);
        achievementsView.loadSprites();

        reloadAchievementTitle(achievementsView.getCursorIndexPos());

        line1Y = achievementsView.getY() + achievementsView.getHeight() + verticalSpace;
        // The title band is one font line tall plus verticalSpace above and below it.
        int titleHeight = GameLogic.getSystemFont().getHeight() + 2 * verticalSpace;

        // The description box fills the space from below the title band to near the bottom of the
        // paper, leaving 3.5 verticalSpace units at the bottom so its padded background stays
        // inside the paper.
        achievementDesc.setSize(achievementsView.getWidth() + 2 * textMargin - 2 * verticalSpace, 
                framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() - (line1Y + titleHeight) - 7 * verticalSpace / 2);
        achievementDesc.setPosition(achievementsView.getX() - textMargin + 1 + verticalSpace, line1Y + titleHeight + verticalSpace);
        reloadAchievementDesc(achievementsView.getCursorIndexPos());

        // Must come after loadSprites, because the grid spacing and scrollbar sizes are taken from
        // sprite dimensions.
        achievementsView.initParams();
    }

    /**
     * Releases the sprites loaded by init; draw must not run again until init has been called.
     */
    public final void deinit() {
        framedPaper.disposeSprites();
        achievementsView.disposeSprites();
    }

    public final void draw(Graphics g) {
        GameLogic.setMenuScrollbarColor();
        framedPaper.drawMenuFramedPaper(g);
        gameLogic.drawMenuTitle(g, gameLogic.getMenuFramedPaperTitleY(framedPaper));
        achievementsView.draw(g);

        int drawingX = MainLogic.width / 2;
        int lineX = achievementsView.getX() + 1 - textMargin;

        g.setColor(0xffc8bc7a);
        // The separator is as wide as the grid plus textMargin on each side.
        g.drawLine(lineX, line1Y, lineX + achievementsView.getWidth() + 2  * textMargin - 1, line1Y);

        g.setColor(0xffff5400);
        g.setFont(GameLogic.getSystemFont());
        g.drawString(achievementTitle, drawingX, line1Y + verticalSpace, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(0xffded49e);
        // The background is the description box grown by verticalSpace on every side, so the text
        // keeps a padded border.
        g.fillRect(achievementDesc.getX() - verticalSpace, achievementDesc.getY() - verticalSpace, 
                achievementDesc.getWidth() + 2 * verticalSpace, achievementDesc.getHeight() + 2 * verticalSpace);
        achievementDesc.draw(g);

        GameLogic.drawBackIcon(g);
    }

    /**
     * Each pair of directional codes is passed to the grid view, which handles the direction.
     * Codes 90 and 95 change the game state, and the remaining listed codes are deliberately
     * ignored.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case 85:
                achievementsView.keyPressed(keyCode);
                break;
                
            case Canvas.KEY_NUM8:
            case 87:
                achievementsView.keyPressed(keyCode);
                break;
                
            case Canvas.KEY_NUM4:
            case 88:
                achievementsView.keyPressed(keyCode);
                break;
                
            case Canvas.KEY_NUM6:
            case 86:
                achievementsView.keyPressed(keyCode);
                break;
                
            case 90:
            case 95:
                GameLogic.changeState(17, 207, 2, false);
                break;
                
            case Canvas.KEY_NUM5:
            case 89:
            case 91:
                break;
        }
    }

    /**
     * Maps a grid index to its title string. Each title entry is paired with the next string entry
     * as its description, and an index outside 0..28 leaves the previous title in place.
     */
    private void reloadAchievementTitle(int index) {
        switch (index) {
            case 0:
                achievementTitle = MainLogic.strings[210];
                break;
            case 1: 
                achievementTitle = MainLogic.strings[212];
                break;
            case 2:
                achievementTitle = MainLogic.strings[214];
                break;
            case 3:
                achievementTitle = MainLogic.strings[216];
                break;
            case 4:
                achievementTitle = MainLogic.strings[218];
                break;
            case 5:
                achievementTitle = MainLogic.strings[220];
                break;
            case 6:
                achievementTitle = MainLogic.strings[222];
                break;
            case 7:
                achievementTitle = MainLogic.strings[224];
                break;
            case 8:
                achievementTitle = MainLogic.strings[226];
                break;
            case 9:
                achievementTitle = MainLogic.strings[228];
                break;
            case 10:
                achievementTitle = MainLogic.strings[230];
                break;
            case 11:
                achievementTitle = MainLogic.strings[232];
                break;
            case 12:
                achievementTitle = MainLogic.strings[234];
                break;
            case 13:
                achievementTitle = MainLogic.strings[236];
                break;
            case 14:
                achievementTitle = MainLogic.strings[238];
                break;
            case 15:
                achievementTitle = MainLogic.strings[240];
                break;
            case 16:
                achievementTitle = MainLogic.strings[242];
                break;
            case 17:
                achievementTitle = MainLogic.strings[244];
                break;
            case 18:
                achievementTitle = MainLogic.strings[246];
                break;
            case 19:
                achievementTitle = MainLogic.strings[248];
                break;
            case 20:
                achievementTitle = MainLogic.strings[250];
                break;
            case 21:
                achievementTitle = MainLogic.strings[252];
                break;
            case 22:
                achievementTitle = MainLogic.strings[254];
                break;
            case 23:
                achievementTitle = MainLogic.strings[266];
                break;
            case 24:
                achievementTitle = MainLogic.strings[256];
                break;
            case 25:
                achievementTitle = MainLogic.strings[258];
                break;
            case 26:
                achievementTitle = MainLogic.strings[260];
                break;
            case 27:
                achievementTitle = MainLogic.strings[262];
                break;
            case 28:
                achievementTitle = MainLogic.strings[264];
                break;
        }
    }

    /**
     * Uses the same index-to-entry pairing as reloadAchievementTitle, but picks the following
     * entry. It then pushes the text into the wrapping container with top alignment.
     */
    private void reloadAchievementDesc(int index) {
        String str = "";

        switch (index) {
            case 0:
                str = MainLogic.strings[211];
                break;
            case 1: 
                str = MainLogic.strings[213];
                break;
            case 2:
                str = MainLogic.strings[215];
                break;
            case 3:
                str = MainLogic.strings[217];
                break;
            case 4:
                str = MainLogic.strings[219];
                break;
            case 5:
                str = MainLogic.strings[221];
                break;   
            case 6:
                str = MainLogic.strings[223];
                break;
                
            case 7:
                str = MainLogic.strings[225];
                break;
            case 8:
                str = MainLogic.strings[227];
                break;
                
            case 9:
                str = MainLogic.strings[229];
                break;
            case 10:
                str = MainLogic.strings[231];
                break;
                
            case 11:
                str = MainLogic.strings[233];
                break;
            case 12:
                str = MainLogic.strings[235];
                break;
            case 13:
                str = MainLogic.strings[237];
                break;
                
            case 14:
                str = MainLogic.strings[239];
                break;
            case 15:
                str = MainLogic.strings[241];
                break;
            case 16:
                str = MainLogic.strings[243];
                break;
            case 17:
                str = MainLogic.strings[245];
                break;
            case 18:
                str = MainLogic.strings[247];
                break;   
            case 19:
                str = MainLogic.strings[249];
                break;
                
            case 20:
                str = MainLogic.strings[251];
                break;
            case 21:
                str = MainLogic.strings[253];
                break;
                
            case 22:
                str = MainLogic.strings[255];
                break;
            case 23:
                str = MainLogic.strings[267];
                break;
                
            case 24:
                str = MainLogic.strings[257];
                break;
            case 25:
                str = MainLogic.strings[259];
                break;
                
            case 26:
                str = MainLogic.strings[261];
                break;
            case 27:
                str = MainLogic.strings[263];
                break;  
            case 28:
                str = MainLogic.strings[265];
                break;
        }
        achievementDesc.setText(str, GameLogic.getSystemFont(), null, Graphics.TOP | Graphics.HCENTER);
        achievementDesc.setVAnchor(Graphics.TOP);
        // Re-applies the container's current position after the anchor change, so the text is
        // placed with the new anchor.
        achievementDesc.setPosition(achievementDesc.getX(), achievementDesc.getY());

        // Runs after setText so that the colour applies to the text just set.
        GameLogic.changeContainerTextColor(achievementDesc);
    }

    /**
     * Scrollable grid of icons with a scrollbar on its right edge. translateY is the vertical
     * scroll offset (zero or negative), and cursorIndexPos is the selected achievement.
     */
    private final class AchievementsView {
        private int x;
        private int y;
        private int width;
        private int height;
        /**
         * Horizontal gap between columns and vertical gap between rows. initParams sets them so
         * that three icons fill the width and two rows plus one gap fill the height.
         */
        private int hSpace;
        private int vSpace;
        /**
         * Zero shows the first row at the top. Each scroll step changes it by one row pitch (icon
         * height plus vSpace).
         */
        private int translateY = 0;
        private int cursorIndexPos = 0;

        private Sprite cursorSprite;
        private Sprite achArrows;
        private Sprite achScrollUp;
        private Sprite achScrollMiddle;
        private Sprite achScrollDown;

        private Sprite achievementIconsSprite;
        private Sprite achievementIconSprite;
        private Sprite achievementCupSprite;

        /**
         * Full height of all rows, from the top of the first row to the bottom of the last.
         */
        private int achievementsHeight;
        /**
         * Length of the scrollbar track between the two arrows.
         */
        private int scrollLineHeight;
        /**
         * Height of the scrollbar thumb, rounded so its middle section is a whole number of middle
         * pieces.
         */
        private int scrollHeight;

        public AchievementsView() {
        }

        public final void loadSprites() {
            cursorSprite = GameLogic.loadSprite(121);
            // Mirrored so the cursor points back toward the icon it sits beside.
            cursorSprite.setTransform(Sprite.TRANS_MIRROR);

            achArrows = GameLogic.loadSprite(129);
            achScrollUp = GameLogic.loadSprite(139);
            achScrollMiddle = GameLogic.loadSprite(138);
            achScrollDown = GameLogic.loadSprite(140);

            achievementIconsSprite = GameLogic.loadSprite(219);
            achievementIconSprite = GameLogic.loadSprite(218);
            achievementCupSprite = GameLogic.loadSprite(133);
        }

        /**
         * Needs width and height from setSize and the loaded sprites. All scrollbar geometry is
         * derived here once, before the first draw.
         */
        public final void initParams() {
            int achWidth = 3 * achievementIconsSprite.getWidth();
            int achHeight = 2 * achievementIconsSprite.getHeight();

            hSpace = (width - achWidth) / 2;
            vSpace = height - achHeight;
            
            achievementsHeight = getAchievementY(ACHIEVEMENTS_COUNT - 1) + achievementIconsSprite.getHeight();
            scrollLineHeight = height - 2 * achArrows.getHeight();

            // Number of viewport-heights the content spans, rounded up. The thumb gets that
            // fraction of the track.
            int visibleAchLinesCount = achievementsHeight / height;
            int notVisibleHalfPiece = (achievementsHeight % height == 0) ? (0) : (1);
            scrollHeight = scrollLineHeight / (visibleAchLinesCount + notVisibleHalfPiece);

            int scrollUpAndDownHeight = getUpAndDownScrollHeight();
            int rest = 0;
            // Example: thumb 37, caps 10, middle piece 4 gives (37-10)%4 = 3, so the thumb grows
            // to 38 and holds exactly 7 middle pieces. If the thumb is shorter than the caps,
            // Java's % is negative or zero and no adjustment is made.
            if ((rest = (scrollHeight - scrollUpAndDownHeight) % achScrollMiddle.getHeight()) > 0) {
                scrollHeight = scrollHeight - rest + achScrollMiddle.getHeight();
            }
        }

        private int getUpAndDownScrollHeight() {
            return (achScrollUp.getHeight() + achScrollDown.getHeight());
        }

        /**
         * Releases the same image ids that loadSprites loaded, and clears the references.
         */
        public final void disposeSprites() {
            MainLogic.disposeImage(121);
            MainLogic.disposeImage(129);
            MainLogic.disposeImage(139);
            MainLogic.disposeImage(138);
            MainLogic.disposeImage(140);

            MainLogic.disposeImage(219);
            MainLogic.disposeImage(218);
            MainLogic.disposeImage(133);

            cursorSprite = null;
            achArrows = null;
            achScrollUp = null;
            achScrollMiddle = null;
            achScrollDown = null;

            achievementIconsSprite = null;
            achievementIconSprite = null;
            achievementCupSprite = null;
        }

        public final void draw(Graphics g) {
            // The clip is saved here and restored at the end, because the grid drawing below
            // narrows it to the viewport.
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipWidth = g.getClipWidth();
            int oldClipHeight = g.getClipHeight();

            // Draw Scrollbar Line
            g.setColor(0xff8f4400);
            g.drawLine(getScrollbarLineX(), y + achArrows.getHeight(), getScrollbarLineX(), getBottomSideY() - achArrows.getHeight());

            // Draw Up And Down Arrows
            achArrows.setFrame(0);
            achArrows.setPosition(getRigthSideX(), y);
            achArrows.paint(g);

            // The same arrow sprite is reused for both arrows, so after this step achArrows holds
            // the bottom arrow's position, which the thumb code below reads.
            achArrows.setFrame(1);
            achArrows.setPosition(getRigthSideX(), getBottomSideY() - achArrows.getHeight() + 1);
            achArrows.paint(g);

            // Draw Scroll Up Part
            boolean isLastAchSelected = (cursorIndexPos == ACHIEVEMENTS_COUNT - 1);
            int scrollUpY = y + achArrows.getHeight();
            // When the end of the list is reached, the thumb is pinned so that its bottom touches
            // the top of the bottom arrow.
            if (isLastAchSelected || isAchievementVisible(ACHIEVEMENTS_COUNT - 1)) {
                scrollUpY = achArrows.getY() - scrollHeight;
            } else {
                if (translateY < 0) {
                    int translatedGlobalY = -translateY;

                    // The thumb centre follows the centre of the viewport in the content. Example:
                    // track 100, content 400, viewport 80, translateY -80 gives 100*(80+40)/400 =
                    // 30, minus half the thumb.
                    scrollUpY += (scrollLineHeight * (translatedGlobalY + height / 2)) / achievementsHeight - scrollHeight / 2;
                }
            }

            achScrollUp.setPosition(getRigthSideX() + getCenterXForScroll(achScrollUp), scrollUpY);
            achScrollUp.paint(g);

            // Draw Scroll Middle Parts
            int scrollUpAndDownHeight = getUpAndDownScrollHeight();
            // Middle pieces are stacked under the top cap until caps plus middles reach
            // scrollHeight. The counter also gives the bottom cap's offset.
            for (int i = 0; (scrollUpAndDownHeight < scrollHeight); i++) {
                achScrollMiddle.setPosition(getRigthSideX() + getCenterXForScroll(achScrollMiddle),
                        achScrollUp.getY() + achScrollUp.getHeight() + (i * achScrollMiddle.getHeight()));
                achScrollMiddle.paint(g);

                scrollUpAndDownHeight += achScrollMiddle.getHeight();
            }
            // Draw Scroll Down Part
            achScrollDown.setPosition(getRigthSideX() + getCenterXForScroll(achScrollDown),
                    achScrollUp.getY() + scrollUpAndDownHeight - achScrollDown.getHeight());
            achScrollDown.paint(g);

            // Limits icon drawing to the viewport rows, and shifts the origin by translateY so the
            // scrolled rows line up. The matching translate after the loop shifts the origin back.
            g.setClip(x, y, GameLogic.width, height);
            g.translate(g.getTranslateX(), translateY);
            for (int i = 0; i < ACHIEVEMENTS_COUNT; ++i) {
                // Locked entries use the first frame of the icon sheet. Unlocked entries use the
                // single icon, and a new unlock also gets the cup in its bottom-right corner.
                if (rmsAchvLocks[i] == 2) {
                    achievementIconsSprite.setFrame(0);
                    drawAchievement(g, achievementIconsSprite, i);
                }
                else if (rmsAchvLocks[i] == 1) {
                    drawAchievement(g, achievementIconSprite, i);

                    achievementCupSprite.setPosition(
                            achievementIconSprite.getX() + achievementIconSprite.getWidth() - achievementCupSprite.getWidth(),
                            achievementIconSprite.getY() + achievementIconSprite.getHeight() - achievementCupSprite.getHeight());
                    achievementCupSprite.paint(g);
                }
                else if (rmsAchvLocks[i] == 0) {
                    drawAchievement(g, achievementIconSprite, i);
                }
            }

            // The cursor sits at the right edge of the selected icon, overlapping it by a quarter
            // of the cursor width, and is centred on the icon vertically.
            cursorSprite.setPosition(
                    getAchievementXFromTheFirst(cursorIndexPos) + achievementIconsSprite.getWidth() - cursorSprite.getWidth() / 4,
                    getAchievementYFromTheFirst(cursorIndexPos) + achievementIconsSprite.getHeight() / 2 - cursorSprite.getHeight() / 2);
            cursorSprite.paint(g);

            g.translate(g.getTranslateX(), -translateY);
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        }

        private void drawAchievement(Graphics g, Sprite achSprite, int index) {
            achSprite.setPosition(getAchievementXFromTheFirst(index), getAchievementYFromTheFirst(index));
            achSprite.paint(g);
        }

        private int getCenterXForScroll(Sprite scrollSprite) {
            return (achArrows.getWidth() - scrollSprite.getWidth()) / 2;
        }

        private int getScrollbarLineX() {
            return getRigthSideX() + achArrows.getWidth() / 2;
        }

        /**
         * Column is i % 3. For example, i = 5 is column 2, at x + 2*(iconWidth + hSpace).
         */
        private int getAchievementXFromTheFirst(int i) {
            return x + (i % 3 * achievementIconsSprite.getWidth() + i % 3 * hSpace);
        }

        /**
         * Row is i / 3, measured from the grid top without scrolling. For example, the last index
         * 28 is row 9.
         */
        private int getAchievementY(int i) {
            return i / 3 * achievementIconsSprite.getHeight() + i / 3 * vSpace;
        }

        private int getAchievementYFromTheFirst(int i) {
            return y + getAchievementY(i);
        }

        /**
         * While the view is aligned, a key moves the cursor and scrolls one row if the new cell is
         * off-screen. Otherwise the cursor stays put and only the scroll offset is realigned. In
         * both cases the outer title and description are reloaded.
         */
        public final void keyPressed(int keyCode) {
            if (rmsAchvLocks[cursorIndexPos] == 1) { // achievement is just unlocked
                saveAchvLocksToRMS(cursorIndexPos, 0); // it has been seen now, so drop the cup mark
            }

            switch (keyCode) {
                case Canvas.KEY_NUM2:
                case 85:
                    if (isTranslateYValid()) {
                        // The cursor moves up only from index 3 or above, so it never leaves the
                        // first row.
                        if (cursorIndexPos - 3 + 1 > 0) {
                            cursorIndexPos -= 3;
                            updateTranslateForUp();
                        }
                    } else { // fix invalid translateY
                        updateInvalidTranslateForUp();
                    }
                    break;

                case Canvas.KEY_NUM8:
                case 87:
                    if (isTranslateYValid()) {
                        if (cursorIndexPos + 3 < ACHIEVEMENTS_COUNT) {
                            cursorIndexPos += 3;
                            updateTranslateForDown();
                        } else if (cursorIndexPos + 1 < ACHIEVEMENTS_COUNT && (ACHIEVEMENTS_COUNT - cursorIndexPos) >= 3) {
                            cursorIndexPos = ACHIEVEMENTS_COUNT - 1;
                            updateTranslateForDown();
                        }
                    } else { // fix invalid translateY
                        updateInvalidTranslateForDown();
                    }
                    break;

                case Canvas.KEY_NUM4:
                case 88:
                    if (isTranslateYValid()) {
                        if (cursorIndexPos > 0) {
                            cursorIndexPos--;
                            updateTranslateForUp();
                        }
                    } else { // fix invalid translateY
                        updateInvalidTranslateForUp();
                    }
                    break;

                case Canvas.KEY_NUM6:
                case 86:
                    if (isTranslateYValid()) {
                        if (cursorIndexPos + 1 < ACHIEVEMENTS_COUNT) {
                            cursorIndexPos++;
                            updateTranslateForDown();
                        }
                    } else { // fix invalid translateY
                        updateInvalidTranslateForDown();
                    }
                    break;
            }
            reloadAchievementTitle(achievementsView.getCursorIndexPos());
            reloadAchievementDesc(achievementsView.getCursorIndexPos());
        }

        /**
         * The view is aligned when the selected cell is visible and the offset is a whole number
         * of row pitches.
         */
        private boolean isTranslateYValid() {
            if (isSelectedAchievementVisible() && (translateY % getAchievementFrameWithVSpaceHeight() == 0)) {
                return true;
            }
            return false;
        }

        /**
         * Puts the cursor's row at the top of the viewport. For the last row (28/3 = 9) it goes
         * one row higher, so that rows 8 and 9 fill the two visible slots.
         */
        private void updateInvalidTranslateForUp() {
            int frame = getAchievementFrameWithVSpaceHeight();

            translateY = -((cursorIndexPos / 3) * frame);
            if (cursorIndexPos / 3 == 9) {
                translateY += frame;
            }
        }

        /**
         * Puts the cursor's row in the second visible slot, with the previous row above it. Row 0
         * stays at offset 0.
         */
        private void updateInvalidTranslateForDown() {
            int frame = getAchievementFrameWithVSpaceHeight();

            translateY = -((cursorIndexPos / 3) * frame) + frame;
            if (cursorIndexPos / 3 == 0) {
                translateY -= frame;
            }
        }

        /**
         * Scrolls by one whole row at most, which keeps translateY a multiple of the row pitch.
         */
        private void updateTranslateForUp() {
            if (!isSelectedAchievementVisible()) {
                translateY += getAchievementFrameWithVSpaceHeight();
            }
        }

        private void updateTranslateForDown() {
            if (!isSelectedAchievementVisible()) {
                translateY -= getAchievementFrameWithVSpaceHeight();
            }
        }

        private boolean isSelectedAchievementVisible() {
            return isAchievementVisible(cursorIndexPos);
        }

        /**
         * Only the top edge of the icon is tested: it must lie between the viewport top and
         * bottom, inclusive.
         */
        private boolean isAchievementVisible(int i) {
            int achY = 0;
            if (((achY = translateY + getAchievementY(i)) >= 0) && (achY <= height)) {
                return true;
            }
            return false;
        }

        private int getAchievementFrameWithVSpaceHeight() {
            return achievementIconsSprite.getHeight() + vSpace;
        }

        public final void setPosition(int theX, int theY) {
            x = theX;
            y = theY;
        }

        public final void setSize(int theWidth, int theHeight) {
            width = theWidth;
            height = theHeight;
        }

        private int getRigthSideX() {
            return x + width;
        }

        private int getBottomSideY() {
            return y + height;
        }

        public final int getX() {
            return x;
        }

        public final int getY() {
            return y;
        }

        public final int getWidth() {
            return width;
        }

        public final int getHeight() {
            return height;
        }

        public final int getCursorIndexPos() {
            return cursorIndexPos;
        }
    }

    /**
     * Each character of the stored string is one digit giving the state of one achievement. A
     * shorter string leaves the remaining entries unchanged, and a non-digit character makes
     * Integer.parseInt throw NumberFormatException.
     */
    public final void loadAchvLocksFromRMS() {
        String rmsAchvLocksString = gameLogic.getGData().loadAsString(48);
        
        int achLocksLength = rmsAchvLocksString.length();
        for (int i = 0; i < achLocksLength; ++i) {
            rmsAchvLocks[i] = Integer.parseInt(String.valueOf(rmsAchvLocksString.charAt(i)));
        }
    }

    /**
     * Marked as new, so it shows a cup until the cursor leaves it after a key press.
     */
    public final void unlockAchievement(int index) {
        saveAchvLocksToRMS(index, 1); // 1 - newly unlocked achievement
    }

    /**
     * States 1 and 0 both count as unlocked; only 2 is locked.
     */
    public final boolean isUnlockedAchievement(int index) {
        return (rmsAchvLocks[index] != 2);
    }

    /**
     * Updates one entry, then rewrites the whole record. For example, states 2,1,0 for the first
     * three entries are saved as "210" followed by the rest.
     */
    private void saveAchvLocksToRMS(int index, int lockState) {
        rmsAchvLocks[index] = lockState;

        StringBuffer strBufAchvLocks = new StringBuffer();
        for (int i = 0; i < rmsAchvLocks.length; ++i) {
            strBufAchvLocks.append(rmsAchvLocks[i]);
        }
        gameLogic.getGData().save(strBufAchvLocks.toString(), 48);
    }

    /**
     * Puts every entry back to locked, both in memory and in the stored record.
     */
    public final void resetAchievementsParams() {
        for (int i = 0; i < rmsAchvLocks.length; ++i) {
            rmsAchvLocks[i] = 2;
        }
        gameLogic.getGData().save(Achievements.getDefaultAchvLocksToRMS(), 48);
    }

    /**
     * Static, so a default record of 29 '2' digits can be built before any instance exists.
     */
    public static String getDefaultAchvLocksToRMS() {
        StringBuffer strBuf = new StringBuffer();
        
        for (int i = 0; i < ACHIEVEMENTS_COUNT; ++i) {
            strBuf.append(2);
        }
        return strBuf.toString();
    }
}
