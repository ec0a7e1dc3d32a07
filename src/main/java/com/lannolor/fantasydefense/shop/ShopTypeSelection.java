/*
 * Shows a row of five shop-category icons, highlights the one under the cursor and sends the
 * chosen category to its own screen. loadSprites must run before setSpritesPositions and before
 * any drawing or selection call, because every other method uses the five sprites. disposeSprites
 * releases the images and nulls the sprite fields. The cursor index from getCurrRackItem picks, in
 * the same 0 to 4 order in each switch, the highlighted icon, the description and the next game
 * state.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameLogic;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ShopTypeSelection extends ShopSelection {
   private Sprite crystalIconSprite;
   private Sprite elixirIconSprite;
   private Sprite castleIconSprite;
   private Sprite unitIconSprite;
   private Sprite campaignIconSprite;

   public ShopTypeSelection() {
      super(5);
   }

   /**
    * The sprite ids loaded here must match the ids released in disposeSprites.
    */
   protected final void loadSprites() {
      this.castleIconSprite = GameLogic.loadSprite(36);
      this.unitIconSprite = GameLogic.loadSprite(40);
      this.campaignIconSprite = GameLogic.loadSprite(42);
      this.crystalIconSprite = GameLogic.loadSprite(51);
      this.elixirIconSprite = GameLogic.loadSprite(57);
   }

   protected final void setSpritesPositions() {
      // The row's total width counts the unit icon at four fifths of its width, (w << 2) / 5. For
      // example, five 20-pixel icons give 20 + 20 + 16 + 20 + 20 = 96.
      int midLineLength = this.campaignIconSprite.getWidth() + this.castleIconSprite.getWidth() + (this.unitIconSprite.getWidth() << 2) / 5 + this.crystalIconSprite.getWidth() + this.elixirIconSprite.getWidth();
      // Centres that length on screen: with a 240-pixel width, (240 - 96) / 2 = 72 becomes the
      // crystal icon's x.
      int midLineStartPosition = (MainLogic.width - midLineLength) / 2;
      this.crystalIconSprite.setPosition(midLineStartPosition, this.getRackItemY(this.crystalIconSprite));
      // Each icon's x comes from getRackItemX of the icon before it, so these calls must stay in
      // this order: crystal, elixir, castle, unit, campaign.
      this.elixirIconSprite.setPosition(this.getRackItemX(this.crystalIconSprite, 0), this.getRackItemY(this.elixirIconSprite));
      this.castleIconSprite.setPosition(this.getRackItemX(this.elixirIconSprite, 0), this.getRackItemY(this.castleIconSprite));
      this.unitIconSprite.setPosition(this.getRackItemX(this.castleIconSprite, 0), this.getRackItemY(this.unitIconSprite));
      // The campaign icon is pulled left by a fifth of its own width.
      this.campaignIconSprite.setPosition(this.getRackItemX(this.unitIconSprite, 0) - this.campaignIconSprite.getWidth() / 5, this.getRackItemY(this.campaignIconSprite));
   }

   /**
    * Releases the same image ids that loadSprites loaded. Afterwards the sprite fields are null,
    * so drawing or selection calls need loadSprites to run again first.
    */
   public final void disposeSprites() {
      MainLogic.disposeImage(57);
      MainLogic.disposeImage(51);
      MainLogic.disposeImage(42);
      MainLogic.disposeImage(40);
      MainLogic.disposeImage(36);
      this.castleIconSprite = null;
      this.unitIconSprite = null;
      this.campaignIconSprite = null;
      this.crystalIconSprite = null;
      this.elixirIconSprite = null;
   }

   protected final void drawShopItems(Graphics g) {
      this.crystalIconSprite.paint(g);
      this.elixirIconSprite.paint(g);
      this.castleIconSprite.paint(g);
      this.unitIconSprite.paint(g);
      this.campaignIconSprite.paint(g);
   }

   protected final void drawShopItemDesc(Graphics g) {
   }

   protected final void drawSelectionMark() {
      // Clearing every icon to frame 0 first leaves only the current icon on frame 1. An index
      // outside 0 to 4 leaves no icon highlighted.
      this.resetSelection();
      switch (this.getCurrRackItem()) {
         case 0:
            this.crystalIconSprite.setFrame(1);
            break;
         case 1:
            this.elixirIconSprite.setFrame(1);
            break;
         case 2:
            this.castleIconSprite.setFrame(1);
            break;
         case 3:
            this.unitIconSprite.setFrame(1);
            break;
         case 4:
            this.campaignIconSprite.setFrame(1);
      }

   }

   protected final void drawBottomIcons(Graphics g) {
   }

   protected final void resetSelection() {
      this.crystalIconSprite.setFrame(0);
      this.elixirIconSprite.setFrame(0);
      this.castleIconSprite.setFrame(0);
      this.unitIconSprite.setFrame(0);
      this.campaignIconSprite.setFrame(0);
   }

   protected final void onEnterKeyPressed() {
      // Slot 0 opens the gem shop directly. The other slots move to state 17 with the same menu id
      // that setSelectionDesc uses for that slot's title.
      switch (this.getCurrRackItem()) {
         case 0:
            this.goToShopGems();
            break;
         case 1:
            GameLogic.changeState(17, 241, 1, false);
            break;
         case 2:
            GameLogic.changeState(17, 243, 1, false);
            break;
         case 3:
            GameLogic.changeState(17, 240, 1, false);
            break;
         case 4:
            GameLogic.changeState(17, 239, 1, false);
      }

   }

   protected final void onBackKeyPressed() {
      GameLogic.changeState(17, 204, 2, false);
   }

   /**
    * Pairs each slot's description text with the title of the menu that onEnterKeyPressed opens
    * for it. Slot 0 takes its title from menu 242.
    */
   protected final void setSelectionDesc() {
      switch (this.getCurrRackItem()) {
         case 0:
            this.setDescTextWithTitle(MainLogic.strings[129], gameLogic.getNameMenu(242));
            break;
         case 1:
            this.setDescTextWithTitle(MainLogic.strings[128], gameLogic.getNameMenu(241));
            break;
         case 2:
            this.setDescTextWithTitle(MainLogic.strings[130], gameLogic.getNameMenu(243));
            break;
         case 3:
            this.setDescTextWithTitle(MainLogic.strings[127], gameLogic.getNameMenu(240));
            break;
         case 4:
            this.setDescTextWithTitle(MainLogic.strings[126], gameLogic.getNameMenu(239));
      }

   }
}
