package com.lannolor.fantasydefense;

import com.lannolor.agave.MainScreen;
import com.lannolor.fantasydefense.menu.Nick;

import javax.microedition.lcdui.Display;

public class Main extends com.lannolor.agave.Main
{

   private GameLogic gm;

   protected final void initialize()
   {
      Nick.display = Display.getDisplay(this);
      String s;
      if ((s = getAppProperty("MIDlet-Version")) != null)
         GameLogic.version = s;
      if ((s = getAppProperty("Sound-Volume-Percentage")) != null)
      {
         try
         {
            int percent = Integer.parseInt(s.toLowerCase());
            if (percent <= 10)
               percent = 10;
            else if (percent >= 90)
               percent = 90;
            GameLogic.defaultVolume = percent;
         }
         catch (Exception e)
         {
            GameLogic.defaultVolume = 50;
            e.printStackTrace();
         }
      }
      else
         GameLogic.defaultVolume = 50;
      if ((s = getAppProperty("Vibration")) != null)
      {
         if (s.toLowerCase().compareTo("on") == 0);
         else if (s.equals("1"));
      }

      setImageType(1);
      gm = new GameLogic();

      try
      {
         initApp$6b26e1d6(this.gm);
         setKeyBack$1385ff();
         setKeyClear$1385ff();
         setMaxFps$13462e();
         useLandscapeMode$1385ff();
         useTouchScreen$1385ff();
         useExtendedKeyboard$1385ff();
         useCommands$1385ff();
         useServiceRepaints$1385ff();
         useManualInterrupts$25db0a5();
         useBackBuffer$1385ff();

         MainScreen.KEY_REPEAT_TIME_FIRST = 400;
         MainScreen.KEY_REPEAT_TIME_NORMAL = 100;
      }
      catch (ClassNotFoundException e)
      {
         e.printStackTrace();
      }

   }

}
