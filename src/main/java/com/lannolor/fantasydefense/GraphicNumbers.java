/*
 * Draws numbers and short strings using a bitmap-font sprite whose frames 0–9 are digits and
 * frames 10–12 are '+', '%' and ':'. Every glyph has the sprite's fixed width, so a text's width
 * is its character count times that width. Graphics anchor flags choose the horizontal and
 * vertical alignment around (x, y).
 */
package com.lannolor.fantasydefense;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicNumbers
{
   public Sprite numbersSprite;

   public GraphicNumbers()
   {
      numbersSprite = GameLogic.loadSprite(223);
   }

   /**
    * Counts the decimal digits of the value's magnitude. The do-while gives 0 one digit; 305 gives
    * three.
    */
   public final int getWidth(int value)
   {
      int digits = 0;
      value = Math.abs(value);
      do
      {
         value /= 10;
         digits++;
      }
      while (value > 0 || (digits == 0));
      return numbersSprite.getWidth() * digits;
   }

   /**
    * Any character other than '+', '%' or ':' must be a decimal digit, otherwise Integer.parseInt
    * throws. The LEFT (default) anchor puts the first glyph at x, RIGHT ends the last glyph at x,
    * and HCENTER centres the string on x.
    */
   public final void drawNumber(Graphics graphics, String value, int x, int y, int anchor)
   {
      int width, height;

      width = value.length() * numbersSprite.getWidth();
      if ((anchor & Graphics.HCENTER) != 0)
         width = -width / 2;
      else if ((anchor & Graphics.RIGHT) != 0)
         width = -numbersSprite.getWidth();
      else
         width = (value.length() - 1) * numbersSprite.getWidth();
      height = 0;
      if ((anchor & Graphics.VCENTER) != 0)
         height = -numbersSprite.getHeight() / 2;
      else if ((anchor & Graphics.BOTTOM) != 0)
         height = -numbersSprite.getHeight();
      for (int i = 0; i < value.length(); i++)
      {
         if (value.charAt(i) == '+')
            numbersSprite.setFrame(10);
         else if (value.charAt(i) == '%')
            numbersSprite.setFrame(11);
         else if (value.charAt(i) == ':')
            numbersSprite.setFrame(12);
         else
            numbersSprite.setFrame(Integer.parseInt(String.valueOf(value.charAt(i))));
         if ((anchor & Graphics.HCENTER) != 0)
         {
            numbersSprite.setPosition(x + i * numbersSprite.getWidth() + width, y + height);
            numbersSprite.paint(graphics);
         }
         else
         {
            numbersSprite.setPosition(x + i * numbersSprite.getWidth() - (value.length() - 1) * numbersSprite.getWidth() + width, y + height);
            numbersSprite.paint(graphics);
         }
      }
   }

   /**
    * The sign is dropped, so -42 draws as 42. Digits are painted from the least significant one
    * leftwards, and num2 shifts the whole run. With 8-pixel glyphs and 3 digits, LEFT puts the
    * first digit at x, HCENTER spans x-12 to x+12, and RIGHT ends at x.
    */
   public final void drawNumber(Graphics graphics, int value, int x, int y, int anchor)
   {
      int num, num2, num3;

      value = Math.abs(value);
      num = value;
      num3 = 0;
      do
      {
         num /= 10;
         num3++;
      }
      while (num > 0 || (num3 == 0));
      num3--;
      num2 = num3 * numbersSprite.getWidth();
      if ((anchor & Graphics.HCENTER) != 0)
         num2 = num2 / 2 - numbersSprite.getWidth() / 2;
      else if ((anchor & Graphics.RIGHT) != 0)
         num2 = -numbersSprite.getWidth();
      num3 = 0;
      if ((anchor & Graphics.VCENTER) != 0)
         num3 = -numbersSprite.getHeight() / 2;
      else if ((anchor & Graphics.BOTTOM) != 0)
         num3 = -numbersSprite.getHeight();
      for (int i = 0; value > 0 || (i == 0); value /= 10, i++)
      {
         numbersSprite.setFrame(value % 10);
         numbersSprite.setPosition(x - i * numbersSprite.getWidth() + num2, y + num3);
         numbersSprite.paint(graphics);
      }

   }

}
