/*
 * Base for shop items paid with gems, each keeping an unlocked flag and an active flag that are
 * stored together as one int in the storage slot the subclass picks through getRMSId. Every load
 * and save goes through the static GameLogic, so setGameLogic must be called before any of them.
 * buy checks and charges the shared gem balance held by SecretGems, logs the purchase with the
 * item's stats id, then unlocks, activates and saves the item.
 */
package com.lannolor.fantasydefense.shop.secret;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.wrapper.WrapperController;

public abstract class AbstractSecretItem {
   private static GameLogic gameLogic;
   private int price;
   private int statsId;
   private boolean active;
   private boolean unlocked;

   public static void setGameLogic(GameLogic logic) {
      gameLogic = logic;
   }

   public AbstractSecretItem(int priceInGems, int statsId) {
      this.price = priceInGems;
      this.statsId = statsId;
   }

   protected abstract int getRMSId();

   protected static void saveToRMS(int RMSId, int value) {
      gameLogic.getGData().save(value, RMSId);
   }

   protected static int loadFromRMS(int RMSId) {
      return gameLogic.getGData().loadAsInt(RMSId);
   }

   /**
    * Writes 0, which loadFromRMS reads back as locked and inactive.
    */
   public void saveDefaultToRMS() {
      saveToRMS(this.getRMSId(), 0);
   }

   // Stored as a binary number: bit 1 = active, bit 0 = unlocked
   protected final void saveUnlockWithActivateToRMS() {
      // For example, an active and unlocked item builds "011", saved as 3; an unlocked but
      // inactive item builds "001", saved as 1.
      saveToRMS(this.getRMSId(), Integer.parseInt("0" + (this.active ? 1 : 0) + (this.unlocked ? 1 : 0), 2));
   }

   public void loadFromRMS() {
      int valueWithActivateUnlockInfo = loadFromRMS(this.getRMSId());
      this.active = isTrueAtIndexByRMSValue(valueWithActivateUnlockInfo, 1);
      this.unlocked = isTrueAtIndexByRMSValue(valueWithActivateUnlockInfo, 0);
   }

   /**
    * Reads the bit at index, counted from the right of the binary text. A value with fewer digits
    * has 0 there, so 1 ("1") gives false for index 1.
    */
   private static boolean isTrueAtIndexByRMSValue(int rmsValue, int index) {
      String binaryString = Integer.toBinaryString(rmsValue);
      if (binaryString.length() <= index) {
         return false;
      } else {
         return binaryString.charAt(binaryString.length() - 1 - index) == '1';
      }
   }

   /**
    * An item already owned returns true without being charged. Otherwise the balance is checked
    * before anything is deducted, and a false result means nothing changed.
    */
   public boolean buy(int paidWithTokenId) {
      if (this.unlocked) {
         return true;
      } else if (SecretGems.isEnoughGems(this.price)) {
         this.reduceGems();
         this.buyWithUnlockAndActivate(paidWithTokenId);
         return true;
      } else {
         WrapperController.logNotEnoughTokens();
         return false;
      }
   }

   /**
    * Charges only while the item is locked, so an owned item is never charged again.
    */
   protected final void reduceGems() {
      if (!this.unlocked) {
         SecretGems.reduceGems(this.price);
      }

   }

   protected final boolean isEnoughGems() {
      return SecretGems.isEnoughGems(this.price);
   }

   protected final void buyWithUnlockAndActivate(int paidWithTokenId) {
      WrapperController.logBoughtItem(paidWithTokenId, this.statsId);
      this.unlockAndActivateToRMS();
   }

   /**
    * Sets both flags before saving, so the stored value is 3.
    */
   protected final void unlockAndActivateToRMS() {
      this.unlockAndActivate();
      this.saveUnlockWithActivateToRMS();
   }

   public final int getPrice() {
      return this.price;
   }

   public final void setPrice(int price) {
      this.price = price;
   }

   public final boolean isUnlocked() {
      return this.unlocked;
   }

   protected final void setUnlocked(boolean flag) {
      this.unlocked = false;
   }

   public final boolean isActive() {
      return this.active;
   }

   protected final void setActive(boolean wantedState) {
      this.active = false;
   }

   protected final void unlockAndActivate() {
      this.active = true;
      this.unlocked = true;
   }

   public final int getStatsId() {
      return this.statsId;
   }
}
