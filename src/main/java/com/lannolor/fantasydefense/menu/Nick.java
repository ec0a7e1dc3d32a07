package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.ShopManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * User nick class.
 */
public final class Nick implements CommandListener {
    /**
     * Must be assigned before isVisible or setVisible is called; both read it without a null
     * check.
     */
    public static Display display;

    private Form form;
    private TextField textField;
    private Displayable prevDisplayed;
    private GameLogic gameLogic;
    private String nick;
    private boolean confirmationWindow;
	private FramedPaper framedPaper;
	private Container confirmationContainer;
	private boolean rmsSaving;

	/**
	 * Constructor.
	 *
	 * @param gameLogic - game logic instance
	 * @param highscores - highscores instance
	 */
    public Nick(GameLogic gameLogic, Highscores highscores) {
    	this.gameLogic = gameLogic;
        this.framedPaper = new FramedPaper();

		confirmationContainer = new Container( MainLogic.width, 
			MainLogic.height, 129 );
		FramedPaper.setContainerParams(confirmationContainer);
	
        // create form and text field
        form = new Form(MainLogic.strings[368]);
        textField = new TextField(MainLogic.strings[368],
                "", 20, TextField.ANY);

        // create commands
        Command okCmd = new Command("OK",
                Command.OK, 1);
        Command backCmd = new Command("BACK",
                Command.BACK, 1);

        // add commands to form
        form.append(textField);
        form.addCommand(okCmd);
        form.addCommand(backCmd);
        form.setCommandListener(this);

        // register this nick in highscores
        highscores.setNick(this);
    }

    /**
     * Load user nick from rms.
     */
    public final void loadNickFromRMS() {
    	// Slot 57 holds the nick. A missing value becomes "" so that isNickCreated and isNickEmpty
    	// can compare it without throwing.
    	nick = gameLogic.getGData().loadAsString(57);

        if (nick == null) {
            nick = "";
        }

        rmsSaving = false;
    }

    /**
     * Save user nick to rms.
     */
    public final void saveNickToRMS() {
    	gameLogic.getGData().save(nick, 57);
    }

    /**
     * Is nick created?
     *
     * @return true if nick is created, otherwise - false
     */
    public final boolean isNickCreated() {
        // Needs loadNickFromRMS or a non-null setNickString first, since nick starts as null.
        return !nick.equals("");
    }

	/**
	 * Is nick empty?
	 *
	 * @return true if nick is empty, otherwise false
	 */
    public final boolean isNickEmpty() {
        return nick.equals("");
    }

	/**
	 * RMS saving modul
	 */
    public final void doRmsSaving() {
		// The nick is written to the store first, then passed on and the settings reset. The flag
		// is cleared last, so isRmsSaving stays true until every step has run.
		saveNickToRMS();
		
		gameLogic.getWrapperController().setNick(nick);
		gameLogic.resetRMSSettingsByNew();
        
        rmsSaving = false;
	}

	/**
	 * Method verify if Form visible state is set
	 *
	 * @return true if Form visible state is set, otherwise return false
	 */
    public final boolean isVisible() {
    	boolean v = false;

    	if (display.getCurrent() == form) {
    		v = true;
    	}
    	
    	return v;
    }

	/**
	 * Function handle command action
	 *
	 * @param command - command instance
	 * @param disp - displayable instance
	 */
    public final void commandAction(final Command command,
                                    final Displayable disp) {
        // OK command
    	if (command.getCommandType() == Command.OK) {
            // load typed nick and check if is valid
            String typedNick = textField.getString();
            boolean succeeded = true;

            // A valid nick is non-empty after trimming and at most 20 characters. On invalid input
            // the form stays open and the stored nick is unchanged.
            if ((typedNick == null) || typedNick.trim().equals("")
                    || (typedNick.trim().length() > 20)) {
                succeeded = false;
            } else {
                nick = typedNick.trim();
                GameLogic.changeState(17, 207, 1, true);
            }

            // hide form only if nick is valid
            if (succeeded) {
                // Only marks the save as pending. The write itself happens when doRmsSaving runs.
                rmsSaving = true;
                setVisible(false);
            }
        } else {
            // back command
            if (command.getCommandType() == Command.BACK) {
                // Back closes the form and leaves nick as it was.
                setVisible(false);
            }
        }
    }

	/**
	 * Change Form visible state to param value
	 *
	 * @param visible - visible state (param)
	 */
    public final void setVisible(final boolean visible) {
        if (visible) {
        	// refresh textfield nick
            prevDisplayed = Nick.display.getCurrent();
            // Prefilled with the current nick, so OK without editing keeps it.
            textField.setString(nick);
            Nick.display.setCurrent(form);
        } else {
        	Nick.display.setCurrent(prevDisplayed);
        }
    }

	/**
	 * Get nick string
	 *
	 * @return nick string
	 */
    public final String getNickString() {
    	return nick;
    }

	/**
	 * Set nick string value by param
	 *
	 * @param nick - string value
	 */
    public final void setNickString(final String nick) {
    	// Neither trimmed nor saved. A null value makes isNickCreated and isNickEmpty throw.
    	this.nick = nick;
    }

	/**
	 * Reset nick parameters
	 */
    public final void resetNickParams() {
    	// The empty nick is written to the store at once.
    	nick = "";
    	saveNickToRMS();
    }
    
	/**
	 * Check if rms is saving
	 *
	 * @return true if rms is saving, othewise false
	 */
    public final boolean isRmsSaving() {
    	return rmsSaving;
    }

	/**
	 * Verify if confirmation window is visible
	 *
	 * @return true if confirmation window is visible, otherwise false
	 */
	public final boolean isConfirmationWindow() {
		return confirmationWindow;
	}

	/**
	 * Set confirmation window visible state
	 *
	 * @param state - true if confirmation window is visible, otherwise false
	 */
	public final void setConfirmationWindow(final boolean state) {
		confirmationWindow = state;
	}

	/**
	 * Load confirmation window sprites method
	 */
	public final void loadConfirmationWindowSprites() {
		framedPaper.loadSprites();
	}

	/**
	 * Set confirmation window position
	 */
	public final void setConfirmationWindowPositions() {
		// Centres the frame on screen; for example, width 240 with a 200 wide frame gives x = 20.
		framedPaper.setFramePosition((MainLogic.width - framedPaper
				.getWideFrameWidth()) / 2, (MainLogic.height - framedPaper
				.getLowFrameHeight()) / 2);

		ShopManager.setShopContainerDefaultSize(confirmationContainer, framedPaper);
		// Centres the container inside the frame, not the screen.
		confirmationContainer.setPosition(framedPaper.getX()
						+ (framedPaper.getWideFrameWidth() 
						- confirmationContainer.getWidth()) / 2,
						framedPaper.getY()
						+ (framedPaper.getLowFrameHeight() 
						- confirmationContainer.getHeight()) / 2);

		confirmationContainer.setText(
				MainLogic.strings[364], 
				GameLogic.getSystemFont(), null, 6);
	}

	/**
	 * Draw confirmation window method
	 *
	 * @param g - graphics
	 */
	public final void drawConfirmationWindow(Graphics g) {
		framedPaper.drawWideLowFramedPaper(g);

		GameLogic.setMenuScrollbarColor();
		confirmationContainer.setPosition(confirmationContainer.getX(),
			confirmationContainer.getY());
		
		confirmationContainer.draw(g);
	}
	
	/**
	 * Key pressed event
	 *
	 * @param key - key event
	 */
	public final void keyPressed(final int key) {
		// Keys are acted on only while the confirmation window is shown, except back keys. These
		// fall through to gameLogic when no window is shown. Other keys are ignored.
		switch (key) {
		// navigation keys
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM8:
		case 85:
		case 87:
			if (confirmationWindow)
				confirmationContainer.keyPressed(key);
			
			break;
		// confirm keys
		case Canvas.KEY_NUM5:
		case 89:
		case 91:
			if (confirmationWindow)
			{
				confirmationWindow = false;
				// Sprites are freed on close, so loadConfirmationWindowSprites must run again
				// before the next drawConfirmationWindow.
				framedPaper.disposeSprites();
				setVisible(true);
			}
			break;
		// back keys
		case 90:
		case 95:
			if (confirmationWindow)
			{
				confirmationWindow = false;
				framedPaper.disposeSprites();
			}
			else
				gameLogic.keyPressed(key);
			break;
		}
	}
}
