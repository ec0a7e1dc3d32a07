/*
 * Defence units sold for a fixed 80 gems, since the constructor takes no price, with unit types 0
 * to 2 stored in slots 28 to 30. They use the inherited buy and have no exclusive group.
 */
package com.lannolor.fantasydefense.shop.secret;

public final class SecretDefenceUnit extends AbstractSecretItem {
   private int airInjury;
   private int groundInjury;
   private int range;
   private int attackSpeed;
   private int specialSkill;
   private int defenceUnitType;

   public SecretDefenceUnit(int unitType, int groundInjury, int airInjury, int range, int speed, int specialSkill, int statsItemId) {
      super(80, statsItemId);
      this.defenceUnitType = unitType;
      this.groundInjury = groundInjury;
      this.airInjury = airInjury;
      this.range = range;
      this.attackSpeed = speed;
      this.specialSkill = specialSkill;
   }

   protected final int getRMSId() {
      switch (this.defenceUnitType) {
         case 0:
            return 28;
         case 1:
            return 29;
         case 2:
            return 30;
         default:
            return -1;
      }
   }

   public final int getAirInjury() {
      return this.airInjury;
   }

   public final int getAttackSpeed() {
      return this.attackSpeed;
   }

   public final int getGroundInjury() {
      return this.groundInjury;
   }

   public final int getRange() {
      return this.range;
   }

   public final int getSpecialSkill() {
      return this.specialSkill;
   }

   /**
    * Unlocks and saves without charging gems or logging a purchase.
    */
   public final void unlockDefenceUnit() {
      this.unlockAndActivateToRMS();
   }

   /**
    * Stores 0, the locked and inactive value.
    */
   public final void lockDefenceUnit() {
      this.setActive(false);
      this.setUnlocked(false);
      this.saveDefaultToRMS();
   }
}
