/*
 * Turns digit keys into debug commands that grant gems and money, lock or unlock shop items, end
 * battles, set the daily reward and capture map castles. keyPressed first watches for an unlock
 * sequence while the game sub-state is 35; once it is seen, '#' starts recording digits into a
 * shared buffer and '*' runs the recorded command, dispatching on its first digit. The buffer is
 * reused by both phases, and draw shows its contents while a command is being typed. The shop item
 * arrays are fetched once when the singleton is built, so SecretItemsManager must be usable before
 * the first getInstance call, and setDailyReward and setWorldMap must be called before commands 7
 * and 9 run.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;
import com.lannolor.fantasydefense.shop.secret.SecretDefenceUnit;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Cheat {
    private static Cheat cheat;
    private StringBuffer buffer;
    /**
     * True only between a '#' and the following '*'; digits are recorded only while it is set.
     */
    private boolean cheating;
    /**
     * Once set it is never cleared here, so cheat mode lasts for the life of the singleton.
     */
    private boolean cheatModeEnabled;
    private WorldMap worldMap;
    private DailyReward dailyReward;
    private SecretElixir[] elixirs;
    private SecretCastleDefender[] catapults;
    private SecretCastleDefender[] dragons;
    private SecretCastleDefender[] gates;
    private SecretDefenceUnit[] defenceUnits;
    /**
     * Amount queued by command 1; -1 means nothing is pending, and no typed command can produce -1
     * because only digits are recorded.
     */
    private int moneyAmountToGrant;

    /**
     * Creates the instance lazily on first call, which is also when the item arrays are read.
     */
    public static Cheat getInstance()
    {
        if (cheat == null)
        {
            cheat = new Cheat();
        }
        return cheat;
    }

    /**
     * Keeps the arrays handed out by SecretItemsManager, so the lock and unlock calls act on the
     * objects that manager returned at this moment.
     */
    private Cheat()
    {
        cheating = false;
        cheatModeEnabled = false;
        buffer = new StringBuffer();
        elixirs = SecretItemsManager.getInstance().getElixirs();
        catapults = SecretItemsManager.getInstance().getCatapults();
        dragons = SecretItemsManager.getInstance().getDragons();
        gates = SecretItemsManager.getInstance().getGates();
        defenceUnits = SecretItemsManager.getInstance().getDefenceUnits();
        moneyAmountToGrant = -1;
    }

    /**
     * Needed before command 7, which calls setReward on this object.
     */
    public final void setDailyReward(DailyReward dailyReward)
    {
        this.dailyReward = dailyReward;
    }

    /**
     * Needed before command 9, which unlocks and gains castles through this object.
     */
    public final void setWorldMap(WorldMap worldMap)
    {
        this.worldMap = worldMap;
    }

    /**
     * Runs in two modes: before cheat mode, digits pile up in the buffer while sub-state 35 is
     * active; afterwards, '#' clears and opens a command, digits append, and '*' closes and
     * executes it.
     */
    public final void keyPressed(int keyCode)
    {
        if (cheatModeEnabled)
        {
            switch (keyCode)
            {
                // '*' executes the typed command; its first digit selects the cheat
                case Canvas.KEY_STAR:
                    // A '*' without a preceding '#' is ignored; with one, recording stops even
                    // when the command is empty or has an unknown first digit such as 6 or 8.
                    if (cheating == true)
                    {
                        cheating = false;

                        String command = buffer.toString();
                        if (!command.equals(""))
                        {
                            int amountToAdd;

                            if (command.startsWith("0"))
                            {
                                // The whole string, leading zero included, is parsed, so "0500"
                                // sets 500 gems; a number beyond int range makes parseInt throw
                                // NumberFormatException, which is not caught here.
                                SecretGems.setGemsAmount(Integer.parseInt(command));
                            }
                            else if (command.startsWith("1") && command.length() > 1)
                            {
                                // Digits after the 1 are the amount, e.g. "1250" queues 250.
                                amountToAdd = Integer.parseInt(command.substring(1));
                                moneyAmountToGrant = amountToAdd;

                                // In game state 18 the amount is applied at once; otherwise it
                                // waits until grantMoney is called.
                                if (MainLogic.getGameState() == 18)
                                {
                                    grantMoney();
                                }
                            }
                            else if (command.startsWith("2"))
                            {
                                // Only "2" unlocks and only "20" locks, covering elixir indices 0,
                                // 2, 4, 6, 8, 9, 10 and 11; any other suffix such as "21" does
                                // nothing.
                                if (command.length() == 1)
                                {
                                    unlockElixir(0);
                                    unlockElixir(6);
                                    unlockElixir(2);
                                    unlockElixir(4);
                                    unlockElixir(9);
                                    unlockElixir(8);
                                    unlockElixir(10);
                                    unlockElixir(11);
                                }
                                else if (command.substring(1).equals("0"))
                                {
                                    lockElixir(0);
                                    lockElixir(6);
                                    lockElixir(2);
                                    lockElixir(4);
                                    lockElixir(9);
                                    lockElixir(8);
                                    lockElixir(10);
                                    lockElixir(11);
                                }
                            }
                            else if (command.startsWith("3"))
                            {
                                if (command.length() == 1)
                                {
                                    // Same pattern as command 2: "3" unlocks and "30" locks
                                    // indices 0 to 2 of each of the three defender arrays.
                                    catapults[1].unlockDefender();
                                    catapults[0].unlockDefender();
                                    catapults[2].unlockDefender();

                                    dragons[1].unlockDefender();
                                    dragons[0].unlockDefender();
                                    dragons[2].unlockDefender();

                                    gates[0].unlockDefender();
                                    gates[1].unlockDefender();
                                    gates[2].unlockDefender();
                                }
                                else if (command.substring(1).equals("0"))
                                {
                                    catapults[0].lockDefender();
                                    catapults[1].lockDefender();
                                    catapults[2].lockDefender();

                                    dragons[1].lockDefender();
                                    dragons[0].lockDefender();
                                    dragons[2].lockDefender();

                                    gates[0].lockDefender();
                                    gates[1].lockDefender();
                                    gates[2].lockDefender();
                                }
                            }
                            else if (command.startsWith("4"))
                            {
                                if (command.length() == 1)
                                {
                                    // "4" unlocks and "40" locks the first three defence units.
                                    defenceUnits[0].unlockDefenceUnit();
                                    defenceUnits[1].unlockDefenceUnit();
                                    defenceUnits[2].unlockDefenceUnit();
                                }
                                else if (command.substring(1).equals("0"))
                                {
                                    defenceUnits[0].lockDefenceUnit();
                                    defenceUnits[1].lockDefenceUnit();
                                    defenceUnits[2].lockDefenceUnit();
                                }
                            }
                            else if (command.startsWith("5"))
                            {
                                if (command.length() == 1)
                                {
                                    // "5" forces a win on the current waves, while "50" drops the
                                    // castle's hit points to 0.
                                    GameTemplate.enemyWaves.forceWin();
                                }
                                else if (command.substring(1).equals("0"))
                                {
                                    GameTemplate.myCastle._castleHp = 0;
                                }
                            }
                            else if (command.startsWith("7") && command.length() > 1)
                            {
                                // The digits after 7 choose the reward: "71" gives setReward(7),
                                // and any other value n gives n - 1, e.g. "73" gives setReward(2).
                                amountToAdd = Integer.parseInt(command.substring(1));
                                if (amountToAdd == 1)
                                {
                                    dailyReward.setReward(7);
                                }
                                else
                                {
                                    dailyReward.setReward(amountToAdd - 1);
                                }
                            }
                            else if (command.startsWith("9") && command.length() > 1)
                            {
                                // The second character is the one-based world digit, so "92"
                                // yields worldId 1.
                                int worldId = Integer.parseInt(command.substring(1, 2)) - 1;
                                // Used when the command has no third digit, or has more than three
                                // characters.
                                int gainLevel = 1;

                                // optional third digit picks the gain level in reverse order
                                if (command.length() == 3)
                                {
                                    gainLevel = Integer.parseInt(command.substring(2));
                                    // The third digit maps 1 to 3 and 3 to 1, leaves 2 as is, and
                                    // passes any other digit through unchanged.
                                    if (gainLevel == 1)
                                    {
                                        gainLevel = 3;
                                    }
                                    else if (gainLevel == 2)
                                    {
                                        gainLevel = 2;
                                    }
                                    else if (gainLevel == 3)
                                    {
                                        gainLevel = 1;
                                    }
                                }

                                // Castle ids are grouped seven per world but only the first six
                                // are touched, e.g. worldId 1 covers ids 7 to 12 and leaves 13
                                // alone.
                                for (int i = 0; i < 6; ++i)
                                {
                                    int castleId = i + worldId * 7;
                                    worldMap.unlockCastle(castleId);
                                    worldMap.gainCastle(castleId, gainLevel);
                                }
                            }
                        }
                    }
                    break;

                // '#' starts typing a new command
                case Canvas.KEY_POUND:
                    // A second '#' while a command is open is ignored, so it does not wipe digits
                    // already typed.
                    if (cheating == false)
                    {
                        cheating = true;
                        // Clearing here also drops whatever was left from the unlock sequence or a
                        // previous command.
                        buffer.delete(0, buffer.length());
                    }
                    break;

                case Canvas.KEY_NUM0:
                    if (cheating == true)
                    {
                        buffer.append("0");
                    }
                    break;

                case Canvas.KEY_NUM1:
                    if (cheating == true)
                    {
                        buffer.append("1");
                    }
                    break;

                case Canvas.KEY_NUM2:
                    if (cheating == true)
                    {
                        buffer.append("2");
                    }
                    break;

                case Canvas.KEY_NUM3:
                    if (cheating == true)
                    {
                        buffer.append("3");
                    }
                    break;

                case Canvas.KEY_NUM4:
                    if (cheating == true)
                    {
                        buffer.append("4");
                    }
                    break;

                case Canvas.KEY_NUM5:
                    if (cheating == true)
                    {
                        buffer.append("5");
                    }
                    break;

                case Canvas.KEY_NUM6:
                    if (cheating == true)
                    {
                        buffer.append("6");
                    }
                    break;

                case Canvas.KEY_NUM7:
                    if (cheating == true)
                    {
                        buffer.append("7");
                    }
                    break;

                case Canvas.KEY_NUM8:
                    if (cheating == true)
                    {
                        buffer.append("8");
                    }
                    break;

                case Canvas.KEY_NUM9:
                    if (cheating == true)
                    {
                        buffer.append("9");
                    }
                    break;
            }
        }
        else
        {
            // Outside sub-state 35 digits are not recorded, but the buffer is not cleared, so
            // digits typed earlier still count toward the sequence.
            if (MainLogic.getGameSubState() == 35)
            {
                switch (keyCode)
                {
                    case Canvas.KEY_NUM0:
                        buffer.append("0");
                        break;
                    case Canvas.KEY_NUM1:
                        buffer.append("1");
                        break;
                    case Canvas.KEY_NUM2:
                        buffer.append("2");
                        break;
                    case Canvas.KEY_NUM3:
                        buffer.append("3");
                        break;
                    case Canvas.KEY_NUM4:
                        buffer.append("4");
                        break;
                    case Canvas.KEY_NUM5:
                        buffer.append("5");
                        break;
                    case Canvas.KEY_NUM6:
                        buffer.append("6");
                        break;
                    case Canvas.KEY_NUM7:
                        buffer.append("7");
                        break;
                    case Canvas.KEY_NUM8:
                        buffer.append("8");
                        break;
                    case Canvas.KEY_NUM9:
                        buffer.append("9");
                        break;
                }

                // typing 8776 enables cheat mode
                if (buffer.toString().endsWith("8776"))
                {
                    // Because the check uses endsWith, any digits typed before the sequence are
                    // harmless; the buffer is then emptied so those four digits do not become part
                    // of the first command.
                    cheatModeEnabled = true;
                    buffer.delete(0, buffer.length());
                }
            }
        }
    }

    /**
     * Reports whether a command is currently being typed, i.e. after '#' and before '*'.
     */
    public final boolean isCheating()
    {
        return cheating;
    }

    /**
     * Draws nothing unless a command is open, and then shows the digits typed so far in the
     * top-left corner.
     */
    public final void draw(Graphics g)
    {
        if (cheating)
        {
            // MIDP setColor ignores the top byte, so this draws in black.
            g.setColor(0xFF000000);

            g.drawString("CHEAT MODE: " + buffer.toString(), 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void unlockElixir(int elixirId)
    {
        // Unlocking only calls grantElixirAsReward, while locking makes a second call to save
        // defaults.
        elixirs[elixirId].grantElixirAsReward();
    }

    private void lockElixir(int elixirId)
    {
        // Deactivation runs first, then saveDefaultToRMS writes the default state to the record
        // store.
        elixirs[elixirId].lockAndDeactivate();
        elixirs[elixirId].saveDefaultToRMS();
    }

    /**
     * Meant to be called again once the game reaches the right state, so that an amount queued by
     * command 1 gets applied.
     */
    public final void grantMoney()
    {
        if (moneyAmountToGrant != -1)
        {
            GameTemplate.setMoneyAmount(moneyAmountToGrant);
            // Resetting to -1 makes sure a queued amount is applied only once, even if this is
            // called repeatedly.
            moneyAmountToGrant = -1;
        }
    }
}
