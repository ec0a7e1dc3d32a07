/*
 * Castle defenders bought with gems. Owning one lets the player switch it on and off, and
 * switching it on deactivates every defender in its exclusive group. The group array from
 * setExclusiveCastleDefenders must be set before buy or unlockDefender turns the item on, since
 * deactivateOtherDefenders walks that array. Deactivated group members keep their unlocked flag,
 * so they stay owned.
 */
package com.lannolor.fantasydefense.shop.secret;

import com.lannolor.wrapper.WrapperController;

public final class SecretCastleDefender extends AbstractSecretItem {
   private SecretCastleDefender[] exclusiveCastleDefenders;
   private int defenderType;
   private int defender;
   private int power;
   private int specialSkill;

   public SecretCastleDefender(int priceInGems, int defenderType, int defender, int power, int specialSkill, int statsItemId) {
      super(priceInGems, statsItemId);
      this.defenderType = defenderType;
      this.defender = defender;
      this.power = power;
      this.specialSkill = specialSkill;
   }

   public final void setExclusiveCastleDefenders(SecretCastleDefender[] defenders) {
      this.exclusiveCastleDefenders = defenders;
   }

   /**
    * Three types of three defenders map to slots 19 to 27: type 0 to 19-21, type 2 to 22-24 and
    * type 1 to 25-27. Any other combination gives -1.
    */
   protected final int getRMSId() {
      switch (this.defenderType) {
         case 0:
            switch (this.defender) {
               case 0:
                  return 19;
               case 1:
                  return 20;
               case 2:
                  return 21;
               default:
                  return -1;
            }
         case 1:
            switch (this.defender) {
               case 0:
                  return 25;
               case 1:
                  return 26;
               case 2:
                  return 27;
               default:
                  return -1;
            }
         case 2:
            switch (this.defender) {
               case 0:
                  return 22;
               case 1:
                  return 23;
               case 2:
                  return 24;
               default:
                  return -1;
            }
         default:
            return -1;
      }
   }

   public final int getPower() {
      return this.power;
   }

   public final int getSpecialSkill() {
      return this.specialSkill;
   }

   /**
    * For an owned defender, buy toggles it: an active one becomes inactive and is saved, and an
    * inactive one becomes active and its group is switched off. Both branches return true without
    * charging.
    */
   public final boolean buy(int paidWithTokenId) {
      if (this.isUnlocked()) {
         if (this.isActive()) {
            this.setActive(false);
            this.saveUnlockWithActivateToRMS();
         } else {
            this.unlockAndActivateToRMS();
            this.deactivateOtherDefenders();
         }

         return true;
      } else if (this.isEnoughGems()) {
         this.reduceGems();
         this.buyWithUnlockAndActivate(paidWithTokenId);
         this.deactivateOtherDefenders();

         return true;
      } else {
         WrapperController.logNotEnoughTokens();
         return false;
      }
   }

   public final void unlockDefender() {
      this.unlockAndActivateToRMS();
      this.deactivateOtherDefenders();

   }

   /**
    * Clears the flags in memory and stores 0, the locked and inactive value.
    */
   public final void lockDefender() {
      this.setActive(false);
      this.setUnlocked(false);
      this.saveDefaultToRMS();
   }

   /**
    * Each member is saved right away; for example, an owned active member goes from stored 3 to 1.
    */
   private void deactivateOtherDefenders() {
      for(int i = 0; i < this.exclusiveCastleDefenders.length; ++i) {
         this.exclusiveCastleDefenders[i].setActive(false);
         this.exclusiveCastleDefenders[i].saveUnlockWithActivateToRMS();
      }

   }

   /**
    * Only an owned, active defender is switched off and saved; in any other case nothing is
    * written.
    */
   public final void uninstallItem() {
      if (this.isUnlocked() && this.isActive()) {
         this.setActive(false);
         this.saveUnlockWithActivateToRMS();
      }

   }
}
