/*
 * Campaign items obtained with gems or as a reward; number 0 and number 1 pick storage slots 17
 * and 18.
 */
package com.lannolor.fantasydefense.shop.secret;

public final class SecretCampaign extends AbstractSecretItem {
   private int number;

   public SecretCampaign(int priceInGems, int number, int statsItemId) {
      super(priceInGems, statsItemId);
      this.number = number;
   }

   protected final int getRMSId() {
      switch (this.number) {
         case 0:
            return 17;
         case 1:
            return 18;
         default:
            return -1;
      }
   }

   /**
    * Unlocks and saves without charging gems or logging a purchase.
    */
   public final void grantCampaignAsReward() {
      this.unlockAndActivate();
      this.saveUnlockWithActivateToRMS();
   }
}
