/*
 * Gem packs plus the shared gem balance. The static total, stored in slot 16, is the balance every
 * other item checks and spends, and each change to it is saved at once.
 */
package com.lannolor.fantasydefense.shop.secret;

public final class SecretGems extends AbstractSecretItem {
   private int gems;
   private static int totalGems;
   private static boolean gemsBoughtAtLeastOnce;

   public static int getTotalGems() {
      return totalGems;
   }

   public SecretGems(int gemsAmount, int statsPaymentId) {
      super(0, statsPaymentId);
      this.gems = gemsAmount;
   }

   protected final int getRMSId() {
      return 16;
   }

   public final int getGems() {
      return this.gems;
   }

   /**
    * Does not check the balance; callers check isEnoughGems first.
    */
   public static void reduceGems(int priceInGems) {
      totalGems -= priceInGems;
      saveGems();
   }

   public static boolean isEnoughGems(int priceInGems) {
      return totalGems >= priceInGems;
   }

   private static void saveGems() {
      saveToRMS(16, totalGems);
   }

   /**
    * Seeds the balance slot with a starting 10 gems instead of the packed flags the base class
    * writes.
    */
   public final void saveDefaultToRMS() {
      saveToRMS(16, 10);
   }

   /**
    * Adds this pack's gems and always returns true. The flag in slot 58 is written only once, on
    * the first purchase while it is still false.
    */
   public final boolean buy(int paidWithTokenId) {
      totalGems += this.gems;
      saveGems();
      if (!gemsBoughtAtLeastOnce) {
         gemsBoughtAtLeastOnce = true;
         saveToRMS(58, gemsBoughtAtLeastOnce ? 1 : 0);
      }

      return true;
   }

   public static void grantGemsAsReward(int earnedGems) {
      totalGems += earnedGems;
      saveGems();
   }

   public static void setGemsAmount(int amount) {
      totalGems = amount;
      saveGems();
   }

   /**
    * Reads the raw balance rather than unpacking flags.
    */
   public final void loadFromRMS() {
      totalGems = loadFromRMS(16);
   }

   public static void loadGemsBoughtAtLeastOnceFromRMS() {
      gemsBoughtAtLeastOnce = loadFromRMS(58) == 1;
   }

   public static boolean isGemsBoughtAtLeastOnce() {
      return gemsBoughtAtLeastOnce;
   }
}
