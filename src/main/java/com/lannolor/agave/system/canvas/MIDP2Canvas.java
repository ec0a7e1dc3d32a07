package com.lannolor.agave.system.canvas;

import com.lannolor.agave.Main;
import com.lannolor.agave.MainScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MIDP2Canvas extends GameCanvas implements Runnable, CommandListener {

	private MainScreen _cm;

	public MIDP2Canvas() {
		super(false);

		_cm = null;
	}

	public final void init(MainScreen controllerInstance, boolean hideStatus) {
		this._cm = controllerInstance;

		this.setFullScreenMode(hideStatus);
	}

	protected void sizeChanged(int w, int h) {
		MainScreen.sizeChanged(w, h);
	}

	public void run() {
		long previousTimer = 0;

		int width  = this.getWidth();
		int height = this.getHeight();

		_cm.setSize(width, height);

        _cm.retrieveKeyCodes(_cm.getPlatformName(), _cm.hasKeyClear());

        if (Main.hasCommandsSupport())
			this.setCommandListener(this);

		if (Main.hasBackBufferSupport())
			_cm.createBackBuffer();

		_cm.wantFinish = false;

		previousTimer = System.currentTimeMillis();

		while(!_cm.isReadyToFinish()) {
			long currentTime = System.currentTimeMillis();

            if (Main.hasManualInterruptionSupport())
                _cm.handleInterruption(previousTimer, currentTime);

			previousTimer = currentTime;

			_cm.think();

			this.repaint();

			if (Main.hasServiceRepaintsSupport())
				this.serviceRepaints();

			long endTime = System.currentTimeMillis();

			_cm.tick((int)(endTime - previousTimer));
		}

		_cm.exit();
	}

	public void paint(Graphics _g) {
		_cm.draw(_g);
	}

	public void hideNotify() {
		_cm.hideNotify();
	}

	public void showNotify() {
		_cm.showNotify();
	}

    protected void keyPressed(int keyCode) {
		_cm.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		_cm.keyReleased(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		_cm.pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y) {
		_cm.pointerReleased(x, y);
	}

	protected void pointerDragged(int x, int y) {
		_cm.pointerDragged(x, y);
	}

	public void commandAction(Command cmd, Displayable d) {
        _cm.commandAction(cmd);
	}
}
