/*
 * Draws a filled rectangle inside a frame built from sprites, and reports the frame's geometry for
 * layout. The top and bottom edges are rows of repeated segments between two corner pieces. The
 * sides are stacks of vertical pieces, and the chosen stack sets the height. loadSprites must run
 * before any draw or geometry call, and disposeSprites releases the sprites afterwards. The
 * position comes from setFramePosition or setMenuFramePosition. initMargin runs on a temporary
 * instance to fit the wide variant to the screen and to fill the static margin and menu-line
 * fields.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class FramedPaper
{
   private Sprite frameHorizontal;
   private Sprite frameVertical1;
   private Sprite frameVertical2;

   /**
    * Number of middle segments used by the wide (22) variant, reduced by initMargin so the whole
    * frame fits the screen width. Java leaves it at 0 until initMargin runs, so wide frames have
    * no middle segments before then.
    */
   private static int frameHorizontalWide;

   /**
    * Top-left corner of the whole frame, corner pieces included; every geometry getter is an
    * offset from this point.
    */
   private int x, y;

   /**
    * Inner horizontal padding of the wide menu paper, equal to its width divided by 14. menuLineX1
    * and menuLineX2 are the inclusive x range inside that padding. All three hold absolute screen
    * coordinates set by initMargin.
    */
   public static int margin;
   public static int menuLineX1, menuLineX2;

   /**
    * Reads MainLogic.width, MainLogic.height and MainLogic.icons, so those must be ready before
    * this is called.
    */
   public static void initMargin()
   {
      FramedPaper framedPaper = new FramedPaper();
      framedPaper.loadSprites();

      // The number 24 is 22 middle segments plus the two corner pieces, which is the full wide
      // frame.
      if (MainLogic.width < 24 * framedPaper.frameHorizontal.getWidth())
      {
         // shrink the wide frame by as many segments as needed to fit the screen
         int newWide = 24 * framedPaper.frameHorizontal.getWidth() - MainLogic.width;
         // Ceiling division of the overflow by the segment width. With 10-pixel segments on a
         // 215-pixel screen, the overflow is 25, so 3 segments are removed and 19 remain. The
         // frame is then 21 × 10 = 210 pixels wide and fits.
         newWide = (newWide % framedPaper.frameHorizontal.getWidth() == 0) ? newWide / framedPaper.frameHorizontal.getWidth() : newWide
               / framedPaper.frameHorizontal.getWidth() + 1;
         frameHorizontalWide = 22 - newWide;

      }
      else
         frameHorizontalWide = 22;

      // Places the temporary frame where the menu really sits, so getPaperX gives true screen
      // positions. Only the static results are kept, which is why the sprites are released
      // straight after.
      framedPaper.setMenuFramePosition();
      margin = framedPaper.getWidePaperWidth() / 14;
      menuLineX1 = framedPaper.getPaperX() + margin;
      menuLineX2 = framedPaper.getPaperX() + framedPaper.getWidePaperWidth() - margin - 1;
      framedPaper.disposeSprites();

   }

   /**
    * These sprite ids must match the ones released in disposeSprites.
    */
   public final void loadSprites()
   {
      frameVertical1 = GameLogic.loadSprite(117);
      frameVertical2 = GameLogic.loadSprite(123);
      frameHorizontal = GameLogic.loadSprite(135);
   }

   public final void setFramePosition(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   /**
    * Centres the menu-sized frame horizontally on the screen, and vertically within the screen
    * height minus the height of MainLogic.icons.
    */
   public final void setMenuFramePosition()
   {
      setFramePosition((MainLogic.width - getWideFrameWidth()) / 2, (MainLogic.height - MainLogic.icons.getHeight() - getMenuFrameHeight()) / 2);
   }

   /**
    * Until loadSprites runs again, every draw and geometry method would dereference these null
    * sprites.
    */
   public final void disposeSprites()
   {
      MainLogic.disposeImage(135);
      MainLogic.disposeImage(123);
      MainLogic.disposeImage(117);

      frameVertical1 = null;
      frameVertical2 = null;
      frameHorizontal = null;
   }

   /**
    * The first argument picks the width: 22 is the screen-fitted wide count and 14 is narrow. The
    * second picks the side stack: 4 is two first-style pieces, 3 is a first-style piece over a
    * second-style one, 2 is one first-style piece, and 1 is one second-style piece.
    */
   public final void drawMenuFramedPaper(Graphics graphics)
   {
      drawFramedPaper(graphics, 22, 4);
   }

   public final void drawWideHighFramedPaper(Graphics graphics)
   {
      drawFramedPaper(graphics, 22, 3);
   }

   public final void drawWideLowFramedPaper(Graphics graphics)
   {
      drawFramedPaper(graphics, 22, 1);
   }

   public final void drawNarrowMediumFramedPaper(Graphics graphics)
   {
      drawFramedPaper(graphics, 14, 2);
   }

   /**
    * Type 1 is drawn 14 segments wide but uses the wide variant's corner pieces. wideCenter
    * carries that choice into the corner switches after frameHorizontalType has been rewritten to
    * 14.
    */
   private void drawFramedPaper(Graphics graphics, int frameHorizontalType, int frameVerticalType)
   {
      boolean wideCenter = false;
      if (frameHorizontalType == 1)
      {
         frameHorizontalType = 14;
         wideCenter = true;
      }

      int wide = getFrameHorizontalWide(frameHorizontalType);
      //fill
      graphics.setColor(0xFFFAF4BF);
      // The fill is painted first so the frame pieces drawn later cover its edges. It spans the
      // paper area: between the two side pieces and below the top strip.
      graphics.fillRect(getPaperX(), getVerticalFrameY(), getPaperWidth(wide), getVerticalFrameHeight(frameVerticalType));

      //horizontal -
      //level up
      switch (wideCenter ? 1 : frameHorizontalType)
      {
         // Narrow frames use sprite frame 0 as the top-left corner. Wide frames reuse the right
         // corner (frame 2), mirrored.
         case 14:
            frameHorizontal.setTransform(Sprite.TRANS_NONE);
            frameHorizontal.setFrame(0);
            frameHorizontal.setPosition(x, y);
            frameHorizontal.paint(graphics);
            break;
         case 1:
         case 22:
            frameHorizontal.setTransform(Sprite.TRANS_MIRROR);
            frameHorizontal.setFrame(2);
            frameHorizontal.setPosition(x, y);
            frameHorizontal.paint(graphics);
            break;
         default:
            break;
      }

      wide = getFrameHorizontalWide(frameHorizontalType);
      frameHorizontal.setTransform(Sprite.TRANS_NONE);
      frameHorizontal.setFrame(1);
      // Frame 1 is the repeating middle segment, laid edge to edge from just right of the left
      // corner.
      for (int i = 0; i < wide; i++)
      {
         frameHorizontal.setPosition(getHorizontalFrameX() + i * frameHorizontal.getWidth(), y);
         frameHorizontal.paint(graphics);
      }

      wide = getFrameHorizontalWide(frameHorizontalType);
      frameHorizontal.setTransform(Sprite.TRANS_NONE);
      frameHorizontal.setFrame(2);
      // The right corner begins right after the last segment, at x + (wide + 1) segment widths.
      frameHorizontal.setPosition(getRightCornerX(wide), y);
      frameHorizontal.paint(graphics);

      //vertical |
      //left side
      int sideX = x;
      // Side pieces start at the bottom of the top strip, one segment width in from x, so they sit
      // under the first segment rather than under the corner.
      switch (frameVerticalType)
      {
         case 4:
            frameVertical1.setTransform(Sprite.TRANS_NONE);
            frameVertical1.setPosition(sideX + frameHorizontal.getWidth(), getVerticalFrameY());
            frameVertical1.paint(graphics);
            frameVertical1.setTransform(Sprite.TRANS_NONE);
            frameVertical1.setPosition(sideX + frameHorizontal.getWidth(), getVerticalFrameY() + frameVertical1.getHeight());
            frameVertical1.paint(graphics);
            break;
         case 3:
            frameVertical1.setTransform(Sprite.TRANS_NONE);
            frameVertical1.setPosition(sideX + frameHorizontal.getWidth(), getVerticalFrameY());
            frameVertical1.paint(graphics);
            frameVertical2.setTransform(Sprite.TRANS_NONE);
            frameVertical2.setPosition(sideX + frameHorizontal.getWidth(), getVerticalFrameY() + frameVertical1.getHeight());
            frameVertical2.paint(graphics);
            break;
         case 2:
            frameVertical1.setTransform(Sprite.TRANS_NONE);
            frameVertical1.setPosition(sideX + frameHorizontal.getWidth(), getVerticalFrameY());
            frameVertical1.paint(graphics);
            break;
         case 1:
            frameVertical2.setTransform(Sprite.TRANS_NONE);
            frameVertical2.setPosition(sideX + frameHorizontal.getWidth(), getVerticalFrameY());
            frameVertical2.paint(graphics);
            break;
         default:
            break;
      }

      //right side
      wide = frameHorizontalType;
      // The right side is mirrored and shifted left by its own width, so its right edge meets the
      // right corner.
      sideX = getRightCornerX(getFrameHorizontalWide(wide));
      switch (frameVerticalType)
      {
         case 4:
            frameVertical1.setTransform(Sprite.TRANS_MIRROR);
            frameVertical1.setPosition(sideX - frameVertical1.getWidth(), getVerticalFrameY());
            frameVertical1.paint(graphics);
            frameVertical1.setTransform(Sprite.TRANS_MIRROR);
            frameVertical1.setPosition(sideX - frameVertical2.getWidth(), getVerticalFrameY() + frameVertical1.getHeight());
            frameVertical1.paint(graphics);
            break;
         case 3:
            frameVertical1.setTransform(Sprite.TRANS_MIRROR);
            frameVertical1.setPosition(sideX - frameVertical1.getWidth(), getVerticalFrameY());
            frameVertical1.paint(graphics);
            frameVertical2.setTransform(Sprite.TRANS_MIRROR);
            frameVertical2.setPosition(sideX - frameVertical2.getWidth(), getVerticalFrameY() + frameVertical1.getHeight());
            frameVertical2.paint(graphics);
            break;
         case 2:
            frameVertical1.setTransform(Sprite.TRANS_MIRROR);
            frameVertical1.setPosition(sideX - frameVertical1.getWidth(), getVerticalFrameY());
            frameVertical1.paint(graphics);
            break;
         case 1:
            frameVertical2.setTransform(Sprite.TRANS_MIRROR);
            frameVertical2.setPosition(sideX - frameVertical2.getWidth(), getVerticalFrameY());
            frameVertical2.paint(graphics);
            break;
         default:
            break;
      }

      //down
      switch (wideCenter ? 1 : frameHorizontalType)
      {
         // The bottom corners are the top ones flipped vertically. The wide left corner is rotated
         // 180° instead, because its source image is the right-hand corner.
         case 14:
            frameHorizontal.setTransform(Sprite.TRANS_MIRROR_ROT180);
            frameHorizontal.setFrame(0);
            frameHorizontal.setPosition(x, getLowerCornerY(frameVerticalType));
            frameHorizontal.paint(graphics);
            break;
         case 1:
         case 22:
            frameHorizontal.setTransform(Sprite.TRANS_ROT180);
            frameHorizontal.setFrame(2);
            frameHorizontal.setPosition(x, getLowerCornerY(frameVerticalType));
            frameHorizontal.paint(graphics);
            break;
         default:
            break;
      }

      wide = getFrameHorizontalWide(frameHorizontalType);
      // The bottom strip is the middle segment flipped vertically, placed just below the side
      // stack.
      frameHorizontal.setTransform(Sprite.TRANS_MIRROR_ROT180);
      frameHorizontal.setFrame(1);
      for (int i = 0; i < wide; i++)
      {
         frameHorizontal.setPosition(getHorizontalFrameX() + i * frameHorizontal.getWidth(), getLowerCornerY(frameVerticalType));
         frameHorizontal.paint(graphics);
      }

      wide = getFrameHorizontalWide(frameHorizontalType);
      frameHorizontal.setTransform(Sprite.TRANS_MIRROR_ROT180);
      frameHorizontal.setFrame(2);
      frameHorizontal.setPosition(getRightCornerX(wide), getLowerCornerY(frameVerticalType));
      frameHorizontal.paint(graphics);
   }

   // paper geometry
   private int getHorizontalFrameX()
   {
      return x + frameHorizontal.getWidth();
   }

   private int getVerticalFrameY()
   {
      return y + frameHorizontal.getHeight();
   }

   /**
    * Takes a segment count and returns the width of that row in pixels.
    */
   private int getHorizontalFrameWidth(int frameHorizontalType)
   {
      return frameHorizontalType * frameHorizontal.getWidth();
   }

   /**
    * The paper is the segment row minus one side piece on each side. For example, 20 segments of
    * 10 pixels with 6-pixel sides give 200 - 12 = 188.
    */
   private int getPaperWidth(int frameHorizontalType)
   {
      return getHorizontalFrameWidth(frameHorizontalType) - 2 * frameVertical1.getWidth();
   }

   /**
    * Height of the side stack for a vertical type; any other type gives 0.
    */
   private int getVerticalFrameHeight(int frameVerticalType)
   {
      int h = 0;
      switch (frameVerticalType)
      {
         case 4:
            h = 2 * frameVertical1.getHeight();
            break;
         case 3:
            h = frameVertical1.getHeight() + frameVertical2.getHeight();
            break;
         case 2:
            h = frameVertical1.getHeight();
            break;
         case 1:
            h = frameVertical2.getHeight();
            break;
         default:
            break;
      }
      return h;
   }

   /**
    * Takes a segment count and returns the x where the right corner piece begins.
    */
   private int getRightCornerX(int frameHorizontalType)
   {
      return getHorizontalFrameX() + getHorizontalFrameWidth(frameHorizontalType);
   }

   private int getLowerCornerY(int frameVerticalType)
   {
      return getVerticalFrameY() + getVerticalFrameHeight(frameVerticalType);
   }

   public final int getX()
   {
      return x;
   }

   public final int getY()
   {
      return y;
   }

   public final int getPaperX()
   {
      return getHorizontalFrameX() + frameVertical1.getWidth();
   }

   public final int getPaperY()
   {
      return getVerticalFrameY();
   }

   /**
    * Outer width including both corners; the wide variant uses the screen-fitted segment count.
    */
   public final int getWideFrameWidth()
   {
      return 2 * frameHorizontal.getWidth() + getHorizontalFrameWidth(getFrameHorizontalWide(22));
   }

   public final int getNarrowFrameWidth()
   {
      return 2 * frameHorizontal.getWidth() + getHorizontalFrameWidth(14);
   }

   public final int getWidePaperWidth()
   {
      return getPaperWidth(getFrameHorizontalWide(22));
   }

   public final int getNarrowPaperWidth()
   {
      return getPaperWidth(14);
   }

   /**
    * Outer heights add the top and bottom strips to the side stack; the paper heights below return
    * the stack alone.
    */
   public final int getMenuFrameHeight()
   {
      return 2 * frameHorizontal.getHeight() + getVerticalFrameHeight(4);
   }

   public final int getHighFrameHeight()
   {
      return 2 * frameHorizontal.getHeight() + getVerticalFrameHeight(3);
   }

   public final int getMediumFrameHeight()
   {
      return 2 * frameHorizontal.getHeight() + getVerticalFrameHeight(2);
   }

   public final int getLowFrameHeight()
   {
      return 2 * frameHorizontal.getHeight() + getVerticalFrameHeight(1);
   }

   public final int getMenuPaperHeight()
   {
      return getVerticalFrameHeight(4);
   }

   public final int getHighPaperHeight()
   {
      return getVerticalFrameHeight(3);
   }

   public final int getMediumPaperHeight()
   {
      return getVerticalFrameHeight(2);
   }

   public final int getLowPaperHeight()
   {
      return getVerticalFrameHeight(1);
   }

   /**
    * Thickness of the top strip, which is also the distance from y to the top of the paper.
    */
   public final int getVerticalPaperMargin()
   {
      return frameHorizontal.getHeight();
   }

   /**
    * Width of one side piece. The paper's left edge lies this far beyond the left end of the
    * segment row, which itself starts one segment width right of x.
    */
   public final int getHorizontalPaperMargin()
   {
      return frameVertical1.getWidth();
   }

   /**
    * Applies the shared menu look to a Container: the framework's scroll bar settings, and the
    * game's brown colour passed as both text colours.
    */
   public static void setContainerParams(Container container)
   {
      container.setAdjustableScrollBarParts();
      container.setScrollBarTrackStrokeStyle();
      container.setTextColors(GameLogic.GAME_BROWN_TEXT_COLOR, GameLogic.GAME_BROWN_TEXT_COLOR);
   }

   /**
    * 22 stands for the screen-fitted wide count; any other value is already a segment count.
    */
   private static int getFrameHorizontalWide(int frameHorizontalType)
   {
      return (frameHorizontalType == 22) ? frameHorizontalWide : frameHorizontalType;
   }

}
