/*
 * Starts the MIDlet. It copies application properties into GameLogic's static settings, creates
 * the GameLogic instance and passes it to the framework's initApp, then calls the framework's
 * configuration methods and sets the key-repeat delays.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.MainScreen;
import com.lannolor.fantasydefense.menu.Nick;

import javax.microedition.lcdui.Display;

public class Main extends com.lannolor.agave.Main
{

   private GameLogic gm;

   protected final void initialize()
   {
      // Display.getDisplay returns this MIDlet's Display, which the Nick menu keeps in a static
      // field.
      Nick.display = Display.getDisplay(this);
      String s;
      if ((s = getAppProperty("MIDlet-Version")) != null)
         GameLogic.version = s;
      if ((s = getAppProperty("Sound-Volume-Percentage")) != null)
      {
         try
         {
            int percent = Integer.parseInt(s.toLowerCase());
            // Clamps the volume to 10–90: "5" becomes 10 and "95" becomes 90. A value that cannot
            // be parsed falls back to 50, as does a missing property.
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

      // The image type is set before GameLogic is constructed and before initApp runs.
      setImageType(IMAGE_MIDP20);
      gm = new GameLogic();

      try
      {
         initApp(this.gm);
         setKeyBack();
         setKeyClear();
         setMaxFps();
         useLandscapeMode();
         useTouchScreen();
         useExtendedKeyboard();
         useCommands();
         useServiceRepaints();
         useManualInterrupts();
         useBackBuffer();

         // The first repeat of a held key comes after 400 time units, and each later repeat after
         // 100.
         MainScreen.KEY_REPEAT_TIME_FIRST = 400;
         MainScreen.KEY_REPEAT_TIME_NORMAL = 100;
      }
      catch (ClassNotFoundException e)
      {
         e.printStackTrace();
      }

   }

}
