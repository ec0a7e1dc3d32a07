/*
 * A GameCanvas that forwards painting, visibility, key, pointer and command events to a MainScreen
 * and drives its frame loop. init must run before run or any forwarded event other than size
 * changes, which go to a static method. run sets the size, key codes, command listener and back
 * buffer as Main's feature flags allow, then loops think, repaint and tick until the screen is
 * ready to finish, and finally calls exit.
 */
package com.lannolor.agave.system.canvas;

import com.lannolor.agave.Main;
import com.lannolor.agave.MainScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MIDP2Canvas extends GameCanvas implements Runnable, CommandListener {

	private MainScreen _screen;

	public MIDP2Canvas() {
		// false keeps key events delivered to keyPressed and keyReleased.
		super(false);

		_screen = null;
	}

	public final void init(MainScreen controllerInstance, boolean hideStatus) {
		this._screen = controllerInstance;

		this.setFullScreenMode(hideStatus);
	}

	protected void sizeChanged(int w, int h) {
		MainScreen.sizeChanged(w, h);
	}

	public void run() {
		long previousTimer = 0;

		int width  = this.getWidth();
		int height = this.getHeight();

		_screen.setSize(width, height);

        _screen.retrieveKeyCodes(_screen.getPlatformName(), _screen.hasKeyClear());

        if (Main.hasCommandsSupport())
			this.setCommandListener(this);

		if (Main.hasBackBufferSupport())
			_screen.createBackBuffer();

		_screen.wantFinish = false;

		previousTimer = System.currentTimeMillis();

		while(!_screen.isReadyToFinish()) {
			long currentTime = System.currentTimeMillis();

            if (Main.hasManualInterruptionSupport())
                _screen.handleInterruption(previousTimer, currentTime);

			// Resetting the timer here makes tick get only this frame's work time: starting at
			// 1000 ms and ending at 1030 ms gives tick(30).
			previousTimer = currentTime;

			_screen.think();

			this.repaint();

			// serviceRepaints blocks until paint finishes, so the frame time then includes
			// drawing.
			if (Main.hasServiceRepaintsSupport())
				this.serviceRepaints();

			long endTime = System.currentTimeMillis();

			_screen.tick((int)(endTime - previousTimer));
		}

		_screen.exit();
	}

	public void paint(Graphics _g) {
		_screen.draw(_g);
	}

	public void hideNotify() {
		_screen.hideNotify();
	}

	public void showNotify() {
		_screen.showNotify();
	}

    protected void keyPressed(int keyCode) {
		_screen.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		_screen.keyReleased(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		_screen.pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y) {
		_screen.pointerReleased(x, y);
	}

	protected void pointerDragged(int x, int y) {
		_screen.pointerDragged(x, y);
	}

	public void commandAction(Command cmd, Displayable d) {
        _screen.commandAction(cmd);
	}
}
