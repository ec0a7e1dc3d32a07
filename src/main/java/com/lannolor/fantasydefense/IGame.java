/*
 * Declares what a game object must provide: setup from mode, level and difficulty, per-step logic,
 * drawing, pausing, finish and quick-menu queries, saving to a slot, and key handling.
 */
package com.lannolor.fantasydefense;

import javax.microedition.lcdui.Graphics;

public abstract interface IGame
{
   public abstract void init(int mode, int level, int difficulty);

   public abstract void think();

   public abstract void draw(Graphics graphics);

   public abstract void pauseGame(boolean paused);

   public abstract boolean isLevelFinished();

   public abstract boolean canDisplayQuickMenu();

   public abstract void save(int slot);

   public abstract void handleKey(int keyCode, int state);

}
