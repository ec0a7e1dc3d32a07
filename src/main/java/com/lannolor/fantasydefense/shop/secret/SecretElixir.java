/*
 * Elixirs bought with gems or granted as rewards, each optionally paired with one exclusive elixir
 * that is locked out when this one is obtained. A successful purchase also asks SecretItemsManager
 * to recompute elixir prices; a reward grant does not. Effects are kept as an array, and the
 * single-effect constructor wraps its value in a one-element array.
 */
package com.lannolor.fantasydefense.shop.secret;

import com.lannolor.wrapper.WrapperController;

public final class SecretElixir extends AbstractSecretItem {
   private int elixirType;
   private int power;
   private int[] elixirEffects;
   private SecretElixir exclusiveElixir;

   public SecretElixir(int priceInGems, int elixirType, int elixirEffect, int power, int statsItemId) {
      super(priceInGems, statsItemId);
      this.construct(elixirType, power);
      this.elixirEffects = new int[]{elixirEffect};
   }

   public SecretElixir(int priceInGems, int elixirType, int[] elixirEffects, int power, int statsItemId) {
      super(priceInGems, statsItemId);
      this.construct(elixirType, power);
      this.elixirEffects = elixirEffects;
   }

   private void construct(int elixirType, int power) {
      this.elixirType = elixirType;
      this.power = power;
   }

   public final void setExclusiveElixir(SecretElixir elixir) {
      this.exclusiveElixir = elixir;
   }

   /**
    * Types 0 to 11 map to slots 31 to 42, that is, the type plus 31; any other type gives -1.
    */
   protected final int getRMSId() {
      switch (this.elixirType) {
         case 0:
            return 31;
         case 1:
            return 32;
         case 2:
            return 33;
         case 3:
            return 34;
         case 4:
            return 35;
         case 5:
            return 36;
         case 6:
            return 37;
         case 7:
            return 38;
         case 8:
            return 39;
         case 9:
            return 40;
         case 10:
            return 41;
         case 11:
            return 42;
         default:
            return -1;
      }
   }

   public final int getPower() {
      return this.power;
   }

   public final int[] getElixirEffects() {
      return this.elixirEffects;
   }

   public final SecretElixir getExclusiveElixir() {
      return this.exclusiveElixir;
   }

   /**
    * Changes the flags in memory only; nothing is saved.
    */
   public final void lockAndDeactivate() {
      this.setActive(false);
      this.setUnlocked(false);
   }

   /**
    * The partner is locked and saved as 0 after this elixir is saved, so the partner loses
    * ownership without any refund.
    */
   public final void grantElixirAsReward() {
      this.unlockAndActivate();
      this.saveUnlockWithActivateToRMS();
      if (this.exclusiveElixir != null) {
         this.exclusiveElixir.setActive(false);
         this.exclusiveElixir.setUnlocked(false);
         this.exclusiveElixir.saveUnlockWithActivateToRMS();
      }

   }

   /**
    * An owned elixir returns true with no change. Only the elixir referenced here is locked out,
    * so a pairing works both ways only if each side calls setExclusiveElixir.
    */
   public final boolean buy(int paidWithTokenId) {
      if (this.isUnlocked()) {
         return true;
      } else if (this.isEnoughGems()) {
         this.reduceGems();
         this.buyWithUnlockAndActivate(paidWithTokenId);
         if (this.exclusiveElixir != null) {
            this.exclusiveElixir.setActive(false);
            this.exclusiveElixir.setUnlocked(false);
            this.exclusiveElixir.saveUnlockWithActivateToRMS();
         }

         SecretItemsManager.getInstance().updateElixirPrices();
         return true;
      } else {
         WrapperController.logNotEnoughTokens();
         return false;
      }
   }
}
